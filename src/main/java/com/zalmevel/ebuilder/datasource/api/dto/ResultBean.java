/*
 * Wraps a response payload together with a status constant that supplies a numeric code and a
 * localized message. Jackson omits data when it is null and writes the status as an object holding
 * its code and message.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.i18n.label.SystemEnv;

/**
 * 返回实体类
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ResultBean {

	private Object data;

	/**
	 * Defaults to SUCCESS, so both the data constructor and the no-argument constructor report
	 * success; only the ActionMessage constructor or setActionMsg changes it.
	 */
	private ActionMessage actionMsg = ActionMessage.SUCCESS;

    public ResultBean(Object data) {
        this.data = data;
    }
    /**
     * data stays null here, so the JSON carries only actionMsg.
     */
    public ResultBean(ActionMessage actionMsg) {
		this.actionMsg = actionMsg;
    }



	public Object getData() {
		return data;
	}

	public ActionMessage getActionMsg() {
		return actionMsg;
	}

	public void setData(final Object data) {
		this.data = data;
	}

	public void setActionMsg(final ActionMessage actionMsg) {
		this.actionMsg = actionMsg;
	}

	public ResultBean() {
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonFormat(shape = JsonFormat.Shape.OBJECT)
	public static enum ActionMessage {
		/* 成功 */
		SUCCESS(0, SystemEnv.getHtmlLabelName(14257L,"成功")),
		/**
		 * 请求失败，请稍后再试
		 */
		FAILED(100, SystemEnv.getHtmlLabelName(34998L,"请求失败，请稍后再试")),
		/**
		 * 请求失败，提示信息自定义
		 */
		FAILED_CUSTOM(100, ""),
		/**
		 * 数据集不存在，请稍后再试
		 */
		DATASET_NOT_EXISTS(503,SystemEnv.getHtmlLabelName(192506L,"数据集不存在，请稍后再试")),
		/**
		 * 数据集名称已存在
		 */
		DATASET_NAME_EXISTS(501,SystemEnv.getHtmlLabelName(192523L,"数据集名称已存在")),

		/**
		 * 数据集分组已存在
		 */
		DATASET_GROUP_NAME_EXISTS(502,SystemEnv.getHtmlLabelName(192505L,"数据集分组已存在")),


		/**
		 * 数据集分组不存在
		 */
		DATASET_GROUP_NOT_EXISTS(504,SystemEnv.getHtmlLabelName(192524L,"数据集分组不存在")),
		/**
		 * 权限不足
		 */
		NO_PERMISSION(403,SystemEnv.getHtmlLabelName(192502L,"无权限处理")),
		/**
		 * 创建失败
		 */
		CREATE_FAILD(505,SystemEnv.getHtmlLabelName(32912L,"创建失败")),
		/**
		 * 名称重复
		 */
		SAME_NAME(506,SystemEnv.getHtmlLabelName(35501L,"名称重复")),
		/**
		 * sql语句执行错误
		 */
		SQL_ERROR(503,SystemEnv.getHtmlLabelName(192525L,"sql语句执行错误")),
		/**
		 * sql视图会话失效，请刷新页面后重试
		 */
		SESSION_LOSE(503,SystemEnv.getHtmlLabelName(192510L,"sql视图会话失效，请刷新页面后重试"));

		/**
		 * 编码
		 * @mock
		 */
		private int code;

		/**
		 * 提示信息
		 * @mock
		 */
		private String message;

		/**
		 * Each constant is one shared instance, so setMessage changes the text for every later
		 * response that uses that constant. For example, FAILED_CUSTOM starts empty and then holds
		 * whatever text was last set.
		 */
		public void setMessage(String message) {
			this.message = message;
		}

		public int getCode() {
			return this.code;
		}

		public String getMessage() {
			return this.message;
		}

		private ActionMessage(final int code, final String message) {
			this.code = code;
			this.message = message;
		}
	}

}
