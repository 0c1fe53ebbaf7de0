package com.zalmevel.ebuilder.common.enums;

public enum MultilingualType {
    COMPONENT_MASTER;
}
