package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * 列表自定义字段行为动作服务
 */
public interface ListFieldActionService {

    /**
     * 字段新增默认打开卡片
     * @param fieldId
     * @param obj
     * @param loginUser
     * @return
     */
    ListFieldActionPO generateDefaultOpenCardAction(Long fieldId, Obj obj, SimpleEmployee loginUser);

    /**
     * 批量保存字段默认打开卡片
     * @param fieldIds
     * @param obj
     * @param loginUser
     */
    void saveGenerateDefaultOpenCardAction(List<Long> fieldIds, Obj obj, SimpleEmployee loginUser);
}
