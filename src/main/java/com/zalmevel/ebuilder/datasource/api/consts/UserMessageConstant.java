/*
 * Three camelCase key strings for a user's employee id, tenant key and one further user id.
 */
package com.zalmevel.ebuilder.datasource.api.consts;

public class UserMessageConstant {
    /**
     * employeeId
     */
    public static final String EMPLOYEEID = "employeeId";

    /**
     * eteamsId
     */
    public static final String ETEAMSID = "eteamsId";

    /**
     * tenantKey
     */
    public static final String TENANTKEY = "tenantKey";

}
