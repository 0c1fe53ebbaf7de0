package com.zalmevel.ebuilder.form.common.entity.list.enums;

public enum FilterConditionTypeEnum {
    between, include, isNotNull, isNull, notInclude;
}
