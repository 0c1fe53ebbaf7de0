/*
 * Standalone employee entity with the same id, tenant, department, IM, status and contact fields
 * as ApiEmployee but without avatar, department object, pay modules or username, and it holds id
 * and name itself. tenantKey starts as a fixed default string and userId starts at 110; the
 * constructors that take only an id or an id and a name keep both defaults. Null fields are left
 * out of the JSON and Long ids are written as strings.
 */
package com.zalmevel.ebuilder.form.common.entity.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class Employee implements Serializable{

	private static final long serialVersionUID = -6810503868298456711L;
	
	/**
	 * Serialized as a string through the annotated getter.
	 */
	private Long id;
	/**
	 * 姓名
	 */
	private String name;
	/**
	 * 租户key
	 */
	private String tenantKey = "tenant-key-placeholder";
	/**
	 * 主部门
	 */
	private Long departmentId;
	/**
	 * im绑定系统用户id
	 */
	private Long imUid;
	
	/**
	 * im绑定系统请求id
	 */
	private Long imCid;
	
	
	/**
	 * 主部门所在一级部门id
	 */
	private Long topDepartmentId;
	
	/**
	 * 主部门所在一级部门名称
	 */
	private String topDepartmentName;
	
	/**
	 * 员工状态
	 */
	private String status;
	
	/**
	 * 工号
	 */
	private String jobNum;
	/**
	 * 姓名拼音
	 */
	private String pinyin;
	/**
	 * 电子邮箱
	 */	
	private String email;
	
	/**
	 * 手机号
	 */	
	private String mobile;
	/**
	 * 主页
	 */	
	private String messagerurl;
	
	/**
	 * A primitive that defaults to false, so it is always present in the JSON.
	 */
	private boolean admin; //是否管理员
	
	/**
	 * Kept by every constructor, because none of them assigns userId; only setUserId changes it.
	 */
	private Long userId = 110L;

	public Employee() {
	}
	
	/**
	 * Replaces the default tenantKey with the argument, even when that argument is null, but
	 * leaves userId at 110.
	 */
	public Employee(Long id, String tenantKey, String name, Long departmentId,
			Long imUid, Long imCid, Long topDepartmentId, String topDepartmentName, 
			String status, String jobNum, String pinyin, String email, String mobile, String messagerurl,
			boolean admin) {
		this.setId(id);
		this.tenantKey = tenantKey;
		this.setName(name);
		this.departmentId = departmentId;
		this.imUid = imUid;
		this.imCid = imCid;
		this.topDepartmentId = topDepartmentId;
		this.topDepartmentName = topDepartmentName;
		this.status = status;
		this.jobNum = jobNum;
		this.pinyin = pinyin;
		this.email = email;
		this.mobile = mobile;
		this.messagerurl = messagerurl;
		this.admin = admin;
	}
	
	/**
	 * Reads a row map with the same keys as ApiEmployee's map constructor. A missing "TENANT_KEY"
	 * sets tenantKey to null and replaces its default, while userId stays 110. The casts are
	 * unchecked, so a value of the wrong type throws ClassCastException.
	 */
	public Employee(Map<String, Object> e) {
		this.setId((Long) e.get("ID"));
		this.setName((String) e.get("USERNAME"));
		this.tenantKey = (String) e.get("TENANT_KEY");
		this.departmentId = (Long) e.get("DEPARTMENT");
		this.status = (String) e.get("STATUS");
		this.email = (String)e.get("EMAIL");
		this.mobile = (String)e.get("MOBILE");
		this.messagerurl = (String)e.get("messagerurl");
		this.pinyin = (String)e.get("PINYIN");
		this.jobNum = (String)e.get("JOB_NUM");
		this.imUid = (Long)e.get("IM_UID");
		this.imCid = (Long)e.get("IM_CID");
		this.topDepartmentId = (Long)e.get("topDepartmentId");
		this.topDepartmentName = (String)e.get("topDepartmentName");
	}
	
	/**
	 * Keeps the default tenantKey and userId values.
	 */
	public Employee(Long id) {
		this.setId(id);
	}
	
	/**
	 * Keeps the default tenantKey and userId values.
	 */
	public Employee(Long id, String name) {
		this.setId(id);
		this.setName(name);
	}

	public String getTenantKey() {
		return tenantKey;
	}

	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}

	@JsonSerialize(using = ToStringSerializer.class)
	public Long getTopDepartmentId() {
		return topDepartmentId;
	}

	public void setTopDepartmentId(Long topDepartmentId) {
		this.topDepartmentId = topDepartmentId;
	}

	public String getTopDepartmentName() {
		return topDepartmentName;
	}

	public void setTopDepartmentName(String topDepartmentName) {
		this.topDepartmentName = topDepartmentName;
	}

	@JsonSerialize(using = ToStringSerializer.class)
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@JsonSerialize(using = ToStringSerializer.class)
	public Long getDepartmentId() {
		return departmentId;
	}
	
	public String getJobNum() {
		return jobNum;
	}
	
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getImUid() {
		return imUid;
	}

	public void setImUid(Long imUid) {
		this.imUid = imUid;
	}
	
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getImCid() {
		return imCid;
	}

	public void setImCid(Long imCid) {
		this.imCid = imCid;
	}

	public void setJobNum(String jobNum) {
		this.jobNum = jobNum;
	}

	public void setDepartmentId(Long departmentId) {
		this.departmentId = departmentId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * Jackson recognizes this get-prefixed boolean getter as the property "admin".
	 */
	public boolean getAdmin() {
		return admin;
	}

	public void setAdmin(boolean admin) {
		this.admin = admin;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMessagerurl() {
		return messagerurl;
	}

	public void setMessagerurl(String messagerurl) {
		this.messagerurl = messagerurl;
	}

	@JsonSerialize(using = ToStringSerializer.class)
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}
}
