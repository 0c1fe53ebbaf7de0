/*
 * Reads a named field from any object by reflection and turns its value into a Long, either for
 * one object or for each element of a list. It also indexes row maps by a Long key. Every
 * conversion goes through Util.null2String and then Util.getLongValue, so all three methods share
 * the same string-to-Long rules.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.zalmevel.common.form.util.ReflectionUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ThirdPartyAppUtil {

    public static <T> Long getLongValue(T entity, String fieldName) {
        return Util.getLongValue(Util.null2String(ReflectionUtils.getFieldValue(entity, fieldName)));
    }

    /**
     * Keeps input order and adds one entry per entity. When Util.isNotEmpty rejects the input, a
     * new empty mutable list is returned.
     */
    public static <T> List<Long> getLongValueList(List<T> entities, String fieldName) {
        if (Util.isNotEmpty(entities)) {
            List<Long> list = new ArrayList<>(entities.size());
            for (T entity : entities) {
                Long id = Util.getLongValue(Util.null2String(ReflectionUtils.getFieldValue(entity, fieldName)));
                list.add(id);
            }
            return list;
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Collectors.toMap throws IllegalStateException if two rows resolve to the same Long key, so
     * keys must be unique. Each map value is the row map itself. Empty input yields a new HashMap.
     */
    public static Map<Long,Map<String,Object>> ListToMap(List<Map<String,Object>> entities, String key) {
        if (Util.isNotEmpty(entities)) {
            return entities.stream().collect(Collectors.toMap(entity -> Util.getLongValue(Util.null2String(entity.get(key))), entity -> entity));
        } else {
            return new HashMap<>();
        }
    }
}
