package com.zalmevel.ebuilder.common.installer.conflict.bean;

import lombok.Data;

@Data
public class ConflictFieldShowConfig {
    private String type;

    private Object separator;

    private Object cusEnumList;

    private Object tableInfo;

    private ConflictFieldSimpleJsonRule simpleJsonRule;
}
