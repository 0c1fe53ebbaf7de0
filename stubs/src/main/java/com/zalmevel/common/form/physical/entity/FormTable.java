// Stand-in for FormTable of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.entity;

import lombok.Data;

@Data
public class FormTable {
    private Object tableType;
    private Object id;
    private String tableName;
    private Object formName;
    private Object form;
}
