// Stand-in for the ESB server's data type (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.entity;

import com.alibaba.fastjson.JSON;
import lombok.Data;

/** Result of an ESB flow run: code, message and the data the flow answered. */
@Data
public class EsbResponseEntity<T> {
    private int resultCode;
    private String resultMsg;
    private ActionData<T> actionData;

    @Data
    public static class ActionData<T> {
        private ResponseData<T> responseData;
    }

    @Data
    public static class ResponseData<T> {
        private JSON customData;
        private T data;
    }
}
