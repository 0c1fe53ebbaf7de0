package com.zalmevel.ebuilder.common.function.logger;

import com.zalmevel.ebuilder.common.util.JSONUtil;
import lombok.extern.slf4j.Slf4j;
import org.springframework.stereotype.Component;

/**
 * Writes e-builder operation log entries. The platform's operation-log server is not part of this program; the
 * entries go to the application log (logger "ebuilder.operation"), one JSON line each.
 */
@Slf4j(topic = "ebuilder.operation")
@Component("ebuilderCommonLoggerTemplate")
public class EbuilderLoggerTemplate {

    public void writeLog(LogEntity logEntity) {
        if (logEntity == null) {
            return;
        }
        try {
            log.info(JSONUtil.stringify(logEntity));
        } catch (RuntimeException e) {
            // If serialization throws, a short line still records who did what; unset fields print
            // as null. Only runtime exceptions are caught.
            log.info("{} {} {} by {} ({})", logEntity.getOperateType(), logEntity.getTargetId(), logEntity.getTargetName(),
                    logEntity.getUserId(), logEntity.getTenantKey());
        }
    }
}
