/*
 * Exercises the ZKUtil helpers against a fresh in-process ZooKeeper server for each test, with
 * nodes stored under /ConfigManagement/<service>/<key>. Each test creates its nodes through the
 * shared client, calls one helper, and checks a read, an existence check, or the contents of a map
 * that a watch keeps in sync. The watch tests change nodes and then poll the map, because cache
 * updates arrive on another thread. Closing a returned cache is expected to freeze the map it fed.
 */
package com.galsabex.zkClient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.test.TestingServer;
import org.apache.zookeeper.KeeperException;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ZKUtilTest {
    private TestingServer server;
    private ZKConnector connector;
    private CuratorFramework client;

    /**
     * Each test gets its own server and started client, so nodes created in one test are not
     * visible in another.
     */
    @BeforeEach
    public void start() throws Exception {
        server = new TestingServer();
        connector = new ZKConnector("127.0.0.1", server.getPort());
        client = connector.getConnector();
    }

    /**
     * Teardown runs in the reverse order of setup: the client is closed first, then the server.
     */
    @AfterEach
    public void stop() throws Exception {
        connector.closeConnector(client);
        server.close();
    }

    /**
     * Creates missing ancestors such as /ConfigManagement and /ConfigManagement/s, so tests can
     * start from an empty server. Curator throws if the node already exists.
     */
    private void create(String path, String value) throws Exception {
        client.create().creatingParentsIfNeeded().forPath(path, value.getBytes());
    }

    /** Polls until the map equals expected, failing after 10 s. */
    private static void awaitMap(Map<String, String> expected, Map<String, String> actual) throws Exception {
        // Polling is needed because the caches fill the map asynchronously. The loop exits as soon
        // as the maps match, and if the deadline passes the final assert reports the difference.
        long deadline = System.currentTimeMillis() + 10000;
        while (!expected.equals(actual) && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(expected, actual);
    }

    @Test
    public void getConfigValueReadsNodeAndRethrowsMissing() throws Exception {
        create("/ConfigManagement/s/k", "v");
        assertEquals("v", ZKUtil.getConfigValue(client, "s", "k"));
        // A missing key is expected to surface ZooKeeper's NoNodeException rather than a null or
        // default value.
        assertThrows(KeeperException.NoNodeException.class, () -> ZKUtil.getConfigValue(client, "s", "none"));
    }

    @Test
    public void checkConfigExists() throws Exception {
        create("/ConfigManagement/s/k", "v");
        assertTrue(ZKUtil.checkConfigExists(client, "s", "k"));
        assertFalse(ZKUtil.checkConfigExists(client, "s", "none"));
    }

    @Test
    public void watchOneConfigDataFollowsOneKey() throws Exception {
        create("/ConfigManagement/s/k", "v1");
        create("/ConfigManagement/s/other", "x");
        // A ConcurrentHashMap is used because the cache writes from its own event thread while the
        // test thread reads.
        Map<String, String> data = new ConcurrentHashMap<String, String>();
        // Only key k is watched, so the sibling node other must not appear in data. Entries are
        // keyed by the bare key name, not the full path.
        NodeCache cache = ZKUtil.watchOneConfigData(client, "s", "k", data);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("k", "v1");
        awaitMap(expected, data);

        client.setData().forPath("/ConfigManagement/s/k", "v2".getBytes());
        expected.put("k", "v2");
        awaitMap(expected, data);

        // Deleting the node removes its entry, and recreating it later adds the entry back, so the
        // watch outlives the node's absence.
        client.delete().forPath("/ConfigManagement/s/k");
        expected.clear();
        awaitMap(expected, data);

        create("/ConfigManagement/s/k", "v3");
        expected.put("k", "v3");
        awaitMap(expected, data);

        // Once the returned cache is closed, data keeps v3 while a new watch sees v4.
        cache.close();
        client.setData().forPath("/ConfigManagement/s/k", "v4".getBytes());
        Map<String, String> after = new ConcurrentHashMap<String, String>();
        ZKUtil.watchOneConfigData(client, "s", "k", after);
        awaitMap(Collections.singletonMap("k", "v4"), after);
        awaitMap(expected, data);
    }

    @Test
    public void watchAllConfigDataFollowsEveryDescendant() throws Exception {
        create("/ConfigManagement/s/a/b", "2");
        client.setData().forPath("/ConfigManagement/s/a", "1".getBytes());
        Map<String, String> data = new ConcurrentHashMap<String, String>();
        // Entries are keyed by full path and include nested descendants such as a/b. The service
        // node /ConfigManagement/s itself is not expected in the map.
        TreeCache cache = ZKUtil.watchAllConfigData(client, "s", data);
        Map<String, String> expected = new HashMap<String, String>();
        expected.put("/ConfigManagement/s/a", "1");
        expected.put("/ConfigManagement/s/a/b", "2");
        awaitMap(expected, data);

        client.setData().forPath("/ConfigManagement/s/a/b", "3".getBytes());
        expected.put("/ConfigManagement/s/a/b", "3");
        awaitMap(expected, data);

        // Deleting the child a/b removes only its own entry and leaves a at 1.
        client.delete().forPath("/ConfigManagement/s/a/b");
        expected.remove("/ConfigManagement/s/a/b");
        awaitMap(expected, data);

        // Once the returned cache is closed, data keeps 1 while a new watch sees 4.
        cache.close();
        client.setData().forPath("/ConfigManagement/s/a", "4".getBytes());
        Map<String, String> after = new ConcurrentHashMap<String, String>();
        // The fresh watch sees only a, since a/b no longer exists.
        ZKUtil.watchAllConfigData(client, "s", after);
        awaitMap(Collections.singletonMap("/ConfigManagement/s/a", "4"), after);
        awaitMap(expected, data);
    }
}
