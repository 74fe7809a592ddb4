package com.galsabex.zkClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;

public class App {
    public static void main(String[] args) {

        ZKConnector zkConn = new ZKConnector("192.168.140.129", 2181);
        CuratorFramework zkClient = zkConn.getConnector();

        Map<String, String> data = new ConcurrentHashMap<String, String>();
        try {
            // Fills data with the value at /ConfigManagement/intf/test and keeps it current in the
            // background after this call returns.
            ZKUtil.watchOneConfigData(zkClient, "intf", "test", data);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
