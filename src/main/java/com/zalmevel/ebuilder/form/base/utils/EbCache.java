package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.base.BaseCache;

import java.lang.reflect.Type;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Thin facade over BaseCache that fixes the cache name; each method forwards its arguments
 * unchanged apart from the typed get overloads, which add a JSON conversion step.
 */
@Component
@Deprecated
public class EbCache {
    /**
     * Every call below passes this fixed name as the first argument to BaseCache, so all keys
     * written through this class share one namespace and two callers using the same key string
     * will overwrite each other.
     */
    private static final String EBUILDER_FORM = "EBUILDER_FORM";

    @Autowired
    private BaseCache baseCache;

    /**
     * 设置一个key的过期时间（单位：秒）
     *
     * @param key
     * @param time 过期时间，单位秒
     */
    public Boolean expire(String key, int time) {
        return baseCache.expire(EBUILDER_FORM, key, time);
    }

    /**
     * 设置一个key的过期时间（单位：秒）
     *
     * @param key
     * @param time 过期时间，单位秒
     */
    public Boolean expire(String key, String index, int time) {
        return baseCache.expire(EBUILDER_FORM, key, index, time);
    }

    /**
     * 查询一个key的剩余时间
     *
     * @param key
     * @return 实际过期时间
     */
    public long getExpire(String key) {
        return baseCache.getExpire(EBUILDER_FORM, key);
    }

    /**
     * 查询一个key的剩余时间
     *
     * @param key
     * @return 实际过期时间
     */
    public long getExpire(String key, String index) {
        return baseCache.getExpire(EBUILDER_FORM, key, index);
    }

    /**
     * 检查key是否存在，返回true or false
     *
     * @param key
     * @return
     */
    public boolean containsKey(String key) {
        return baseCache.containsKey(EBUILDER_FORM, key);
    }

    /**
     * 检查key是否存在，返回true or false
     *
     * @param key
     * @return
     */
    public boolean containsKey(String key, String index) {
        return baseCache.containsKey(EBUILDER_FORM, key, index);
    }

    /**
     * 清除指定key，返回成功或失败
     *
     * @param key
     * @return
     */
    public boolean del(String key) {
        return baseCache.del(EBUILDER_FORM, key);
    }

    /**
     * 清除指定key，返回成功或失败
     *
     * @param key
     * @return
     */
    public boolean del(String key, String index) {
        return baseCache.del(EBUILDER_FORM, key, index);
    }

    /**
     * 清除指定key, 不经过缓存同步的切面
     */
    public boolean delWithoutAop(String key) {
        return baseCache.del(EBUILDER_FORM, key);
    }

    /**
     * 取缓存中的对象; 没有时由 loader 取得并存入. useCache 为假时不读写缓存, 直接由 loader 取得.
     */
    public Object getAndSet(String key, String index, java.util.function.Supplier<?> loader, java.util.function.Supplier<Boolean> useCache) {
        return getAndSet(key, index, null, loader, useCache);
    }

    /**
     * 同上, 存入时记下所依赖的表 (逗号分隔), 表变化时缓存失效.
     */
    public Object getAndSet(String key, String index, String tableNames, java.util.function.Supplier<?> loader, java.util.function.Supplier<Boolean> useCache) {
        if (useCache != null && !Boolean.TRUE.equals(useCache.get())) {
            return loader.get();
        }
        Object value = get(key, index);
        if (value == null) {
            value = loader.get();
            if (value != null) {
                if (tableNames == null) {
                    set(key, index, value);
                } else {
                    setWithTableNames(key, index, value, tableNames);
                }
            }
        }
        return value;
    }

    /**
     * 获取key，返回缓存中的对象
     *
     * @param key
     * @return
     */
    public Object get(String key) {
        return baseCache.get(EBUILDER_FORM, key);
    }

    /**
     * 获取key，返回缓存中的对象
     *
     * @param key
     * @return
     */
    public Object get(String key, String index) {
        return baseCache.get(EBUILDER_FORM, key, index);
    }

    /**
     * A stored String is parsed as JSON text directly; any other object is first serialized with
     * fastjson and then parsed back, so the caller gets a new instance of clazz rather than the
     * cached object.
     */
    public <T> T get(String key, String index, Class<T> clazz) {
        Object obj = get(key, index);
        // Without this branch a String value would be serialized as a quoted JSON string, and
        // parsing that into clazz would not give the object the text describes.
        if (obj instanceof String) {
            return JSONObject.parseObject((String) obj, clazz);
        }
        return JSONObject.parseObject(JSONObject.toJSONString(obj), clazz);
    }

    public <T> T get(String key, Class<T> clazz) {
        Object obj = get(key);
        if (obj instanceof String) {
            return JSONObject.parseObject((String) obj, clazz);
        }
        return JSONObject.parseObject(JSONObject.toJSONString(obj), clazz);
    }

    /**
     * Same conversion as the Class overloads, but with a reflective Type so generic targets such
     * as a List of a bean can be built; the cast to T is unchecked and a mismatch shows up only
     * when the caller uses the result.
     */
    public <T> T get(String key, String index, Type type) {
        Object obj = get(key, index);
        if (obj instanceof String) {
            return (T) JSONObject.parseObject((String) obj, type);
        }
        return (T) JSONObject.parseObject(JSONObject.toJSONString(obj), type);
    }

    public <T> T get(String key, Type type) {
        Object obj = get(key);
        if (obj instanceof String) {
            return (T) JSONObject.parseObject((String) obj, type);
        }
        return (T) JSONObject.parseObject(JSONObject.toJSONString(obj), type);
    }

    /**
     * The indexes are passed straight through to BaseCache, so the meaning and order of the
     * returned list come from BaseCache.
     */
    public List getByPipeline(String key, List<String> indexes) {
        return baseCache.getByPipeline(EBUILDER_FORM, key, indexes);
    }

    public Set<String> getAllIndex(String key) {
        return baseCache.getAllIndex(EBUILDER_FORM, key);
    }

    /**
     * 设置key value,如果key已经存在则覆盖，返回是否成功
     *
     * @param key
     * @param value
     * @return
     */
    public boolean set(String key, Object value) {
        return baseCache.set(EBUILDER_FORM, key, value);
    }

    /**
     * 设置key value,如果key已经存在则覆盖，返回是否成功
     *
     * @param key
     * @param value
     * @return
     */
    public boolean setWithTableNames(String key, Object value, String tableNames) {
        // Same as set, with tableNames forwarded as an extra argument to BaseCache.
        return baseCache.setWithTableNames(EBUILDER_FORM, key, value, tableNames);
    }

    /**
     * 设置key value,如果key已经存在则覆盖，返回是否成功
     *
     * @param key
     * @param value
     * @return
     */
    public boolean set(String key, String index, Object value) {
        return baseCache.set(EBUILDER_FORM, key, index, value);
    }

    /**
     * 设置key value,如果key已经存在则覆盖，返回是否成功
     *
     * @param key
     * @param value
     * @return
     */
    public boolean setWithTableNames(String key, String index, Object value, String tableNames) {
        return baseCache.setWithTableNames(EBUILDER_FORM, key, index, value, tableNames);
    }

    /**
     * 设置key value并指定这个键值的有效期，单位为秒
     *
     * @param key
     * @param value
     * @param time  有效时间
     * @return
     */
    public boolean set(String key, Object value, int time) {
        return baseCache.set(EBUILDER_FORM, key, value, time);
    }

    /**
     * 设置key value并指定这个键值的有效期，单位为秒
     *
     * @param key
     * @param value
     * @param time  有效时间
     * @return
     */
    public boolean setWithTableNames(String key, Object value, int time, String tableNames) {
        return baseCache.setWithTableNames(EBUILDER_FORM, key, value, time, tableNames);
    }

    /**
     * 设置key value并指定这个键值的有效期，单位为秒
     *
     * @param key
     * @param value
     * @param time  有效时间
     * @return
     */
    public boolean set(String key, String index, Object value, int time) {
        return baseCache.set(EBUILDER_FORM, key, index, value, time);
    }

    /**
     * Indexes and values are forwarded as two separate lists, so the caller has to keep them
     * aligned element by element.
     */
    public boolean setByPipeline(String key, List<String> indexes, List values, int time) {
        return baseCache.setByPipeline(EBUILDER_FORM, key, indexes, values, time);
    }

    /**
     * 设置key value并指定这个键值的有效期，单位为秒
     *
     * @param key
     * @param value
     * @param time  有效时间
     * @return
     */
    public boolean setWithTableNames(String key, String index, Object value, int time, String tableNames) {
        return baseCache.setWithTableNames(EBUILDER_FORM, key, index, value, time, tableNames);
    }

    /**
     * key 减去指定值
     *
     * @param key
     * @param value 减少多少
     */
    public Long decrby(String key, Long value) {
        return baseCache.decrby(EBUILDER_FORM, key, value);
    }

    /**
     * 减 key 1
     *
     * @param key
     */
    public Long decr(String key) {
        return baseCache.decr(EBUILDER_FORM, key);
    }


    /**
     * 自增数字
     *
     * @param key
     */
    public Long incr(String key) {
        return baseCache.incr(EBUILDER_FORM, key);
    }


    /**
     * 自增数字
     *
     * @param key
     * @param value 增加多少
     */
    public Long incrby(String key, Long value) {
        return baseCache.incrby(EBUILDER_FORM, key, value);
    }

    /**
     * 插入不存在的key, 如果已经存在,则缓存失败
     *
     * @param key
     * @param obj
     * @return
     */
    public boolean add(String key, Object obj) {
        return baseCache.add(EBUILDER_FORM, key, obj);
    }

    /**
     * 插入不存在的key, 如果已经存在,则缓存失败 , 并设置过期时间(单位:秒)
     *
     * @param key
     * @param obj
     * @param timeToExpire 过期时间
     * @return
     */
    public boolean add(String key, Object obj, int timeToExpire) {
        return baseCache.add(EBUILDER_FORM, key, obj, timeToExpire);
    }

    /**
     * 替换一个已经存在的键值,如果不存在则不操作
     *
     * @param key
     * @param value
     * @return
     */
    public boolean replace(String key, Object value) {
        return baseCache.replace(EBUILDER_FORM, key, value);
    }

    /**
     * 替换一个已经存在的key值并设定该key值得过期时间，如果不存在则不操作
     *
     * @param key
     * @param value
     * @param timeToExpire 单位秒
     * @return
     */
    public boolean replace(String key, Object value, int timeToExpire) {
        return baseCache.replace(EBUILDER_FORM, key, value, timeToExpire);
    }

    /**
     * 获取缓存中的值并更新过期时间
     *
     * @param key    键名称
     * @param newExp 新的过期时间
     * @return
     */
    public Object getAndTouch(final String key, int newExp) {
        return baseCache.getAndTouch(EBUILDER_FORM, key, newExp);
    }

    /**
     * 更新一个键的过期时间
     *
     * @param key 键名称
     * @param exp 新的过期时间
     * @return
     */
    public boolean touch(final String key, int exp) {
        return baseCache.touch(EBUILDER_FORM, key, exp);
    }

    /**
     * Returns a map keyed by the given key strings with values typed as resultType; no conversion
     * happens here.
     */
    public <T> Map<String, T> gets(Collection<String> keyCollections, Class<T> resultType) {
        return baseCache.gets(EBUILDER_FORM, keyCollections, resultType);
    }

    public List getsByPipeline(List<String> keys) {
        return baseCache.getsByPipeline(EBUILDER_FORM, keys);
    }

    /**
     * The exception is passed through from BaseCache.register without being handled.
     */
    public void register(Class<?> clazz) throws IllegalAccessException {
        baseCache.register(EBUILDER_FORM, clazz);
    }
}
