package com.zalmevel.ebuilder.form.client.service.cpt;

import com.zalmevel.ebuilder.form.client.service.cpt.dto.CptRemindExtendDto;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

/**
 * 资产管理的扩展类
 * 用于提供钉钉提醒功能
 */
public interface CptRemindExtendService {

    /**
     * 推送普通待办
     */
    Map<String, Object> syncDingTalkTodo(User user, Long inventoryId);


    /**
     * 结束钉钉待办
     */
    Map<String, Object> finishDingTalkTodo(User user, Long inventoryId);


    /**
     * 推送普通待办
     */
    Map<String, Object> syncDingTalkTodo(CptRemindExtendDto cptRemindExtendDto);


    /**
     * 结束钉钉待办
     */
    Map<String, Object> finishDingTalkTodo(CptRemindExtendDto cptRemindExtendDto);


}
