package com.zalmevel.ebuilder.form.client.entity.customjavacode.enums;

public enum ObjActionTypeEnum {
    ;
}
