// Stand-in for the platform's operation-log (elog) server client: writes each record to this program's log and, where
// the record's module has a handler (ElogInsertHandleService, @HandleElog(modulename)) that names a log table for it
// (replaceTableName), stores it in that table, as the elog server does.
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

import java.util.List;

public class LoggerTemplate {

    private static final Logger LOG = LoggerFactory.getLogger("elog");

    @Autowired
    private ObjectProvider<ElogInsertHandleService> handlers;

    @Autowired
    private ObjectProvider<JdbcTemplate> jdbcTemplate;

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

    private void store(LoggerContext loggerContext) {
        if (loggerContext.getId() == null) {
            loggerContext.setId(IdGenerator.generate());
        }
        Long operator = loggerContext.getLogOperator() != null ? loggerContext.getLogOperator()
                : loggerContext.getOperator() == null || loggerContext.getOperator().isEmpty() ? null : Long.valueOf(loggerContext.getOperator());
        jdbcTemplate.getObject().update("insert into " + loggerContext.getReplaceTableName() + " (id, modulename, functionname,"
                        + " interfacename, groupid, targetid, targetname, operatetype, operatetypename, operatedesc, operator,"
                        + " operatorname, log_operator, clientip, link_id, link_type, old_link_id, groupnamelabel, params, tenant_key,"
                        + " create_time) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, now())",
                loggerContext.getId(), loggerContext.getModuleName(), loggerContext.getFunctionName(), loggerContext.getInterfaceName(),
                loggerContext.getGroupId(), loggerContext.getTargetId(), loggerContext.getTargetName(), loggerContext.getOperateType(),
                loggerContext.getOperateTypeName(), loggerContext.getOperatedesc(), loggerContext.getOperator(),
                loggerContext.getOperatorName(), operator, loggerContext.getClientIp(), loggerContext.getLink_id(),
                loggerContext.getLink_type(), loggerContext.getOld_link_id(), loggerContext.getGroupNameLabel(),
                loggerContext.getParamsStr(), loggerContext.getTenant_key());
    }

    public void write(List<LoggerContext> loggerContexts) {
        if (loggerContexts != null) {
            loggerContexts.forEach(this::write);
        }
    }
}
