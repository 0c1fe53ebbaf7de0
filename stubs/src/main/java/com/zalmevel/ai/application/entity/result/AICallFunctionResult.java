// Stand-in for the AI server's data type (not in this repository); members as the parts use them.
package com.zalmevel.ai.application.entity.result;

import com.alibaba.fastjson.JSON;
import lombok.Data;

import java.lang.reflect.Type;
import java.util.Map;

/** Result of a function the AI chat called: success flag, message, data and component properties. */
@Data
public class AICallFunctionResult {
    private boolean success;
    private String msg;
    private Object data;
    private Map<String, Object> compProps;

    /** The data converted to the given type. */
    public <T> T getData(Type type) {
        return data == null ? null : JSON.parseObject(JSON.toJSONString(data), type);
    }

    /** Data a called function hands back to the chat. */
    public static class AIFunctionData<T> {
    }
}
