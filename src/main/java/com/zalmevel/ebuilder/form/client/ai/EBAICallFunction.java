/*
 * Narrows the inherited AI call-function contract so that execute returns the EB-specific
 * EBAICallFunctionResult instead of the general result type.
 */
package com.zalmevel.ebuilder.form.client.ai;

import com.zalmevel.ai.application.api.rest.AICallFunction;
import com.zalmevel.ai.application.entity.param.funcall.AICallFunctionParams;
import com.zalmevel.ebuilder.form.client.ai.entity.EBAICallFunctionResult;

public interface EBAICallFunction extends AICallFunction {

    /**
     * Covariant override: callers holding an EBAICallFunction get the EB result type without a
     * cast.
     */
    @Override
    EBAICallFunctionResult execute(AICallFunctionParams param);
}
