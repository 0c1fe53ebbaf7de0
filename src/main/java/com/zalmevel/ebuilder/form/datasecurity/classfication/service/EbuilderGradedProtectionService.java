package com.zalmevel.ebuilder.form.datasecurity.classfication.service;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Form-side view of the data-security classification service; tenantKey scopes every lookup.
 */
public interface EbuilderGradedProtectionService {
    /**
     * 分类分级安全服务是否启用，包条件：数据安全服务启用、分类分级开关开启
     * @param tenantKey
     * @return
     */
    boolean isOpenClassifiedProtection(String tenantKey);

    /***
     * 功能描述:
     * 判断表单是否开启分类分级
     * @param objId
     * @param tenantKey
     * @return boolean
    */
    boolean isOpenFormGradedProtection(Long objId,String tenantKey);
    /**
     *
     * 获取默认资源等级
     * @param user
     * @return
     */
    Integer getDefaultResClassificationLevel(SimpleEmployee user);

    /**
     * 用户的资源等级是否高于创建应用设置的等级
     * @param resLevel
     * @param user
     * @return
     */
    boolean checkUserResPermit(Integer resLevel,SimpleEmployee user);

    /**
     * Classification options the employee may pick within the tenant.
     */
    List<WeaDSFormOption> getResourceClassificationOption(Long employeeId, String tenantKey);

    /**
     * Resource information visible to the employee within the tenant.
     */
    JSONArray getResourceInfo(Long employeeId, String tenantKey);
}
