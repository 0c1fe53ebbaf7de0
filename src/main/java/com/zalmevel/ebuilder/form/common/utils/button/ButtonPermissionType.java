package com.zalmevel.ebuilder.form.common.utils.button;

public enum ButtonPermissionType {
    ALL, CHANNEL, DEPARTMENT, EXTERNAL, EXTERNALALL, GRADE, PARTTIME, POST, RESOURCE, Role;
}
