// Stand-in for the platform's cache server (redis behind module/key names): an in-memory cache of this process
// with expiry; a key may hold a value or a hash of fields.
package com.zalmevel.common.cache.base;

import org.springframework.stereotype.Component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class BaseCache {

    private static final class Entry {
        private volatile Object value;
        private final Map<String, Object> fields = new ConcurrentHashMap<>();
        private volatile long expireAt = -1L;

        boolean expired() {
            return expireAt > 0 && System.currentTimeMillis() > expireAt;
        }
    }

    private final Map<String, Entry> store = new ConcurrentHashMap<>();

    private static String name(String module, String key) {
        return module + ":" + key;
    }

    private Entry live(String module, String key) {
        String name = name(module, key);
        Entry entry = store.get(name);
        if (entry != null && entry.expired()) {
            store.remove(name, entry);
            return null;
        }
        return entry;
    }

    private Entry entry(String module, String key) {
        return store.compute(name(module, key), (k, old) -> old == null || old.expired() ? new Entry() : old);
    }

    private static void expireIn(Entry entry, long seconds) {
        entry.expireAt = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : -1L;
    }

    public Object get(String module, String key) {
        Entry entry = live(module, key);
        return entry == null ? null : entry.value;
    }

    public Object get(String module, String key, String field) {
        Entry entry = live(module, key);
        return entry == null || field == null ? null : entry.fields.get(field);
    }

    public boolean set(String module, String key, Object value) {
        return set(module, key, value, -1L);
    }

    /** seconds &lt;= 0: no expiry */
    public boolean set(String module, String key, Object value, long seconds) {
        Entry entry = new Entry();
        entry.value = value;
        expireIn(entry, seconds);
        store.put(name(module, key), entry);
        return true;
    }

    /** Sets one field of the hash at the key. */
    public boolean set(String module, String key, String field, Object value) {
        if (value == null) {
            return del(module, key, field);
        }
        entry(module, key).fields.put(field, value);
        return true;
    }

    /** Sets one field of the hash at the key; the key expires after the given seconds (&lt;= 0: never). */
    public boolean set(String module, String key, String field, Object value, long seconds) {
        boolean set = set(module, key, field, value);
        expire(module, key, seconds);
        return set;
    }

    /** Sets the value only if the key holds none; answers whether it was set. */
    public boolean add(String module, String key, Object value, long seconds) {
        boolean[] added = {false};
        store.compute(name(module, key), (k, old) -> {
            if (old != null && !old.expired()) {
                return old;
            }
            Entry entry = new Entry();
            entry.value = value;
            expireIn(entry, seconds);
            added[0] = true;
            return entry;
        });
        return added[0];
    }

    public boolean add(String module, String key, Object value) {
        return add(module, key, value, -1L);
    }

    /** Sets the value only if the key holds one; answers whether it was set (the expiry is kept). */
    public boolean replace(String module, String key, Object value) {
        Entry entry = live(module, key);
        if (entry == null) {
            return false;
        }
        entry.value = value;
        return true;
    }

    public boolean del(String module, String key) {
        Entry entry = store.remove(name(module, key));
        return entry != null && !entry.expired();
    }

    public boolean del(String module, String key, String field) {
        Entry entry = live(module, key);
        return entry != null && field != null && entry.fields.remove(field) != null;
    }

    public boolean containsKey(String module, String key) {
        return live(module, key) != null;
    }

    public boolean containsKey(String module, String key, String field) {
        Entry entry = live(module, key);
        return entry != null && field != null && entry.fields.containsKey(field);
    }

    public boolean expire(String module, String key, long seconds) {
        Entry entry = live(module, key);
        if (entry == null) {
            return false;
        }
        expireIn(entry, seconds);
        return true;
    }

    public long incr(String module, String key) {
        Entry entry = entry(module, key);
        synchronized (entry) {
            Object old = entry.value;
            long next = (old == null ? 0L : Long.parseLong(String.valueOf(old))) + 1;
            entry.value = next;
            return next;
        }
    }
}
