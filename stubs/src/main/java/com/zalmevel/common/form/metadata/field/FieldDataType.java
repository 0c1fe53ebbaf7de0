// Stand-in for FieldDataType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.field;

public class FieldDataType {
    public static final String department = "department";
    public static final String employee = "employee";
}
