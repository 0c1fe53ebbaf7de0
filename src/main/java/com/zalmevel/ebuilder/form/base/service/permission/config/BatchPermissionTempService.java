package com.zalmevel.ebuilder.form.base.service.permission.config;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.base.dto.permission.BatchPermissionTempDto;
import com.zalmevel.ebuilder.form.base.request.permission.BatchPermissionTempRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * @Description 批量授权临时权限SERVICE
 */
public interface BatchPermissionTempService {

    /**
     * 获取授权基准
     *
     * @param sourceId  授权id
     * @param employee  操作人
     * @return          基准
     */
    BatchPermissionTempDto getAuthorizationTemp(Long sourceId, SimpleEmployee employee);

    /**
     * 保存或更新授权基准
     *
     * @param sourceDto dto对象
     * @param employee  操作人
     * @return          dto对象
     */
    BatchPermissionTempDto batchAuthorization(BatchPermissionTempRequest sourceDto, SimpleEmployee employee);

    /**
     * 删除授权基准
     *
     * @param permissionId  基准id
     * @param employee      操作人
     * @return
     */
    boolean deleteTempById(Long permissionId, SimpleEmployee employee);

    /**
     * 批量授权
     *
     * @param formIds
     * @param request
     * @param employee
     */
    void batchAuth(List<Long> formIds,JSONObject request, SimpleEmployee employee);
}
