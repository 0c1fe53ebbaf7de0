/*
 * Declares page lookups, permission checks and log saving for callers outside the designer, each
 * answer wrapped in WeaResult. Every method except saveLog takes an employee id and a tenant key,
 * so each result is scoped to one user in one tenant.
 */
package com.zalmevel.ebuilder.designer.api.rest.external;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.designer.api.rest.entity.EBExternalPageEntity;

import java.util.List;
import java.util.Set;

public interface EBPageExternalRest {

    WeaResult<Boolean> checkRight(Long pageId, OptType optType, Long employeeId, String tenantKey);

    WeaResult<Boolean> checkModuleRight(Long employeeId, String tenantKey);

    WeaResult<String> getPageName(Long pageId, Long employeeId, String tenantKey);

    WeaResult<EBExternalPageEntity> getPageEntity(Long pageId, Long employeeId, String tenantKey);

    WeaResult<List<EBExternalPageEntity>> getPageEntityList(Set<Long> pageIds, Long employeeId, String tenantKey);

    WeaResult<Boolean> saveLog(List<LoggerContext> loggerContexts);
}
