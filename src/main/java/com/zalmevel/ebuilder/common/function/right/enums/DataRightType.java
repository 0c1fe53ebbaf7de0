package com.zalmevel.ebuilder.common.function.right.enums;

public enum DataRightType {
    DISABLE_VIEW, VIEW;
}
