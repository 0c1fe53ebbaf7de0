package com.zalmevel.ebuilder.common.function.right.enums;

public enum DataTargetType {
    DEPT, EXTERNAL, GROUP, POSITION, ROLE, SUBCOMPANY, USER;
}
