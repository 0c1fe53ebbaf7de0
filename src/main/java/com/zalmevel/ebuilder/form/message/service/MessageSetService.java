package com.zalmevel.ebuilder.form.message.service;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.form.common.entity.message.MessageTpaConfig;
import com.zalmevel.ebuilder.form.message.entity.TriggerBaseMul;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

/**
 * Trigger maintenance for forms; most results are returned as loose maps for the front end.
 */
public interface MessageSetService {

    /**
     * @Description: 获取触发器
     * @param user
     * @param searchKey
     * @param pageID
     * @param pageSize
     * @param searchName
     * @param fullSearch
     * @param type 触发类型
     * @param copyType 复制类型 1 复制本表单  2 复制其他表单
     * @return
     */
    Map<String,Object> getTriggerList(User user, String searchKey, int pageID, int pageSize, String searchName, boolean fullSearch, Integer type, Integer copyType);

    /**
     * @Description: 获取触发器点详细信息
     * @param user
     * @param triggerId
     * @return
     */
    TriggerBaseMul getTriggerData(User user, String triggerId);

    /**
     * @Description 保存触发器
     * @param user
     * @param jb
     * @return
     */
    Map<String,Object> saveTrigger(User user, JSONObject jb, boolean closeTriger);

    /**
     * @Description: 切换状态
     * @param user
     * @param status
     * @param triggerID
     * @param type
     * @return
     */
    Map<String,Object> changeStatus(User user, String status, String triggerID, String type);

    /**
     * @Description 删除触发器
     * @param user
     * @param triggerID
     * @param formId
     * @param formService
     * @return java.util.Map<java.lang.String,java.lang.Object>
     */
    Map<String, Object> deleteTrigger(User user, String triggerID, String formId, boolean formService);

    /**
     * @Description: 获取表单字段
     * @param user
     * @param formId
     * @return
     */
    Map<String, Object> getFormField(User user, String formId);


    /**
     * @Description: 获取应用列表
     * @param user
     * @return
     */
    Map<String, Object> getAgentList(User user) throws Exception;

    /**
     * @Description: 消息中心调整，兼容老的，把老的列款消息改为新
     */
    void changeMessageCenter();

    /**
     * 获取pc设计器描述
     */
    Map<String,Object> getTpaTriggerList(User user, String searchKey, int pageID, int pageSize, String searchName);


    /**
     * 保存选中的描述
     */
    Map<String,Object> saveSelectedTpaTrigger(User user, String triggerID, JSONObject jb);



    /**
     * 获取前台要展示的描述
     */
    Map<String,Object> getFrontTpaTriggerList(User user, String triggerID, int pageID, int pageSize, String searchName);

    /**
     * @Description: 修改保存
     * @param user
     * @param jb
     */
    Map<String,Object> saveCopyTrigger(User user, JSONObject jb);

    /**
     * Toggles a third-party message switch identified by key for one trigger.
     */
    MessageTpaConfig changeTpaStatus(User user, String key, String triggerID, String status);
}
