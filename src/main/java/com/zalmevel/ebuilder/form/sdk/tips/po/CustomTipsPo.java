/*
 * Describes the persisted form of a custom tip in table ebdf_custom_tips, on top of the common
 * BaseEntity fields. A tip is tied to a target id, carries an on/off flag and a type, and stores
 * SQL text, an action string or a custom API string. It also records the data source id used to
 * run the SQL. sqlKey lives only in memory.
 */
package com.zalmevel.ebuilder.form.sdk.tips.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.common.entity.tips.enums.CustomTipsTypeEnum;

/**
 * With NON_NULL, null fields are left out of JSON output. Long ids use ToStringSerializer, so they
 * appear as strings and keep their full precision in JavaScript clients.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@TableName(value = "ebdf_custom_tips",autoResultMap = true)
public class CustomTipsPo extends BaseEntity {

    /**
     * 关联按钮或action的id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long targetId;
    
    /**
     * 提示按钮是否开启
     */
    private boolean tipsEnable;
    
    /**
     * 提示类型
     */
    private CustomTipsTypeEnum tipsType;

    /**
     * 提示sql
     */
    private String tipsSql;

    /**
     * This field stores the tip's action as plain text, with no JSON or table mapping of its own.
     */
    private String tipsAction;

    /**
     * 自定义接口
     */
    private String tipsCustomApi;

    /**
     * 执行sql的数据源
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long databaseTarget;

    /**
     * sqlkey临时参数,不做持久化
     */
    @TableField(exist = false)
    private String sqlKey;

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	/**
	 * The field is a primitive boolean that defaults to false, so unlike the nullable fields it is
	 * always written to JSON.
	 */
	public boolean isTipsEnable() {
		return tipsEnable;
	}

	public void setTipsEnable(boolean tipsEnable) {
		this.tipsEnable = tipsEnable;
	}

	public CustomTipsTypeEnum getTipsType() {
		return tipsType;
	}

	public void setTipsType(CustomTipsTypeEnum tipsType) {
		this.tipsType = tipsType;
	}

	public String getTipsSql() {
		return tipsSql;
	}

	public void setTipsSql(String tipsSql) {
		this.tipsSql = tipsSql;
	}

	public String getTipsAction() {
		return tipsAction;
	}

	public void setTipsAction(String tipsAction) {
		this.tipsAction = tipsAction;
	}

	/**
	 * Because of exist = false, MyBatis-Plus leaves this out of inserts, updates and selects, so
	 * any value set here is lost once the object is reloaded.
	 */
	public String getSqlKey() {
		return sqlKey;
	}

	public void setSqlKey(String sqlKey) {
		this.sqlKey = sqlKey;
	}

	/**
	 * This id is written to JSON as a string, like targetId.
	 */
	public Long getDatabaseTarget() {
		return databaseTarget;
	}

	public void setDatabaseTarget(Long databaseTarget) {
		this.databaseTarget = databaseTarget;
	}

	public String getTipsCustomApi() {
		return tipsCustomApi;
	}

	public void setTipsCustomApi(String tipsCustomApi) {
		this.tipsCustomApi = tipsCustomApi;
	}

}
