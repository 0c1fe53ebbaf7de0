package com.zalmevel.ebuilder.form.common.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

/**
 * What the e-builder task service (RPC group "ebuildertask") offers the form engine for message
 * reminders: sending the messages a trigger sets up, the agents of an app, send rules and system
 * message groups.
 */
public interface EbuilderMessageForFormService {

    WeaResult<Map<String, Object>> sendMessageBySet(User user, TriggerBean bean) throws Exception;

    WeaResult<Map<String, Object>> getAgentList(String tenantKey, String agentType) throws Exception;

    WeaResult<Long> createRule(String businessId, String config);

    WeaResult<Long> addSysMsgGroup(Map<String, Object> params);
}
