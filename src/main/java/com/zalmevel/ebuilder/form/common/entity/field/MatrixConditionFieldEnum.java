package com.zalmevel.ebuilder.form.common.entity.field;

public enum MatrixConditionFieldEnum {
    ;
}
