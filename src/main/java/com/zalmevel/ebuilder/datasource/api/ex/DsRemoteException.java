/*
 * Exception whose getCode always returns 51; the String constructor hands its message to setMsg.
 */
package com.zalmevel.ebuilder.datasource.api.ex;

/**
 * 远程调用httprequest的异常
 *
 * 
 */
public class DsRemoteException extends DSException {

	public DsRemoteException(){}

	public DsRemoteException(final String msg){
		super.setMsg(msg);
	}

	@Override
	public Integer getCode() {
		return 51;
	}
}
