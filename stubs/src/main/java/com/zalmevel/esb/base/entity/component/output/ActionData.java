// Stand-in for ActionData of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.base.entity.component.output;

import lombok.Data;

@Data
public class ActionData {
    private Object needTriggerFlag;
    private Object pageAction;
    private Object reminder;
    private Object customData;
    private String reminderMsg;
}
