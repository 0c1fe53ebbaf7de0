/*
 * Keeps execution-log records for a class path within a tenant and passes every read and write
 * straight to CodeExecLogDao. existOrCreate puts a lookup and an insert together, so a record for
 * a class path and tenant is only written when none is found.
 */
package com.zalmevel.ebuilder.designer.sdk.service.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.CodeExecLogEntity;
import com.zalmevel.ebuilder.designer.sdk.dao.CodeExecLogDao;
import com.zalmevel.ebuilder.designer.sdk.service.CodeExecLogService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class CodeExecLogServiceImpl implements CodeExecLogService {

    @Resource
    private CodeExecLogDao codeExecLogDao;

    @Override
    public List<CodeExecLogEntity> listByClassPath(String classPath, String tenantKey) {
        return codeExecLogDao.listByClassPath(classPath, tenantKey);
    }

    @Override
    public boolean existOrCreate(CodeExecLogEntity logEntity) {
        if (listByClassPath(logEntity.getClassPath(), logEntity.getTenantKey()).size() > 0) {
            return true;
        } else {
            create(logEntity);
            return false;
        }
    }

    @Override
    public void create(CodeExecLogEntity codeExecLog) {
        codeExecLogDao.create(codeExecLog);
    }

    @Override
    public void updateExeStatus(Long id, Integer exeStatus) {
        codeExecLogDao.updateStatus(id, exeStatus);
    }

    @Override
    public void delete(String classPath, Integer exeStatus, String tenantKey) {
        codeExecLogDao.delete(classPath, exeStatus, tenantKey);
    }

}
