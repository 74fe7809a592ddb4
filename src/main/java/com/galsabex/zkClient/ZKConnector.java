/*
 * Holds a ZooKeeper server's host, port and two timeouts, and builds started Curator clients from
 * them. Construct with host and port, leaving both timeouts at 10000 ms, or with all four values;
 * setters can change them later, and each getConnector call reads the current values into a new
 * client, keeping none itself. closeConnector then shuts a client down without throwing.
 */
package com.galsabex.zkClient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.CuratorFrameworkFactory;
import org.apache.curator.retry.RetryNTimes;
import org.apache.curator.utils.CloseableUtils;

public class ZKConnector {
    private final static Log LOGGER = LogFactory.getLog(ZKConnector.class);

    /**
    * zk server ip
    */
    private String ip;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * zk server port
     */
    private int port;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    /**
     * session timeout
     */
    private int sessionTimeoutMs = 10000;

    public int getSessionTimeoutMs() {
        return sessionTimeoutMs;
    }

    public void setSessionTimeoutMs(int sessionTimeoutMs) {
        this.sessionTimeoutMs = sessionTimeoutMs;
    }

    /**
     * connect timeout
     */
    private int connectionTimeoutMs = 10000;

    public int getConnectionTimeoutMs() {
        return connectionTimeoutMs;
    }

    public void setConnectionTimeoutMs(int connectionTimeoutMs) {
        this.connectionTimeoutMs = connectionTimeoutMs;
    }

    /**
     * default timeouts=10000
     * @param ip zk ip
     * @param port zk port
     */
    public ZKConnector(String ip, int port) {
        setIp(ip);
        setPort(port);
    }

    public ZKConnector(String ip, int port, int sessionTimeoutMs, int connectionTimeoutMs) {
        setIp(ip);
        setPort(port);
        setSessionTimeoutMs(sessionTimeoutMs);
        setConnectionTimeoutMs(connectionTimeoutMs);
    }

    /**
     * get zkconnector client
     * @return started client
     */
    public CuratorFramework getConnector() {
        CuratorFramework curatorFramework = CuratorFrameworkFactory.builder()
                .connectString(getIp() + ":" + getPort()).connectionTimeoutMs(getConnectionTimeoutMs())
                .sessionTimeoutMs(getSessionTimeoutMs()).retryPolicy(new RetryNTimes(3, 1000)).build();
        // A Curator client must be started before use; the caller owns the returned client and
        // should close it.
        curatorFramework.start();
        return curatorFramework;
    }

    /**
     * close client quietly
     * @param zkClient client to close
     */
    public void closeConnector(CuratorFramework zkClient) {
        // Any exception from closing is swallowed.
        CloseableUtils.closeQuietly(zkClient);
    }

}
