// Stand-in for the platform's operation-log (elog) server client: writes each record to this program's log.
package com.zalmevel.common.elog.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.elog.dto.LoggerContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class LoggerTemplate {

    private static final Logger LOG = LoggerFactory.getLogger("elog");

    public void write(LoggerContext loggerContext) {
        LOG.info("{}", JSON.toJSONString(loggerContext));
    }

    public void write(List<LoggerContext> loggerContexts) {
        if (loggerContexts != null) {
            loggerContexts.forEach(this::write);
        }
    }
}
