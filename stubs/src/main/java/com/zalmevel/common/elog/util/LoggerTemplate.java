// Stand-in for the platform's operation-log (elog) server client: writes each record to this program's log and, where
// the record's module has a handler (ElogInsertHandleService, @HandleElog(modulename)) that names a log table for it
// (replaceTableName), stores it in that table (in the columns the table has), as the elog server does.
package com.zalmevel.common.elog.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.HandleElog;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.service.ElogInsertHandleService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.util.ClassUtils;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoggerTemplate {

    private static final Logger LOG = LoggerFactory.getLogger("elog");

    @Autowired
    private ObjectProvider<ElogInsertHandleService> handlers;

    @Autowired
    private ObjectProvider<JdbcTemplate> jdbcTemplate;

    /** The columns of each log table, read once (a table not there yet is read again). */
    private final Map<String, List<String>> tableColumns = new ConcurrentHashMap<>();

    public void write(LoggerContext loggerContext) {
        LOG.info("{}", JSON.toJSONString(loggerContext));
        if (handlers == null) {
            return;
        }
        handlers.forEach(handler -> {
            HandleElog module = ClassUtils.getUserClass(handler).getAnnotation(HandleElog.class);
            if (module != null && module.modulename().equals(loggerContext.getModuleName())
                    && handler.replaceTableName(loggerContext) && loggerContext.getReplaceTableName() != null
                    && loggerContext.getReplaceTableName().matches("[A-Za-z0-9_]{1,64}")) {
                try {
                    store(loggerContext);
                } catch (RuntimeException e) {
                    LOG.error("the log record was not stored in " + loggerContext.getReplaceTableName(), e);
                }
            }
        });
    }

    /** Stores the record in the columns of the named table that it has (a form's own log tables lack some). */
    private void store(LoggerContext loggerContext) {
        if (loggerContext.getId() == null) {
            loggerContext.setId(IdGenerator.generate());
        }
        Long operator = loggerContext.getLogOperator() != null ? loggerContext.getLogOperator()
                : loggerContext.getOperator() == null || loggerContext.getOperator().isEmpty() ? null : Long.valueOf(loggerContext.getOperator());
        Map<String, Object> values = new LinkedHashMap<>();
        values.put("id", loggerContext.getId());
        values.put("modulename", loggerContext.getModuleName());
        values.put("functionname", loggerContext.getFunctionName());
        values.put("interfacename", loggerContext.getInterfaceName());
        values.put("groupid", loggerContext.getGroupId());
        values.put("targetid", loggerContext.getTargetId());
        values.put("targetname", loggerContext.getTargetName());
        values.put("operatetype", loggerContext.getOperateType());
        values.put("operatetypename", loggerContext.getOperateTypeName());
        values.put("operatedesc", loggerContext.getOperatedesc());
        values.put("operator", loggerContext.getOperator());
        values.put("operatorname", loggerContext.getOperatorName());
        values.put("log_operator", operator);
        values.put("clientip", loggerContext.getClientIp());
        values.put("link_id", loggerContext.getLink_id());
        values.put("link_type", loggerContext.getLink_type());
        values.put("old_link_id", loggerContext.getOld_link_id());
        values.put("groupnamelabel", loggerContext.getGroupNameLabel());
        values.put("params", loggerContext.getParamsStr());
        values.put("tenant_key", loggerContext.getTenant_key());
        JdbcTemplate jdbc = jdbcTemplate.getObject();
        List<String> columns = tableColumns.computeIfAbsent(loggerContext.getReplaceTableName(), table -> {
            List<String> names = jdbc.queryForList("select lower(column_name) from information_schema.columns"
                    + " where table_schema = database() and table_name = ?", String.class, table);
            return names.isEmpty() ? null : names;
        });
        if (columns == null) {
            columns = Collections.emptyList();
        }
        values.keySet().retainAll(columns);
        String names = String.join(", ", values.keySet()) + (columns.contains("create_time") ? ", create_time" : "");
        String marks = String.join(", ", Collections.nCopies(values.size(), "?")) + (columns.contains("create_time") ? ", now()" : "");
        jdbc.update("insert into " + loggerContext.getReplaceTableName() + " (" + names + ") values (" + marks + ")",
                values.values().toArray());
    }

    public void write(List<LoggerContext> loggerContexts) {
        if (loggerContexts != null) {
            loggerContexts.forEach(this::write);
        }
    }
}
