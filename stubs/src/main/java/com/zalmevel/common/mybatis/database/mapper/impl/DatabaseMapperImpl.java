// Stand-in for the platform MyBatis library's database mapper (not in this repository): table existence in the current schema.
package com.zalmevel.common.mybatis.database.mapper.impl;

import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository
public class DatabaseMapperImpl implements DatabaseMapper {
    private final JdbcTemplate jdbc;

    public DatabaseMapperImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** 1 when a table of that name exists in the current database, else 0. */
    @Override
    public int exists(String tableName) {
        Integer n = jdbc.queryForObject("select count(*) from information_schema.tables where table_schema = database() and table_name = ?",
                Integer.class, tableName);
        return n != null && n > 0 ? 1 : 0;
    }
}
