/*
 * Implements EbFormDataLogDubboService with all three methods returning null rather than a
 * WeaResult, so callers must test for null before reading a success flag or the table name; the
 * arguments are ignored.
 */
package com.zalmevel.ebuilder.form.client.ebform.data;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class DefaultEbFormDataLogDubboService implements EbFormDataLogDubboService {
    @Override
    public WeaResult<Boolean> assignAppUseOneLogTable(Long appId, SimpleEmployee employee) {
        return null;
    }

    @Override
    public WeaResult<String> getAppUseOneLogTableName(Long appId, SimpleEmployee employee) {
        return null;
    }

    @Override
    public WeaResult<Boolean> saveOrUpdateFormDataLogs(Long objId, LoggerContext loggerContext, SimpleEmployee employee) {
        return null;
    }
}
