package com.zalmevel.ebuilder.common.function.logger;

import com.alibaba.fastjson.JSON;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the app visit log: each visit goes to the "ebuilder.appVisit" log as JSON.
 */
public class LoggerClient {

    private static final Logger VISIT_LOG = LoggerFactory.getLogger("ebuilder.appVisit");

    public static void sendAppVisitLog(LogEntity logEntity) {
        if (logEntity != null) {
            // Null entries are dropped; fastjson leaves null fields out of the line by default.
            VISIT_LOG.info(JSON.toJSONString(logEntity));
        }
    }
}
