/*
 * Fallback for the external page contract whose six methods all return null instead of a
 * WeaResult, so any caller must null-check before reading a status or data.
 */
package com.zalmevel.ebuilder.designer.api.rest.external.impl;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.designer.api.rest.entity.EBExternalPageEntity;
import com.zalmevel.ebuilder.designer.api.rest.external.EBPageExternalRest;

import java.util.List;
import java.util.Set;

public class DefaultEBPageExternalRest implements EBPageExternalRest {
    /**
     * A null here is neither a grant nor a denial, so code that unboxes the Boolean data without a
     * check will fail.
     */
    @Override
    public WeaResult<Boolean> checkRight(Long pageId, OptType optType, Long employeeId, String tenentKey) {
        return null;
    }

    @Override
    public WeaResult<Boolean> checkModuleRight(Long employeeId, String tenentKey) {
        return null;
    }

    @Override
    public WeaResult<String> getPageName(Long pageId, Long employeeId, String tenentKey) {
        return null;
    }

    @Override
    public WeaResult<EBExternalPageEntity> getPageEntity(Long pageId, Long employeeId, String tenentKey) {
        return null;
    }

    @Override
    public WeaResult<List<EBExternalPageEntity>> getPageEntityList(Set<Long> pageIds, Long employeeId, String tenentKey) {
        return null;
    }

    /**
     * The log contexts are neither stored nor read, and the list is ignored whatever its size.
     */
    @Override
    public WeaResult<Boolean> saveLog(List<LoggerContext> loggerContexts) {
        return null;
    }
}
