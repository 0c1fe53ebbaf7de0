package com.zalmevel.ebuilder.common.installer.handle.enums;

public enum EbInstallerHandleServiceEnum {
    ;
}
