/*
 * Employee record for API responses. It extends EbuilderSimpleEmployee, setting id and name
 * through the superclass setters, and adds tenant, department, IM, avatar, contact and admin data.
 * It can be built field by field, from a query row map keyed by column names, or from just an id
 * or an id and a name. Null fields are left out of the JSON, and Long ids are written as strings
 * so JavaScript clients keep large values exact.
 */
package com.zalmevel.ebuilder.form.common.entity.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.form.component.editable.Department;
import com.zalmevel.ebuilder.teams.etform.org.bean.EbuilderSimpleEmployee;
import com.zalmevel.teams.api.tenant.TenantModule;
import com.zalmevel.teams.core.orm.mybatis.MybatisType;
import com.zalmevel.teams.domain.user.Avatar;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApiEmployee extends EbuilderSimpleEmployee implements Serializable, MybatisType{

	private static final long serialVersionUID = -6810503868298456711L;
	/**
	 * 租户key
	 */
	private String tenantKey;
	/**
	 * 主部门
	 */
	private Long departmentId;
	/**
	 * 所在部门
	 */
	private Department department;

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
	 * 头像
	 */
	private Avatar avatar;
	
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
	 * A primitive that defaults to false and is never null, so NON_NULL never drops it from the
	 * JSON.
	 */
	private boolean admin; //是否管理员
	
	private Long userId;
	
	/**
	 * Set only by the all-args constructor or setPayModules; the map constructor leaves it null.
	 */
	private List<TenantModule> payModules;
	
	/**
	 * Separate from the inherited name; no constructor fills it, only setUsername does, even
	 * though the map constructor reads the "USERNAME" column into name.
	 */
	private String username;

	public ApiEmployee() {
	}
	
	/**
	 * Sets every field except userId and username, which stay null.
	 */
	public ApiEmployee(Long id, String tenantKey, String name, Long departmentId, Department department, Long imUid,
                       Long imCid, Long topDepartmentId, String topDepartmentName, Avatar avatar, String status,
                       String jobNum, String pinyin, String email, String mobile, String messagerurl,
                       boolean admin, List<TenantModule> payModules) {
		super.setId(id);
		this.tenantKey = tenantKey;
		super.setName(name);
		this.departmentId = departmentId;
		this.department = department;
		this.imUid = imUid;
		this.imCid = imCid;
		this.topDepartmentId = topDepartmentId;
		this.topDepartmentName = topDepartmentName;
		this.avatar = avatar;
		this.status = status;
		this.jobNum = jobNum;
		this.pinyin = pinyin;
		this.email = email;
		this.mobile = mobile;
		this.messagerurl = messagerurl;
		this.admin = admin;
		this.payModules = payModules;
	}
	
	/**
	 * Builds the employee from a row map. Most keys are uppercase column names, but "messagerurl",
	 * "topDepartmentId" and "topDepartmentName" must match that exact case. Missing keys give
	 * null. The casts are unchecked, so a value of another type, such as an Integer under "ID",
	 * throws ClassCastException. The department object, admin, payModules, userId and username are
	 * not set here.
	 */
	public ApiEmployee(Map<String, Object> e) {
		super.setId((Long) e.get("ID"));
		super.setName((String) e.get("USERNAME"));
		this.tenantKey = (String) e.get("TENANT_KEY");
		this.departmentId = (Long) e.get("DEPARTMENT");
		// An Avatar is always created, even when "AVATAR" is absent, so after this constructor
		// avatar is never null and only its id may be.
		Avatar avatar = new Avatar();
		avatar.setId((Long) e.get("AVATAR"));
		this.avatar = avatar;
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
	
	public ApiEmployee(Long id) {
		super.setId(id);
	}
	
	public ApiEmployee(Long id, String name) {
		super.setId(id);
		super.setName(name);
	}

	public List<TenantModule> getPayModules() {
		return payModules;
	}

	public void setPayModules(List<TenantModule> payModules) {
		this.payModules = payModules;
	}

	public String getTenantKey() {
		return tenantKey;
	}

	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}

	/**
	 * Written as a string to keep large ids exact in JavaScript clients.
	 */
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

	/**
	 * departmentId and the department object are set independently; neither setter updates the
	 * other.
	 */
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

	public Avatar getAvatar() {
		return avatar;
	}

	public void setAvatar(Avatar avatar) {
		this.avatar = avatar;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	
	public Department getDepartment() {
		return department;
	}

	public void setDepartment(Department department) {
		this.department = department;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	/**
	 * Jackson also recognizes the get prefix on a boolean getter, so this is written as the
	 * property "admin".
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

	/**
	 * userId is null unless setUserId is called, because no constructor sets it.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
