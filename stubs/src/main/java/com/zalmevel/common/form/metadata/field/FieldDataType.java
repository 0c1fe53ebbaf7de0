// Stand-in for FieldDataType of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.field;

public enum FieldDataType {
    employee, department, subcompany, text, number, date, select
}
