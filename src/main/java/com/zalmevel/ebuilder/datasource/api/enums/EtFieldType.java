/*
 * Five field types, each with a capitalised string from value(); four of these strings, String,
 * Date, Number and Select, also appear as FieldType values.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

/**
 * 数仓字段类型。
 */
public enum EtFieldType {
	STRING("String"), DATE("Date"), NUMBER("Number"), SELECT("Select"), BUSINESSDATA("BusinessData");

	private String value;

	EtFieldType(String value){
		this.value = value;
	}

	public String value() {
		return this.value;
	}
}
