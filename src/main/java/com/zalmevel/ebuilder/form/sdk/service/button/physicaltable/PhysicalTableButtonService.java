package com.zalmevel.ebuilder.form.sdk.service.button.physicaltable;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

/**
 * 按钮自定义物理表接口
 */
public interface PhysicalTableButtonService {

    /**
     * 获取业务触发的参数
     * @param tenantKey 租户标识
     * @param dbUrl 数据库地址
     * @param config ert配置
     * @param user 用户
     * @param objId 数据主建
     */
    Map<String,Object> getAssociationParams(String tenantKey, String dbUrl, Map<String,Object> config, SimpleEmployee user, Long objId);

    /**
     * 获取操作触发的按钮数据
     * @param associationId 关联编号
     * @param objId 数据主建
     * @param tenantId 租户标识
     * @param user 用户
     * @param formId 表单编号
     * @param buttonId 操作编号
     * @param ruleId 规则编号
     */
    Map getActionParamsByActionId(Long associationId,  Long objId,String tenantId, SimpleEmployee user, Long formId, Long buttonId, Long ruleId);



}
