package com.zalmevel.ebuilder.form.common.entity.permission;

public enum DataPermissionTypeEnum {
    ;
}
