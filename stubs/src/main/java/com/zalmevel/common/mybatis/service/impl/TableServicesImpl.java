// Stand-in for the platform MyBatis library's table services (not in this repository): physical deletes given as SQL by
// the caller, and "logical" drops that rename a table out of the way (to <name>_drop_<time>) instead of dropping it.
package com.zalmevel.common.mybatis.service.impl;

import com.zalmevel.common.mybatis.service.DataPhysicalDeleteService;
import com.zalmevel.common.mybatis.service.TableLogicDropService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class TableServicesImpl implements DataPhysicalDeleteService, TableLogicDropService {
    private static final Logger LOG = LoggerFactory.getLogger(TableServicesImpl.class);
    private final JdbcTemplate jdbc;

    public TableServicesImpl(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** Runs the delete statement that the caller built (it must be a DELETE). */
    @Override
    public void physicalDelete(String deleteSql) {
        if (deleteSql == null || !deleteSql.trim().toLowerCase().startsWith("delete")) {
            throw new IllegalArgumentException("not a delete statement");
        }
        jdbc.update(deleteSql);
    }

    @Override
    public void logicDrop(String employeeId, String tableName) {
        if (tableName == null || !tableName.matches("[A-Za-z0-9_]+")) {
            throw new IllegalArgumentException("bad table name: " + tableName);
        }
        String target = tableName + "_drop_" + System.currentTimeMillis();
        LOG.info("table {} dropped by {} is kept as {}", tableName, employeeId, target);
        jdbc.execute("rename table " + tableName + " to " + target);
    }
}
