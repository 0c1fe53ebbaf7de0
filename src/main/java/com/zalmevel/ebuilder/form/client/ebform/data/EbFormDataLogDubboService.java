/*
 * Contract for per-app log table assignment and lookup and for saving form data logs, each taking
 * the acting employee and answering through WeaResult.
 */
package com.zalmevel.ebuilder.form.client.ebform.data;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbFormDataLogDubboService {

    WeaResult<Boolean> assignAppUseOneLogTable(Long appId, SimpleEmployee employee);

    WeaResult<String> getAppUseOneLogTableName(Long appId, SimpleEmployee employee);

    //保存表单日志
    WeaResult<Boolean> saveOrUpdateFormDataLogs(Long dataId, LoggerContext formDataLoggerContext, SimpleEmployee loginUser);
}
