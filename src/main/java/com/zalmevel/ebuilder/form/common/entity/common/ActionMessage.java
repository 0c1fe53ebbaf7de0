/*
 * Pairs a numeric result code with a localized message. The constructor picks the text from the
 * code through SystemEnv.getHtmlLabelName, passing a label id and default Chinese text. The codes
 * group as 0 for success, -1 for session expiry, 100 to 106 for general failures and 900 to 904
 * for permission denials. setCode and setMessage change each field on its own, so callers that
 * change the code must also set a matching message, as ResultBean does.
 */
package com.zalmevel.ebuilder.form.common.entity.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.i18n.label.SystemEnv;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ActionMessage implements Serializable{

	private static final long serialVersionUID = -3738967019711538699L;

	/**
	 * 903
	 */
	public static final int PR_NO_CREATE = 903;

	/**
	 * 900
	 */
	public static final int PR_NO_READ = 900;

	/**
	 * 901
	 */
	public static final int PR_NO_UPDATE = 901;

	/**
	 * 902
	 */
	public static final int PR_NO_DELETE = 902;

	/**
	 * 904
	 */
	public static final int PR_NO_UNAUTHORIZED = 904;
	
	/**
	 * -1
	 */
	public static final int SESSION_EXPIRED = -1;

	/**
	 * 0
	 */
	public static final int SUCCESS = 0;

	/**
	 * 100
	 */
	public static final int FAILED = 100;

	/**
	 * 103
	 */
	public static final int DELETE_FAILED = 103;

	/**
	 * 104
	 */
	public static final int CREATE_FAILED = 104;

	/**
	 * 105
	 */
	public static final int UPDATE_FAILED = 105;

	/**
	 * 106
	 */
	public static final int QUERY_FAILED = 106;

	/**
	 * 101
	 */
	public static final int WRONG_ARGUMENT = 101;

	/**
	 * 102
	 */
	public static final int OBJECT_DELETED = 102;

	/**
	 * Only the constructor sets code and message together; setCode does not recompute message.
	 */
	private int code;
	private String message;

	/**
	 * Example: new ActionMessage(901) looks up label 212220 with the default text "没有更新权限"; new
	 * ActionMessage(7) matches no case and leaves message null.
	 */
	public ActionMessage(int code) {
		this.code = code;
		switch (code) {
			case SESSION_EXPIRED:
				message = SystemEnv.getHtmlLabelName(212230L, "登录超时，当前会话已失效，请重新登录");
				break;
			case SUCCESS:
				message = SystemEnv.getHtmlLabelName(212224L, "成功");
				break;
			case FAILED:
				message = SystemEnv.getHtmlLabelName(212225L, "请求失败，请稍后再试");
				break;
			case WRONG_ARGUMENT:
				message = SystemEnv.getHtmlLabelName(212222L, "缺少参数或者参数错误");
				break;
			case OBJECT_DELETED:
				message = SystemEnv.getHtmlLabelName(212223L, "你访问的数据服务器不存在");
				break;
			case DELETE_FAILED:
				message = SystemEnv.getHtmlLabelName(212227L, "删除失败，请稍后再试");
				break;
			case CREATE_FAILED:
				message = SystemEnv.getHtmlLabelName(212226L, "创建失败，请稍后再试");
				break;
			case UPDATE_FAILED:
				message = SystemEnv.getHtmlLabelName(212228L, "更新失败，请稍后再试");
				break;
			case QUERY_FAILED:
				message = SystemEnv.getHtmlLabelName(212229L, "查询失败，请稍后再试");
				break;
			case PR_NO_READ:
				message = SystemEnv.getHtmlLabelName(212218L, "没有读取权限");
				break;
			case PR_NO_UPDATE:
				message = SystemEnv.getHtmlLabelName(212220L, "没有更新权限");
				break;
			case PR_NO_DELETE:
				message = SystemEnv.getHtmlLabelName(212219L, "没有删除权限");
				break;
			case PR_NO_CREATE:
				message = SystemEnv.getHtmlLabelName(212221L, "没有创建权限");
				break;
			case PR_NO_UNAUTHORIZED:
				message = SystemEnv.getHtmlLabelName(212231L, "没有使用权限");
				break;
			// Unlisted codes keep a null message, which toString reports as "".
			default:
				break;
		}
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		// Null-safe, so string concatenation or logging never shows the word "null".
		return message == null ? "" : message;
	}
}
