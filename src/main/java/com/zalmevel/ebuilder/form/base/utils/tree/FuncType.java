package com.zalmevel.ebuilder.form.base.utils.tree;

/**
 * Filter operators keyed by lowercase or camelCase codes; DateConstant compares EQ and NEQ against
 * funcName ignoring case.
 */
public enum FuncType {

	/**
	 * 等于
	 */
	EQ("eq"),
	/**
	 * 不等于
	 */
	NEQ("neq"),
	/**
	 * 大于
	 */
	GT("gt"),
	/**
	 * 小于
	 */
	LT("lt"),
	/**
	 * 大于等于
	 */
	GTE("gte"),
	/**
	 * 小于等于
	 */
	LTE("lte"),
	/**
	 * 开始于
	 */
	STARTWITH("startWith"),
	/**
	 * 结束于
	 */
	ENDWITH("endWith"),
	/**
	 * 包含于
	 */
	CONTAINS("contains"),
	/**
	 * 不包含于
	 */
	UNCONTAINS("uncontains"),
	/**
	 * 归类于
	 */
	AGGREGATE("aggregate"),
	/**
	 * 不在归类于
	 */
	UNAGGREGATE("unaggregate"),
	/**
	 * 为空
	 */
	EMPTY("empty"),
	/**
	 * 不为空
	 */
	NEMPTY("nempty");

	private String value;

	FuncType(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}
}
