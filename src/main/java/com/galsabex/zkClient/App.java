package com.galsabex.zkClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;

public class App {
    /**
     * @param args optional zk host, 192.168.140.129 by default
     */
    public static void main(String[] args) throws InterruptedException {

        ZKConnector zkConn = new ZKConnector(args.length > 0 ? args[0] : "192.168.140.129", 2181);
        CuratorFramework zkClient = zkConn.getConnector();
        // Closes the client, and with it the session, when the process is stopped.
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                zkConn.closeConnector(zkClient);
            }
        });

        Map<String, String> data = new ConcurrentHashMap<String, String>();
        try {
            // Fills data with the value at /ConfigManagement/intf/test and keeps it current in the
            // background after this call returns.
            ZKUtil.watchOneConfigData(zkClient, "intf", "test", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs until the process is stopped, printing data each time it changes.
        String shown = null;
        while (true) {
            Thread.sleep(1000);
            String current = data.toString();
            if (!current.equals(shown)) {
                System.out.println(current);
                shown = current;
            }
        }
    }
}
