// Stand-in for the ESB server's data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.entity;

import com.zalmevel.esb.base.entity.component.output.ActionData;
import lombok.Data;
import lombok.NoArgsConstructor;

/** Result of an ESB flow run: code, message, the data the flow answered, what to do next and the page action. */
@Data
@NoArgsConstructor
public class EsbResponseEntity<T> {
    private int resultCode;
    private String resultMsg;
    private T data;
    /** What the caller does next (0: go on). */
    private int nextAction;
    private ActionData actionData;

    public EsbResponseEntity(int resultCode, String resultMsg, T data, int nextAction, ActionData actionData) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.data = data;
        this.nextAction = nextAction;
        this.actionData = actionData;
    }
}
