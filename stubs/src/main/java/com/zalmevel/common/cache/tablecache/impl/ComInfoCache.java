// Stand-in for the platform's table cache: one directory record by id, read from the table its @TableCache names, else
// from the table of its type (XxxYyyComInfo: table xxx_yyy, e.g. HrmEmployeeComInfo from hrm_employee), columns mapped to the bean's
// properties by name (snake_case to camelCase). Null when there is no such row.
package com.zalmevel.common.cache.tablecache.impl;

import com.zalmevel.common.cache.tablecache.anno.TableCache;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.List;

@Component
public class ComInfoCache {

    private final JdbcTemplate jdbc;

    public ComInfoCache(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** id: the record's id, as a number or its text. */
    public <T> T getCacheById(Class<T> type, Object id) {
        if (id == null || String.valueOf(id).trim().isEmpty()) {
            return null;
        }
        List<T> rows = jdbc.query("SELECT * FROM " + table(type) + " WHERE id = ?", new BeanPropertyRowMapper<>(type), id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The records of the ids that have one, in the order of the ids. */
    public <T> List<T> getCacheList(Class<T> type, List<?> ids) {
        List<T> result = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        for (Object id : ids) {
            if (id == null) {
                continue;
            }
            List<T> rows = jdbc.query("SELECT * FROM " + table(type) + " WHERE id = ?", new BeanPropertyRowMapper<>(type), id);
            result.addAll(rows);
        }
        return result;
    }

    /**
     * Drops the record of the id from the cache. Every read here goes to the table, so no record is held
     * between reads and there is nothing to drop.
     */
    public void removeCacheById(Class<?> type, Long id) {
    }

    private static String table(Class<?> type) {
        TableCache tableCache = type.getAnnotation(TableCache.class);
        if (tableCache != null && !tableCache.name().isEmpty()) {
            return tableCache.name();
        }
        String name = type.getSimpleName();
        if (name.endsWith("ComInfo")) {
            name = name.substring(0, name.length() - "ComInfo".length());
        }
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
