package com.galsabex.zkClient;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.curator.framework.CuratorFramework;
import org.apache.curator.framework.recipes.cache.ChildData;
import org.apache.curator.framework.recipes.cache.NodeCache;
import org.apache.curator.framework.recipes.cache.NodeCacheListener;
import org.apache.curator.framework.recipes.cache.TreeCache;
import org.apache.curator.framework.recipes.cache.TreeCacheEvent;
import org.apache.curator.framework.recipes.cache.TreeCacheListener;
import org.apache.zookeeper.data.Stat;

/**
 * Config nodes live at /ConfigManagement/<systemName>/<configKey>, e.g. "intf" and "test" give
 * /ConfigManagement/intf/test.
 */
public final class ZKUtil {

    private ZKUtil() {
    }

    private final static Log LOGGER = LogFactory.getLog(ZKUtil.class);
    private final static String CONFIG_MANAGEMENT = "ConfigManagement";

    /**
     * get config data
     * @param zkClient  zkClient
     * @param systemName  system name
     * @param configKey  config key
     * @return config value
     * @throws Exception
     */
    public static String getConfigValue(CuratorFramework zkClient, String systemName, String configKey)
            throws Exception {
        try {
            // A missing node throws here rather than returning null. Errors are logged and
            // rethrown, so callers still see them.
            byte[] byteData = zkClient.getData().forPath("/" + CONFIG_MANAGEMENT + "/" + systemName + "/" + configKey);
            return new String(byteData);
        } catch (Exception e) {
            LOGGER.error("get config data error!", e);
            throw e;
        }
    }

    /**
     * check config key exists or not
     * @param zkClient
     * @param systemName
     * @param configKey
     * @return true if the config node exists
     * @throws Exception
     */
    public static boolean checkConfigExists(CuratorFramework zkClient, String systemName, String configKey)
            throws Exception {
        try {
            // A missing node gives a null Stat, not an exception, so false means absent and
            // exceptions mean other failures.
            Stat stat = zkClient.checkExists().forPath("/" + CONFIG_MANAGEMENT + "/" + systemName + "/" + configKey);
            if (stat != null) {
                return true;
            }
        } catch (Exception e) {
            LOGGER.error("get config data error!", e);
            throw e;
        }
        return false;
    }

    /**
     * this is watch the config change event for only one key.
     * @param client
     * @param systemName
     * @param configKey
     * @param dataMap
     * @return started cache; close it to stop watching
     */
    public static NodeCache watchOneConfigData(CuratorFramework client, String systemName, final String configKey,
            final Map<String, String> dataMap) throws Exception {
        final String path = "/" + CONFIG_MANAGEMENT + "/" + systemName + "/" + configKey;
        final NodeCache nodeCache = new NodeCache(client, path);
        // The listener is added before start() so the first load of the node also reaches dataMap.
        nodeCache.getListenable().addListener(new NodeCacheListener() {
            @Override
            public void nodeChanged() throws Exception {
                ChildData currentData = nodeCache.getCurrentData();
                // node was deleted
                if (currentData == null || currentData.getData() == null) {
                    dataMap.remove(configKey);
                    return;
                }
                // Keyed by configKey alone, so two systems sharing a key and a map overwrite each
                // other.
                dataMap.put(configKey, new String(currentData.getData()));
            }
        });
        nodeCache.start();
        return nodeCache;
    }

    /**
     * this is watch the config change event for all key.
     * @param client
     * @param systemName
     * @param dataMap
     * @return started cache; close it to stop watching
     */
    public static TreeCache watchAllConfigData(CuratorFramework client, String systemName, final Map<String, String> dataMap)
            throws Exception {
        final String path = "/" + CONFIG_MANAGEMENT + "/" + systemName;

        // Watches the system node and all its descendants at any depth.
        final TreeCache treeCache = new TreeCache(client, path);
        treeCache.getListenable().addListener(new TreeCacheListener() {

            @Override
            public void childEvent(CuratorFramework client, TreeCacheEvent event) throws Exception {
                ChildData data = event.getData();
                LOGGER.debug(event.getType());
                if (null != data) {
                    String dataPath = data.getPath();
                    // The system node itself is skipped; only descendants enter the map.
                    if (!dataPath.equals(path)) {
                        switch (event.getType()) {
                            case NODE_ADDED:
                                // Keys are full paths such as /ConfigManagement/intf/test, unlike
                                // watchOneConfigData, which keys by configKey.
                                dataMap.put(data.getPath(), new String(data.getData()));
                                break;
                            case NODE_UPDATED:
                                dataMap.put(data.getPath(), new String(data.getData()));
                                break;
                            case NODE_REMOVED:
                                dataMap.remove(data.getPath());
                                break;
                            // Connection and INITIALIZED events leave the map unchanged.
                            default:
                                break;
                        }
                    }
                }
            }
        });

        try {
            treeCache.start();
        } catch (Exception e) {
            LOGGER.error("", e);
            throw e;
        }
        return treeCache;
    }

}
