/*
 * Exception reporting code 52 from getCode; the String constructor passes its message to setMsg.
 */
package com.zalmevel.ebuilder.datasource.api.ex;

/**
 * 远程调用serviceapi的异常
 *
 * 
 */
public class DsSapiException extends DSException {

	public DsSapiException(){}

	public DsSapiException(final String msg){
		super.setMsg(msg);
	}

	@Override
	public Integer getCode() {
		return 52;
	}
}
