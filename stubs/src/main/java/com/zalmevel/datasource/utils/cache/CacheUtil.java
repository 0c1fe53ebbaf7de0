// Stand-in for the data-source server's cache base class com.zalmevel.datasource.utils.cache.CacheUtil (not in
// this repository): an in-memory cache, shared by every subclass, with per-entry lifetimes in seconds and
// "indexed" entries (a key holding several index -> value pairs).
package com.zalmevel.datasource.utils.cache;

import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class CacheUtil {

    private static final Map<String, Object[]> STORE = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object[]>> INDEXED = new ConcurrentHashMap<>();
    private static final Map<String, String> LOGIC_CACHE = new ConcurrentHashMap<>();

    /** Logical table names by schema + table name. */
    public Map<String, String> getLogicCacheMap() {
        return LOGIC_CACHE;
    }

    public Object getBaseCache(String module, String key) {
        return live(STORE, module + ":" + key);
    }

    public void setBaseCache(String module, String key, Object value, long timeoutSeconds) {
        STORE.put(module + ":" + key, entry(value, timeoutSeconds));
    }

    public void deleteBaseCache(String module, String key) {
        STORE.remove(module + ":" + key);
    }

    public Object getBaseCacheWithIndex(String module, String key, String index) {
        Map<String, Object[]> entries = INDEXED.get(module + ":" + key);
        return entries == null ? null : live(entries, index);
    }

    public void setBaseCacheWithIndex(String module, String key, String index, Object value, long timeoutSeconds) {
        INDEXED.computeIfAbsent(module + ":" + key, k -> new ConcurrentHashMap<>()).put(index, entry(value, timeoutSeconds));
    }

    public void setObjValueWithIndex(String module, String key, String index, Object value, long timeoutSeconds) {
        setBaseCacheWithIndex(module, key, index, value, timeoutSeconds);
    }

    public void deleteBaseCacheWithIndex(String module, String key, String index) {
        Map<String, Object[]> entries = INDEXED.get(module + ":" + key);
        if (entries != null) {
            entries.remove(index);
        }
    }

    public Set<String> getAllIndex(String module, String key) {
        Map<String, Object[]> entries = INDEXED.get(module + ":" + key);
        return entries == null ? new HashSet<>() : new HashSet<>(entries.keySet());
    }

    /** Table id -> permission relation id of a data-source group, as JSON. */
    public Object getTablePermissionRelationCache(String groupId) {
        return getBaseCache("DATASOURCE", "tablePermissionRelation:" + groupId);
    }

    public void setTablePermissionRelationCache(String groupId, String value) {
        setBaseCache("DATASOURCE", "tablePermissionRelation:" + groupId, value, 0);
    }

    /** The employee as JSON, built from the id (no user directory of its own). */
    public String getSimpleEmployeeInfo(String employeeId) {
        JSONObject user = new JSONObject();
        user.put("id", employeeId);
        user.put("employeeId", employeeId);
        return user.toJSONString();
    }

    private static Object[] entry(Object value, long timeoutSeconds) {
        long expires = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000 : Long.MAX_VALUE;
        return new Object[]{value, expires};
    }

    private static Object live(Map<String, Object[]> map, String key) {
        Object[] e = map.get(key);
        if (e == null) {
            return null;
        }
        if ((Long) e[1] < System.currentTimeMillis()) {
            map.remove(key);
            return null;
        }
        return e[0];
    }
}
