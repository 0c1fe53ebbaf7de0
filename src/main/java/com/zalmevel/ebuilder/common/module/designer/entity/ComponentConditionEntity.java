package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ComponentConditionEntity {
    private String conditionValue;
}
