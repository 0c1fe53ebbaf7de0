/*
 * Both methods return entityId through Util.null2String. Module, roles, tenant, user and the
 * paging values play no part, so the result depends only on the entity id.
 */
package com.zalmevel.ebuilder.parameterassist.common.mybatis.permission.transfer.service;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.List;

public class EntityGroupPersonnelService {
    public static String getModuleRole(String module, String entityId, String tenantKey, Long currentUserId){
        return Util.null2String(entityId);
    }

    public static String get(String module, String entityId, List<String> roles, String tenantKey, int pageNum, int pageSize){
        return Util.null2String(entityId);
    }
}
