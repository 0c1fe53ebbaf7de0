package com.zalmevel.ebuilder.form.common.remind;

public enum EbuilderRemindTypeEnum {
    ;
}
