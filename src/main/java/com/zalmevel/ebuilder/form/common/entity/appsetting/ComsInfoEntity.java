/*
 * Serializable record of a component configured for an app and an object. It holds names, a type,
 * a settings string, two extension strings and a note. It also carries its own audit columns (id,
 * creator, operatorid, tenantKey, createTime, updateTime, deleteType) instead of inheriting from
 * BaseEntity. Jackson leaves out null fields, tolerates unknown input and writes every Long ID as
 * a string. Getters and setters read and write the fields directly, with no validation.
 */
package com.zalmevel.ebuilder.form.common.entity.appsetting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Date;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ComsInfoEntity implements Serializable{


	/**
	 * Fixed stream version for Java serialization. Keep it unchanged when adding compatible fields
	 * so that previously serialized instances still deserialize.
	 */
	private static final long serialVersionUID = 1665283850852L;

	@JsonSerialize(using= ToStringSerializer.class)
	private Long appId;
	private String comsExtend1;
	private String comsExtend2;
	private String comsName;
	/**
	 * Kept as an opaque string; this class never parses it.
	 */
	private String comsSetting;
	private String comsType;
	private Date createTime;
	private String comsNote;
	@JsonSerialize(using= ToStringSerializer.class)
	private Long creator;
	/**
	 * Boxed Integer; it stays null until set and is then left out of the JSON.
	 */
	private Integer deleteType;
	@JsonSerialize(using= ToStringSerializer.class)
	private Long id;
	@JsonSerialize(using= ToStringSerializer.class)
	private Long objId;
	@JsonSerialize(using= ToStringSerializer.class)
	private Long operatorid;
	private String tenantKey;
	private Date updateTime;

	/**
	 * Static, so Jackson does not treat it as a bean property and it does not appear in the JSON.
	 */
	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Long getAppId() {
		return appId;
	}

	public void setAppId(Long appId) {
		this.appId = appId;
	}

	public String getComsExtend1() {
		return this.comsExtend1;
	}

	public void setComsExtend1(String comsExtend1) {
		this.comsExtend1 = comsExtend1;
	}

	public String getComsExtend2() {
		return this.comsExtend2;
	}

	public void setComsExtend2(String comsExtend2) {
		this.comsExtend2 = comsExtend2;
	}

	public String getComsName() {
		return this.comsName;
	}

	public void setComsName(String comsName) {
		this.comsName = comsName;
	}

	public String getComsSetting() {
		return this.comsSetting;
	}

	public void setComsSetting(String comsSetting) {
		this.comsSetting = comsSetting;
	}

	public String getComsType() {
		return this.comsType;
	}

	public void setComsType(String comsType) {
		this.comsType = comsType;
	}

	/**
	 * getCreateTime and getUpdateTime return the stored Date itself, so changing the returned
	 * object changes this entity.
	 */
	public Date getCreateTime() {
		return this.createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getComsNote() {
		return this.comsNote;
	}

	public void setComsNote(String comsNote) {
		this.comsNote = comsNote;
	}

	public Long getCreator() {
		return this.creator;
	}

	public void setCreator(Long creator) {
		this.creator = creator;
	}

	public Integer getDeleteType() {
		return this.deleteType;
	}

	public void setDeleteType(Integer deleteType) {
		this.deleteType = deleteType;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getObjId() {
		return this.objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Long getOperatorid() {
		return this.operatorid;
	}

	public void setOperatorid(Long operatorid) {
		this.operatorid = operatorid;
	}

	public String getTenantKey() {
		return this.tenantKey;
	}

	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}

	public Date getUpdateTime() {
		return this.updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
