/*
 * Chat function-call parameters from the AI library, subclassed with no members added.
 */
package com.zalmevel.ebuilder.form.client.ai.entity;

import com.zalmevel.ai.application.entity.param.funcall.AICallFunctionParams;

public class EBAICallFunctionParams extends AICallFunctionParams {

}
