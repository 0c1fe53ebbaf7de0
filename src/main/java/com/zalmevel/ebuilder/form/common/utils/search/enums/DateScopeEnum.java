package com.zalmevel.ebuilder.form.common.utils.search.enums;

public enum DateScopeEnum {
    ;
}
