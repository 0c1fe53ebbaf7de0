package com.zalmevel.ebuilder.form.common.entity.list.enums;

public enum ListGroupSetModuleTypeEnum {
    ;
}
