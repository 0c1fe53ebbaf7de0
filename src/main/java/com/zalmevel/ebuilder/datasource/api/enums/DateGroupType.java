/*
 * Lists the date granularities day, month and year; value() returns each one's lower-case string.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum DateGroupType {

	DAY("day"),
	MONTH("month"),
	YEAR("year");

	private String value;

	DateGroupType(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}

}
