/*
 * Implements all four reminder methods, both the user-and-id form and the DTO form for pushing and
 * for finishing a to-do, without sending anything: each returns null instead of a result map.
 */
package com.zalmevel.ebuilder.form.client.service.cpt;

import com.zalmevel.ebuilder.form.client.service.cpt.dto.CptRemindExtendDto;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

/**
 * 资产管理的扩展类
 * 用于提供钉钉提醒功能
 */
public class DefaultCptRemindExtendService implements CptRemindExtendService {

    /**
     * 推送普通待办
     *
     * @param user
     * @param inventoryId
     */
    @Override
    public Map<String, Object> syncDingTalkTodo(User user, Long inventoryId) {
        // The method returns null, not an empty map, so a caller that reads result keys must check
        // for null first.
        return null;
    }

    /**
     * 结束钉钉待办
     *
     * @param user
     * @param inventoryId
     */
    @Override
    public Map<String, Object> finishDingTalkTodo(User user, Long inventoryId) {
        return null;
    }


    /**
     * 推送普通待办
     *
     * @param cptRemindExtendDto
     */
    @Override
    public Map<String, Object> syncDingTalkTodo(CptRemindExtendDto cptRemindExtendDto) {
        // None of the DTO's sender, receiver or id fields is read; the method returns null
        // whichever fields are set.
        return null;
    }

    /**
     * 结束钉钉待办
     *
     * @param cptRemindExtendDto
     */
    @Override
    public Map<String, Object> finishDingTalkTodo(CptRemindExtendDto cptRemindExtendDto) {
        return null;
    }
}
