/*
 * Wraps the AI library's function-call result with a generic data type and adds static factories
 * for success and failure results. The copy constructor turns a plain library result into this
 * type.
 */
package com.zalmevel.ebuilder.form.client.ai.entity;

import cn.hutool.core.lang.TypeReference;

import com.zalmevel.ai.application.entity.result.AICallFunctionResult;

public class EBAICallFunctionResult<T> extends AICallFunctionResult {

	/**
	 * Passes the generic type captured by hutool's TypeReference to the parent's typed getData,
	 * then casts to AIFunctionData<Object> so the override keeps the parent's signature.
	 */
	@Override
	public AIFunctionData<Object> getData() {
		AIFunctionData<T> data1 = super.getData(new TypeReference<AIFunctionData<T>>() {}.getType());
		return (AIFunctionData<Object>) data1;
	}

	protected EBAICallFunctionResult(boolean success, String msg) {
		super();
		super.setSuccess(success);
		super.setMsg(msg);
	}

	protected EBAICallFunctionResult(boolean success, String msg, Object data) {
		super();
		super.setSuccess(success);
		super.setMsg(msg);
		super.setData(data);
	}

	public EBAICallFunctionResult() {

	}

	/**
	 * Copies success, msg, data and compProps from the given result; a null argument throws
	 * NullPointerException.
	 */
	public EBAICallFunctionResult(AICallFunctionResult callFunctionResult) {
		this.setSuccess(callFunctionResult.isSuccess());
		this.setMsg(callFunctionResult.getMsg());
		this.setData(callFunctionResult.getData());
		this.setCompProps(callFunctionResult.getCompProps());
	}

	public static <T> EBAICallFunctionResult<T> fail4eb(final String msg) {
		return new EBAICallFunctionResult<>(false, msg);
	}

	public static <T> EBAICallFunctionResult<T> success4eb(final String msg, AIFunctionData<T> data) {
		return new EBAICallFunctionResult<>(true, msg, data);
	}

	/**
	 * Same as the two-argument form, with an empty message.
	 */
	public static <T> EBAICallFunctionResult<T> success4eb(AIFunctionData<T> data) {
		return new EBAICallFunctionResult<>(true, "", data);
	}
}
