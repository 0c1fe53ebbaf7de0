package com.zalmevel.ebuilder.form.message.service;

import com.zalmevel.ebuilder.form.common.entity.message.DoNotDisturbMessage;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

/**
 * Do-not-disturb state is kept per employee, form and data row, scoped by tenant.
 */
public interface DoNotDisturbMessageService {

    /**
     * 保存更新
     * @param user
     * @param formId 表单ID
     * @param formDataId
     * @param dataId 数据ID
     * @param status 状态
     * @return
     */
    Map<String, Object> saveOrUpdate(User user, String formId, String formDataId, String dataId, Integer status);

    /**
     * Returns null when no record matches the user's employee id and tenant.
     */
    DoNotDisturbMessage getDisturbMessage(User user,String formId,String dataId);

    Boolean historyDataHandle(List<Map<String,Object>> records);
}
