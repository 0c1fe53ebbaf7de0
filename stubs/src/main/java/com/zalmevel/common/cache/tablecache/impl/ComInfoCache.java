// Stand-in for the platform's table cache: one directory record by id, read from the table of its type
// (XxxYyyComInfo: table xxx_yyy, e.g. HrmEmployeeComInfo from hrm_employee), columns mapped to the bean's
// properties by name (snake_case to camelCase). Null when there is no such row.
package com.zalmevel.common.cache.tablecache.impl;

import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.List;

@Component
public class ComInfoCache {

    private final JdbcTemplate jdbc;

    public ComInfoCache(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    public <T> T getCacheById(Class<T> type, Long id) {
        if (id == null) {
            return null;
        }
        List<T> rows = jdbc.query("SELECT * FROM " + table(type) + " WHERE id = ?", new BeanPropertyRowMapper<>(type), id);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static String table(Class<?> type) {
        String name = type.getSimpleName();
        if (name.endsWith("ComInfo")) {
            name = name.substring(0, name.length() - "ComInfo".length());
        }
        return name.replaceAll("([a-z0-9])([A-Z])", "$1_$2").toLowerCase();
    }
}
