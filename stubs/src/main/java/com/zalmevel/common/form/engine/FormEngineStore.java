// Stand-in for the storage of the platform's form engine (not in this repository): forms, fields, layouts, form data and
// their parts are kept in this program's memory, by type and id, for the form engine stand-ins beside this class.
package com.zalmevel.common.form.engine;

import com.zalmevel.common.distribution.genid.IdGenerator;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

@Component
public class FormEngineStore {
    private final Map<Class<?>, Map<String, Object>> tables = new ConcurrentHashMap<>();

    private Map<String, Object> table(Class<?> type) {
        return tables.computeIfAbsent(type, t -> new ConcurrentHashMap<>());
    }

    private static Object property(Object bean, String name) {
        BeanWrapper w = PropertyAccessorFactory.forBeanPropertyAccess(bean);
        return w.isReadableProperty(name) ? w.getPropertyValue(name) : null;
    }

    /** Keeps the entity under its id; an entity without id gets a new one. Answers the entity. */
    public <T> T put(T entity) {
        if (entity == null) {
            return null;
        }
        BeanWrapper w = PropertyAccessorFactory.forBeanPropertyAccess(entity);
        if (!w.isReadableProperty("id")) {
            return entity;
        }
        Object id = w.getPropertyValue("id");
        if (id == null && w.isWritableProperty("id")) {
            id = IdGenerator.generate();
            w.setPropertyValue("id", id);
        }
        if (id != null) {
            table(entity.getClass()).put(String.valueOf(id), entity);
        }
        return entity;
    }

    public <T> void putAll(Collection<T> entities) {
        if (entities != null) {
            entities.forEach(this::put);
        }
    }

    public <T> T get(Class<T> type, Object id) {
        return id == null ? null : type.cast(table(type).get(String.valueOf(id)));
    }

    public <T> List<T> list(Class<T> type, Collection<?> ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        return ids.stream().map(id -> get(type, id)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    /** The entities of the type whose property has the value (none when the type has no such property). */
    public <T> List<T> where(Class<T> type, String name, Object value) {
        return table(type).values().stream().filter(e -> value != null && Objects.equals(String.valueOf(value), String.valueOf(property(e, name))))
                .map(type::cast).collect(Collectors.toList());
    }

    public <T> List<T> all(Class<T> type) {
        return table(type).values().stream().map(type::cast).collect(Collectors.toList());
    }

    public void remove(Class<?> type, Object id) {
        if (id != null) {
            table(type).remove(String.valueOf(id));
        }
    }

    public void removeAll(Class<?> type, Collection<?> ids) {
        if (ids != null) {
            ids.forEach(id -> remove(type, id));
        }
    }
}
