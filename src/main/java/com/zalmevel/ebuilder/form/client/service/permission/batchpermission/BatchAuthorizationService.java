package com.zalmevel.ebuilder.form.client.service.permission.batchpermission;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Deprecated: new callers should not depend on this contract; the default implementation in this
 * package returns null or false from every method.
 */
@Deprecated
public interface BatchAuthorizationService {

    /**
     * 获取批量修改中JsPlugin区域需要显示的列表
     * 
     * @param tempId 编辑日志tempId
     * @param user 操作人
     * @return 可授权列表
     */
    List<BatchAuthObject> getListByTempId(Long tempId, SimpleEmployee user);

    /**
     * 批量授权
     * 
     * @param batchPermissionDTO 数据权限对象
     * @param targetList 要授予权限的对象列表
     * @param user 操作人
     * @return 授权日志列表
     */
    List<BatchAuthObject> batchAuthorization(BatchPermissionDTO batchPermissionDTO, List<BatchAuthObject> targetList,
        SimpleEmployee user);

    /**
     * 删除本次批量授权创建的所有日志数据
     * 
     * @param tempId 编辑日志tempId
     * @param user 操作人
     * @return 删除结果
     */
    boolean deleteByTempId(Long tempId, SimpleEmployee user);
}
