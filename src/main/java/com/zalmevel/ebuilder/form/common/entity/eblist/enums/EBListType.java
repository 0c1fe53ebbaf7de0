package com.zalmevel.ebuilder.form.common.entity.eblist.enums;

public enum EBListType {
    ;
}
