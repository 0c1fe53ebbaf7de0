package com.zalmevel.ebuilder.form.common.utils;

public enum EntryType {
    ;
}
