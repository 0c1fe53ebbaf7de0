package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * 列表开卡动作服务
 */
public interface ListLineActionService {

    /**
     * 生成默认打开卡片动作
     * @param listId
     * @param obj
     * @param loginUser
     * @return
     */
    ListLineActionPO generateDefaultOpenCardAction(Long listId, Obj obj, SimpleEmployee loginUser) ;

    /**
     * 保存默认打开卡片动作
     * @param listId
     * @param obj
     * @param loginUser
     */
    void saveGenerateDefaultOpenCardAction(Long listId, Obj obj, SimpleEmployee loginUser);
}
