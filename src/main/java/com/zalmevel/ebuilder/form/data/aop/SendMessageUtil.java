/*
 * Holds the trigger-type codes ("0" add, "1" update, "2" delete) and the result-map keys that
 * SendMessageAop reads for batch deletes, and builds TriggerBeans from them.
 */
package com.zalmevel.ebuilder.form.data.aop;

import com.zalmevel.ebuilder.form.common.entity.message.bean.TriggerBean;

import org.springframework.stereotype.Component;

@Component
public class SendMessageUtil {

    public static final String triggerBeans = "triggerBeans";
    public static final String user = "user";
    public static final String triggerAdd = "0";
    public static final String triggerUpdate = "1";
    public static final String triggerDelete = "2";

    public TriggerBean buildTriggerBean(String formDataId, Long objId, String data_status, String triggerType, boolean isPhysical) {
        TriggerBean triggerBean = new TriggerBean();
        // For status "0" the bean comes back empty, with no type, form id or bill id set.
        if (!"0".equals(data_status)) {
            triggerBean.setTriggertype(triggerType);
            triggerBean.setFormId(objId + "");
            triggerBean.setBillid(formDataId + "");
            triggerBean.setPhysicalTable(isPhysical);
        }
        return triggerBean;
    }

}
