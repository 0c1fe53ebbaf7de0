/*
 * Wraps response data together with an ActionMessage that starts as SUCCESS. setCodeAndMessage
 * rewrites that message in place from an exception: an AppException supplies its own code and any
 * other exception becomes FAILED. The text then comes from a localized table, falls back to the
 * exception message for codes without an entry, and is finally replaced by an AppException's own
 * non-blank message. There is no setter for actionMsg, so the instance is only changed in place.
 */
package com.zalmevel.ebuilder.form.common.entity.common;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.common.exception.AppException;

import java.io.Serializable;

public class ResultBean implements Serializable{
	
	private Object data;
	
	private ActionMessage actionMsg = new ActionMessage(ActionMessage.SUCCESS);
	
	public Object getData() {
		return data;
	}
	public void setData(Object data) {
		this.data = data;
	}
	
	public ActionMessage getActionMsg() {
		return actionMsg;
	}
	
	/**
	 * Examples: an AppException with code 904 and a blank message gets label 212242 ("应用已被禁用"),
	 * not the 212231 text ActionMessage uses for 904. new RuntimeException("x") gets code 100 and
	 * the FAILED text, and "x" is ignored because it is not an AppException. A null argument also
	 * gives FAILED, without an exception, because instanceof is false for null.
	 */
	public void setCodeAndMessage(Exception exception){
		int code = ActionMessage.FAILED;
		if (exception instanceof AppException){
			code = ((AppException)exception).getCode();
		}
		actionMsg.setCode(code);
		String message = null;
		switch (code) {
		case ActionMessage.SESSION_EXPIRED:
			message = SystemEnv.getHtmlLabelName(212230L,"登录超时，当前会话已失效，请重新登录");
			break;
		case ActionMessage.SUCCESS:
			message = SystemEnv.getHtmlLabelName(212224L,"成功");
			break;
		case ActionMessage.FAILED:
			message = SystemEnv.getHtmlLabelName(212225L,"请求失败，请稍后再试");
			break;
		case ActionMessage.WRONG_ARGUMENT:
			message = SystemEnv.getHtmlLabelName(212222L,"缺少参数或者参数错误");
			break;
		case ActionMessage.OBJECT_DELETED:
			message = SystemEnv.getHtmlLabelName(212223L,"你访问的数据服务器不存在");
			break;
		case ActionMessage.PR_NO_READ:
			message = SystemEnv.getHtmlLabelName(212218L,"没有读取权限");
			break;
		case ActionMessage.PR_NO_UPDATE:
			message = SystemEnv.getHtmlLabelName(212220L,"没有更新权限");
			break;
		case ActionMessage.PR_NO_DELETE:
			message = SystemEnv.getHtmlLabelName(212219L,"没有删除权限");
			break;
		case ActionMessage.PR_NO_CREATE:
			message = SystemEnv.getHtmlLabelName(212221L,"没有创建权限");
			break;
		case ActionMessage.PR_NO_UNAUTHORIZED:
			message = SystemEnv.getHtmlLabelName(212242L,"应用已被禁用");
			break;
		// Codes 103 to 106 and other codes without an entry use the exception's own message, which
		// may be null.
		default:
			message = exception.getMessage();
			break;
		}
		
		String tempMessage = null;  //对于AppException类型的异常,如果message已经设置则覆盖默认的部分
		if (exception instanceof AppException){
			tempMessage = exception.getMessage();
		}
		// A whitespace-only AppException message does not override the table text; a non-blank one
		// is stored trimmed.
		if (tempMessage != null && !tempMessage.trim().isEmpty()) message = tempMessage.trim();
		actionMsg.setMessage(message);
	}
	
	
}
