package com.zalmevel.ebuilder.common.module.app.enums;

public enum AppType {
    ;
}
