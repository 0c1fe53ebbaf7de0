/*
 * Writes a tip at WARN level through the logger of the given class: the message, then the content
 * rendered as JSON after a "printTipLog ==> " prefix.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import com.zalmevel.ebuilder.common.util.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ErrorLogUtil {

    /**
     * 标准提示日志输出
     */
    public static void printTipLog(String msg, Object content, Class clazz){
        Logger logger = LoggerFactory.getLogger(clazz);
        logger.warn("{} {}", msg, "printTipLog ==> "+JSONUtil.stringify(content));
    }

}
