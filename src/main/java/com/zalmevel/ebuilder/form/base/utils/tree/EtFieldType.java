/*
 * Field type kinds (text, date, number, drop-down, business data), each carrying the exact string
 * that value() returns, such as "BusinessData".
 */
package com.zalmevel.ebuilder.form.base.utils.tree;

public enum EtFieldType {

	/**
	 * 文本
	 */
	STRING("String"),
	/**
	 * 日期
	 */
	DATE("Date"),
	/**
	 * 数值
	 */
	NUMBER("Number"),
	/**
	 * 下拉框
	 */
	SELECT("Select"),
	/**
	 * 业务数据
	 */
	BUSINESSDATA("BusinessData");

	private String value;

	EtFieldType(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}
}
