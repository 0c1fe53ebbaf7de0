/*
 * Contract for code execution log entries: lookup by class path and tenant, plain or
 * existence-checked creation, a status update by id, and deletion filtered by class path, status
 * and tenant.
 */
package com.zalmevel.ebuilder.designer.sdk.service;

import com.zalmevel.ebuilder.common.module.designer.entity.CodeExecLogEntity;
import java.util.List;

public interface CodeExecLogService {

    List<CodeExecLogEntity> listByClassPath(String classPath, String tenantKey);

    boolean existOrCreate(CodeExecLogEntity logEntity);

    void create(CodeExecLogEntity codeExecLog);

    void updateExeStatus(Long id, Integer exeStatus);

    void delete(String classPath, Integer exeStatus, String tenantKey);
}

