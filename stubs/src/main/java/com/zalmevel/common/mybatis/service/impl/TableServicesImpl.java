// Stand-in for the platform MyBatis library's table services (not in this repository): physical deletes given as SQL by
// the caller, and "logical" drops that rename a table out of the way (to <name>_drop_<time>) instead of dropping it.
// A delete from a permission's share table (<table>_ph_<permission id>) also deletes the rows of that table and
// permission that the share stand-in (PermissionShareService) keeps in permission_share.
package com.zalmevel.common.mybatis.service.impl;

import com.zalmevel.common.mybatis.service.DataPhysicalDeleteService;
import com.zalmevel.common.mybatis.service.TableLogicDropService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Service
public class TableServicesImpl implements DataPhysicalDeleteService, TableLogicDropService {
    private static final Logger LOG = LoggerFactory.getLogger(TableServicesImpl.class);
    private static final Pattern SHARE_TABLE_DELETE = Pattern.compile("(?is)^\\s*delete from (\\w+)_ph_(\\w+) where (.*)$");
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
        Matcher shareTable = SHARE_TABLE_DELETE.matcher(deleteSql);
        if (shareTable.matches()) {
            jdbc.update("delete from permission_share where table_name = ? and permission_id = ? and " + shareTable.group(3),
                    shareTable.group(1), shareTable.group(2));
        }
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
