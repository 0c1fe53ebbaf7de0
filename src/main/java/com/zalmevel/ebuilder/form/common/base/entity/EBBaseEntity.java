package com.zalmevel.ebuilder.form.common.base.entity;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.base.BaseEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Base of the form service's own entities; convert copies one bean (or a list of them) into another
 * type field by field, by name, through a JSON round trip.
 */
public class EBBaseEntity extends BaseEntity {

    public static <T> T convert(Object source, Class<T> clazz) {
        if (source == null) {
            return null;
        }
        // Fields are matched by JSON name: a field the target lacks is dropped, and nested objects
        // come back as new instances.
        return JSON.parseObject(JSON.toJSONString(source), clazz);
    }

    /** This entity copied into another type, field by field. */
    public <T> T convert(Class<T> clazz) {
        return convert(this, clazz);
    }

    public static <T> List<T> convert(Collection<?> source, Class<T> clazz) {
        List<T> result = new ArrayList<>();
        // A null collection gives an empty list, never null; a null item becomes a null element.
        if (source == null) {
            return result;
        }
        for (Object item : source) {
            result.add(convert(item, clazz));
        }
        return result;
    }
}
