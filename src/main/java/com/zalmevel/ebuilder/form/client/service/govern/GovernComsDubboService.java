/*
 * Declares org-sync and data-exchange calls for a tenant: syncing the org structure, resolving a
 * form ID, pushing data with a boolean result, reading essay categories and essays, and
 * maintaining unit-user links, mostly through loose maps.
 */
package com.zalmevel.ebuilder.form.client.service.govern;

import java.util.Map;

public interface GovernComsDubboService {
    /**
     * 同步组织架构信息
     * @param param tenantKey
     */
    Map<String, Object> syncOrg(Map<String, Object> param);


    /**
     * 根据ID获取表单ID
     */
    Long getFormIdById(Long obj_id,String tenantKey);

    /**
     * 同步数据接口
     */
    boolean saveInterface(Map<String, Object> data);

    //获取文章／范文类型
    Map<String, Object> getModelEssayClassify(Map<String, Object> params);
    //获取文章／范文数据
    Map<String, Object> getGovernModelEssays(Map<String, Object> params);
    //维护组织与用户关系
    Map<String, Object> operateGovernUnitUserRelation(Map<String, Object> params);
}
