// Stand-in for the AI server's call-function contract (not in this repository); members as the parts use them.
package com.zalmevel.ai.application.api.rest;

import com.zalmevel.ai.application.entity.param.funcall.AICallFunctionParams;
import com.zalmevel.ai.application.entity.result.AICallFunctionResult;

/** A function the AI chat may call. */
public interface AICallFunction {
    AICallFunctionResult execute(AICallFunctionParams param);
}
