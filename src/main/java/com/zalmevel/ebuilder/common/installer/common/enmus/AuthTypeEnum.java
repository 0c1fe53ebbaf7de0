/*
 * Maps each authorization target kind to the key callers pass in, the table that holds it, the
 * column that uniquely identifies a row and the column shown to users. getAuthTypeEnum resolves a
 * key string to a constant. uniqueCheck tells whether a key is one of seven listed kinds or starts
 * with the matrix prefix.
 */
package com.zalmevel.ebuilder.common.installer.common.enmus;

import org.apache.commons.lang3.StringUtils;

public enum AuthTypeEnum {
    /**
     * Arguments run key, table, unique column, display column. Several kinds share a table, such
     * as department for DEPARTMENT, SUBCOMPANY and ORGANIZATION.
     */
    EMPLOYEE("employee", "employee","job_num", "username"),
    DEPARTMENT("department", "department", "code", "name"),
    SUBCOMPANY("subCompany", "department", "code", "name"),
    ROLE("role", "auth_role", "role_code", "role_name"),
    /**
     * Shares the key role with ROLE and is declared after it, so getAuthTypeEnum never returns
     * this constant.
     */
    AUTH_ROLE("role", "auth_role", "role_name", "role_name"),
    POSITION("position", "position", "code", "name"),
    CHANNEL("channel", "channel", "channel_code", "name"),
    EXTERNAL("external", "employee", "job_num", "username"),
    GRADE("grade", "grade", "code", "name"),

    EMPLOYEEMANAGER("employeeManager", "employee_manager", "job_num", "username"),
    ODOCRECEIVEUNIT("odocReceiveUnit", "odoc_receive_unit", "receive_unit_name", "receive_unit_name"),
    ORGANIZATION("organization", "department", "code", "name"),
    MATRIX_EMPLOYEE("matrix_employee", "matrix_info", "name", "name"),
    MATRIX_CONDITION("matrix_condition", "hrm_matrix", "matrix_name", "matrix_name"),
    MATRIX_VALUE_FIELD("matrix_value_field","hrm_matrix_value_config", "config_name", "config_name"),
    MATRIX_SYS_VALUE_FIELD("matrix_sys_value_field","form_field","title","title"),
    MATRIX_CONDITION_FIELD("matrix_condition_field","hrm_matrix_condition_config","config_name","config_name");

    private final String authType;

    private final String uniqueField;

    private final String tableName;

    private final String showName;

    /**
     * Parameter order differs from field order: the second argument is the table name and the
     * third is the unique field.
     */
    AuthTypeEnum(String authType, String tableName, String uniqueField, String showName) {
        this.authType = authType;
        this.tableName = tableName;
        this.uniqueField = uniqueField;
        this.showName = showName;
    }

    public String getAuthType() {
        return authType;
    }

    public String getUniqueField() {
        return uniqueField;
    }

    public String getShowName() {
        return showName;
    }

    public String getTableName() {
        return tableName;
    }

    public static AuthTypeEnum getAuthTypeEnum(String authType) {
        if(StringUtils.equals(authType,ROLE.getAuthType())){
            return ROLE;
        }
        for (AuthTypeEnum authTypeEnum : AuthTypeEnum.values()) {
            if (authTypeEnum.getAuthType().equalsIgnoreCase(authType)) {
                return authTypeEnum;
            }
        }
        // Null and unknown keys reach here, so callers get null rather than an exception.
        return null;
    }

    public static Boolean uniqueCheck(String authType){
        // The seven listed keys match case-insensitively, but the matrix prefix is case-sensitive:
        // matrix_value_field gives TRUE, Matrix_value_field gives FALSE, and null gives FALSE.
        if (StringUtils.equalsAnyIgnoreCase(authType, EMPLOYEE.getAuthType(),
                DEPARTMENT.getAuthType(), SUBCOMPANY.getAuthType(), ORGANIZATION.getAuthType(), CHANNEL.getAuthType(),ROLE.getAuthType(),POSITION.getAuthType()) || StringUtils.startsWith(authType,"matrix")) {
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }
}
