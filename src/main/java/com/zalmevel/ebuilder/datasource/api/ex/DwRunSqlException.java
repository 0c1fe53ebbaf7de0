/*
 * Exception reporting code 53 that also keeps the SQL text given to its constructor or
 * setErrorSql, readable again through getErrorSql.
 */
package com.zalmevel.ebuilder.datasource.api.ex;

/**
 * DW执行SQL错误
 *
 * 
 */
public class DwRunSqlException extends DSException {

	String errorSql;

	public DwRunSqlException(){}

	public DwRunSqlException(final String msg, String errorSql){
		this.setErrorSql(errorSql);
		super.setMsg(msg);
	}

	public String getErrorSql() {
		return errorSql;
	}

	public void setErrorSql(String errorSql) {
		this.errorSql = errorSql;
	}

	@Override
	public Integer getCode() {
		return 53;
	}
}
