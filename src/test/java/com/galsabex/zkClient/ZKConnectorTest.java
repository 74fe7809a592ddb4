/*
 * Starts an in-process ZooKeeper test server and builds a client through ZKConnector against its
 * port. It checks that the client comes back already started and that closeConnector moves it to
 * the stopped state.
 */
package com.galsabex.zkClient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.imps.CuratorFrameworkState;
import org.apache.curator.test.TestingServer;
import org.junit.jupiter.api.Test;

public class ZKConnectorTest {

    @Test
    public void closeConnectorStopsClient() throws Exception {
        try (TestingServer server = new TestingServer()) {
            ZKConnector connector = new ZKConnector("127.0.0.1", server.getPort());
            CuratorFramework client = connector.getConnector();
            assertEquals(CuratorFrameworkState.STARTED, client.getState());
            connector.closeConnector(client);
            assertEquals(CuratorFrameworkState.STOPPED, client.getState());
        }
    }
}
