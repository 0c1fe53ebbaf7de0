// Stand-in for the platform's cache server (redis behind module/key names): an in-memory cache of this process
// with expiry; a key may hold a value or a hash of fields.
package com.zalmevel.common.cache.base;

import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@Component
public class BaseCache {

    private static final class Entry {
        private volatile Object value;
        private final Map<String, Object> fields = new ConcurrentHashMap<>();
        /** When a field of the hash expires (millis), for fields given one. */
        private final Map<String, Long> fieldExpireAt = new ConcurrentHashMap<>();
        private volatile long expireAt = -1L;

        boolean expired() {
            return expireAt > 0 && System.currentTimeMillis() > expireAt;
        }

        Object field(String field) {
            Long at = fieldExpireAt.get(field);
            if (at != null && System.currentTimeMillis() > at) {
                fields.remove(field);
                fieldExpireAt.remove(field);
                return null;
            }
            return fields.get(field);
        }
    }

    /** The classes registered per module (for the serialisation of their values). */
    private final Map<String, Set<Class<?>>> registered = new ConcurrentHashMap<>();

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
        return entry == null || field == null ? null : entry.field(field);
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
        return entry != null && field != null && entry.field(field) != null;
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
        return incrby(module, key, 1L);
    }

    /** Adds the amount to the number at the key (0 when none) and answers the new number. */
    public Long incrby(String module, String key, Long amount) {
        Entry entry = entry(module, key);
        synchronized (entry) {
            Object old = entry.value;
            long next = (old == null ? 0L : Long.parseLong(String.valueOf(old))) + (amount == null ? 0L : amount);
            entry.value = next;
            return next;
        }
    }

    public Long decrby(String module, String key, Long amount) {
        return incrby(module, key, amount == null ? 0L : -amount);
    }

    public Long decr(String module, String key) {
        return incrby(module, key, -1L);
    }

    /** Sets when one field of the hash expires (seconds &lt;= 0: never); false when the field is not there. */
    public boolean expire(String module, String key, String field, long seconds) {
        Entry entry = live(module, key);
        if (entry == null || field == null || entry.field(field) == null) {
            return false;
        }
        if (seconds > 0) {
            entry.fieldExpireAt.put(field, System.currentTimeMillis() + seconds * 1000L);
        } else {
            entry.fieldExpireAt.remove(field);
        }
        return true;
    }

    private static long secondsLeft(long expireAt) {
        return expireAt > 0 ? Math.max(0L, (expireAt - System.currentTimeMillis() + 999L) / 1000L) : -1L;
    }

    /** Seconds until the key expires: -1 when it never does, -2 when there is no such key. */
    public long getExpire(String module, String key) {
        Entry entry = live(module, key);
        return entry == null ? -2L : secondsLeft(entry.expireAt);
    }

    /** Seconds until the field expires (or its key): -1 when it never does, -2 when there is no such field. */
    public long getExpire(String module, String key, String field) {
        Entry entry = live(module, key);
        if (entry == null || field == null || entry.field(field) == null) {
            return -2L;
        }
        Long at = entry.fieldExpireAt.get(field);
        return at != null ? secondsLeft(at) : secondsLeft(entry.expireAt);
    }

    /** The values of the fields of the hash at the key, in the order of the fields (null where none). */
    public List<Object> getByPipeline(String module, String key, List<String> fields) {
        List<Object> values = new ArrayList<>();
        for (String field : fields) {
            values.add(get(module, key, field));
        }
        return values;
    }

    /** The names of the fields of the hash at the key. */
    public Set<String> getAllIndex(String module, String key) {
        Entry entry = live(module, key);
        Set<String> names = new LinkedHashSet<>();
        if (entry != null) {
            for (String field : new ArrayList<>(entry.fields.keySet())) {
                if (entry.field(field) != null) {
                    names.add(field);
                }
            }
        }
        return names;
    }

    /** Sets the fields of the hash at the key to the values (same order); the key expires after the seconds (&lt;= 0: never). */
    public boolean setByPipeline(String module, String key, List<String> fields, List<?> values, long seconds) {
        for (int i = 0; i < fields.size(); i++) {
            set(module, key, fields.get(i), i < values.size() ? values.get(i) : null);
        }
        expire(module, key, seconds);
        return true;
    }

    /*
     * The tableNames of the setWithTableNames methods name the tables the cached value was read from; the cache
     * server drops such values when those tables change. This in-process cache keeps them until they expire or are
     * deleted, so the names are not used.
     */

    public boolean setWithTableNames(String module, String key, Object value, String tableNames) {
        return set(module, key, value);
    }

    public boolean setWithTableNames(String module, String key, Object value, int seconds, String tableNames) {
        return set(module, key, value, seconds);
    }

    public boolean setWithTableNames(String module, String key, String field, Object value, String tableNames) {
        return set(module, key, field, value);
    }

    public boolean setWithTableNames(String module, String key, String field, Object value, int seconds, String tableNames) {
        return set(module, key, field, value, seconds);
    }

    /** Sets the value only if the key holds one, with a new expiry; answers whether it was set. */
    public boolean replace(String module, String key, Object value, long seconds) {
        Entry entry = live(module, key);
        if (entry == null) {
            return false;
        }
        entry.value = value;
        expireIn(entry, seconds);
        return true;
    }

    /** The value at the key, giving the key a new expiry. */
    public Object getAndTouch(String module, String key, int seconds) {
        Entry entry = live(module, key);
        if (entry == null) {
            return null;
        }
        expireIn(entry, seconds);
        return entry.value;
    }

    /** Gives the key a new expiry; false when there is no such key. */
    public boolean touch(String module, String key, int seconds) {
        return expire(module, key, seconds);
    }

    /** The values of the keys that hold a value of the type, by key. */
    public <T> Map<String, T> gets(String module, Collection<String> keys, Class<T> type) {
        Map<String, T> values = new LinkedHashMap<>();
        for (String key : keys) {
            Object value = get(module, key);
            if (type.isInstance(value)) {
                values.put(key, type.cast(value));
            }
        }
        return values;
    }

    /** The values of the keys, in their order (null where none). */
    public List<Object> getsByPipeline(String module, List<String> keys) {
        List<Object> values = new ArrayList<>();
        for (String key : keys) {
            values.add(get(module, key));
        }
        return values;
    }

    /** Registers a class whose objects the module caches. */
    public void register(String module, Class<?> type) {
        registered.computeIfAbsent(module, m -> ConcurrentHashMap.newKeySet()).add(type);
    }
}
