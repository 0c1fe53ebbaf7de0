package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums;

public enum LayoutTypeEnum {
    ;
}
