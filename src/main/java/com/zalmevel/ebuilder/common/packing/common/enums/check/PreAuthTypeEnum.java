package com.zalmevel.ebuilder.common.packing.common.enums.check;

public enum PreAuthTypeEnum {
    ;
}
