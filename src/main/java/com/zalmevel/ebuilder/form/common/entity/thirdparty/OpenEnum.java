package com.zalmevel.ebuilder.form.common.entity.thirdparty;

public enum OpenEnum {
    ;
}
