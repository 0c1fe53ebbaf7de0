package com.zalmevel.ebuilder.form.common.entity.impexp;

public enum DataOperateType {
    ;
}
