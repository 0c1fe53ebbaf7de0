package com.zalmevel.ebuilder.form.common.entity.esb.enums;

public enum ApplicationTypeEnum {
    ;
}
