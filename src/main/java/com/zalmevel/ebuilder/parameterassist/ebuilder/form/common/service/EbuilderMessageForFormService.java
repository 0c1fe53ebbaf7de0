/*
 * The four methods return strings without sending anything: sendMessageBySet gives the trigger's
 * form id, createRule echoes businessId, and the agent and group methods return the fixed long
 * constant.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.common.service;

import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

public class EbuilderMessageForFormService {
    public static String sendMessageBySet(User user, TriggerBean bean) throws Exception {
        String result = null;
        // result stays null when Util.isNotEmpty rejects the bean, so callers must handle a null
        // return.
        if (Util.isNotEmpty(bean)) {
            result = bean.getFormId();
        }
        return result;
    }

    public static String getAgentList(String tenant_key, String agent_type) throws Exception {
        return String.valueOf(10000000000000000L);
    }

    public static String createRule(String businessId, String config) {
        return businessId;
    }

    public static String addSysMsgGroup(Map<String, Object> params) {
        return String.valueOf(10000000000000000L);
    }
}
