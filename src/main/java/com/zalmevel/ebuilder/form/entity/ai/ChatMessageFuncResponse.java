/*
 * Adds a callback operation name and the raw function-call result to a chat response, and the
 * create and example replies extend it.
 */
package com.zalmevel.ebuilder.form.entity.ai;

import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAICallFunctionResult;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = true)
@Data
public class ChatMessageFuncResponse extends ChatMessageResponse{

    /**
     * 回调方法名称
     */
    private String funcOperation;

    /**
     * 调用方法返回的结果
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private EBAICallFunctionResult<Object> callFunctionResult;
}
