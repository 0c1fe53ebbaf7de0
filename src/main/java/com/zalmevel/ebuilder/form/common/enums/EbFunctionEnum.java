package com.zalmevel.ebuilder.form.common.enums;

public enum EbFunctionEnum {
    ;
}
