/*
 * Chat result that holds its function-call result as an EBAICallFunctionResult and converts the
 * library type on construction or through the overloaded setter.
 */
package com.zalmevel.ebuilder.form.client.ai.entity;

import com.zalmevel.ai.application.entity.result.AICallFunctionResult;
import com.zalmevel.ai.application.entity.result.AIChatResult;

import org.springframework.beans.BeanUtils;

public class EBAIChatResult<T> extends AIChatResult {

	private EBAICallFunctionResult<T> callFunctionResult;

	@Override
	public EBAICallFunctionResult<T> getCallFunctionResult() {
		return callFunctionResult;
	}

	public void setCallFunctionResult(EBAICallFunctionResult<T> callFunctionResult) {
		this.callFunctionResult = callFunctionResult;
	}

	public void setCallFunctionResult(AICallFunctionResult callFunctionResult) {
		this.callFunctionResult = new EBAICallFunctionResult<>(callFunctionResult);
	}

	public EBAIChatResult(AIChatResult result) {
		// Every property except callFunctionResult is copied in bulk. That property is wrapped
		// below, so the field only holds an EBAICallFunctionResult, and it stays null when the
		// source has none.
		BeanUtils.copyProperties(result, this, "callFunctionResult");
		if (result.getCallFunctionResult() != null) {
			AICallFunctionResult callFunctionResult = result.getCallFunctionResult();
			this.setCallFunctionResult(new EBAICallFunctionResult<T>(callFunctionResult));
		}
	}

	public EBAIChatResult() {

	}
}
