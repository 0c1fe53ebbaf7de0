package com.zalmevel.ebuilder.common.installer.conflict.bean;

import lombok.Data;

@Data
public class ConflictFieldShowConfig {
    private String type;

    private CharSequence separator;

    private Object cusEnumList;

    private CharSequence tableInfo;

    private ConflictFieldSimpleJsonRule simpleJsonRule;
}
