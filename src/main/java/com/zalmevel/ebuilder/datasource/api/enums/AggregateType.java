/*
 * Names five aggregate functions; each stores an upper-case string equal to its constant name,
 * which value() returns.
 */
package com.zalmevel.ebuilder.datasource.api.enums;

public enum AggregateType{

	SUM("SUM"),
	MIN("MIN"),
	AVG("AVG"),
	MAX("MAX"),
	COUNT("COUNT");

	private String value;

	AggregateType(String value) {
		this.value = value;
	}

	public String value() {
		return this.value;
	}
}
