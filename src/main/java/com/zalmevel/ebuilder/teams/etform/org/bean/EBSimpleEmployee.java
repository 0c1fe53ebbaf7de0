/*
 * Holds an employee id as a string with its tenant key, and converts the platform User into this
 * bean and this bean into SimpleEmployee.
 */
package com.zalmevel.ebuilder.teams.etform.org.bean;

import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.io.Serializable;

/**
 * 简单员工对象
 */
public class EBSimpleEmployee implements Serializable{

	private String employeeId;
	private String tenantKey;
	
	
	public EBSimpleEmployee() {
		super();
	}
	
	public EBSimpleEmployee(String employeeId, String tenantKey) {
		super();
		this.employeeId = employeeId;
		this.tenantKey = tenantKey;
	}

	/**
	 * The id goes through StringUtils.toString, so the bean keeps it as a string.
	 */
	public static EBSimpleEmployee convert2EBSimpleEmployee(User user) {
		return new EBSimpleEmployee(StringUtils.toString(user.getEmployeeId()),user.getTenantKey());
	}
	
	public SimpleEmployee convert2SimpleEmployee(){
		return  convert2SimpleEmployee(this);
	}
	
	public static SimpleEmployee convert2SimpleEmployee(EBSimpleEmployee ebSimpleEmployee){
		// Returns null when Util.isEmpty judges the bean empty, so callers must handle a null
		// result.
		if(Util.isEmpty(ebSimpleEmployee)){
			return null;
		}
		// Util.getLongValue turns the stored string back into a Long, which becomes the
		// SimpleEmployee id next to the tenant key.
		Long employeeId = Util.getLongValue(ebSimpleEmployee.getEmployeeId());
		SimpleEmployee simpleEmployee = new SimpleEmployee(ebSimpleEmployee.getTenantKey());
		simpleEmployee.setId(employeeId);
		return simpleEmployee;
	}
	


	public String getEmployeeId() {
		return employeeId;
	}

	public void setEmployeeId(String employeeId) {
		this.employeeId = employeeId;
	}

	public String getTenantKey() {
		return tenantKey;
	}

	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}
	
	
}
