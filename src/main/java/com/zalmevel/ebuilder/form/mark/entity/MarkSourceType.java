package com.zalmevel.ebuilder.form.mark.entity;

public enum MarkSourceType {
    ;
}
