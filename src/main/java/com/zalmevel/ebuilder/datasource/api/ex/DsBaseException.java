/*
 * Exception type that carries an optional message and always reports code 50.
 */
package com.zalmevel.ebuilder.datasource.api.ex;

public class DsBaseException extends DSException {

	public DsBaseException() {
	}

	public DsBaseException(final String msg) {
		super.setMsg(msg);
	}

	@Override
	public Integer getCode() { return 50; }
}
