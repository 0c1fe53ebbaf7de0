/*
 * Contract with one hook that receives a LoggerContext and the login user and returns a
 * LoggerContext.
 */
package com.zalmevel.ebuilder.form.client.ebform.data;

import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbFormDataLogFilterDubboService {
    /**
     * 日志过滤编辑
     *
     * @param loggerContext 日志上下文
     * @param loginUser     loginUser
     */
    LoggerContext preHandle(LoggerContext loggerContext, SimpleEmployee loginUser);
}
