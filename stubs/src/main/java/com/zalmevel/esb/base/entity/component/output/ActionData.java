// Stand-in for ActionData of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.base.entity.component.output;

import com.alibaba.fastjson.JSON;
import lombok.Data;

/** What the page should do after an integration action ran: page action, reminder (and its text), callback. */
@Data
public class ActionData {
    private Integer needTriggerFlag;
    /** 0 stay, 1 close, 2 refresh. */
    private Integer pageAction;
    /** 0 no reminder, else show reminderMsg. */
    private Integer reminder;
    private String reminderMsg;
    private CustomData customData;
    /** The data the flow answered. */
    private ResponseData responseData;

    /** The flow's answer: its custom (JSON) data and its data. */
    @Data
    public static class ResponseData {
        private JSON customData;
        private Object data;
    }

    /** The front-end function to call back, and the address to jump to. */
    @Data
    public static class CustomData {
        private String callbackFunc;
        private String jumpUrl;
    }
}
