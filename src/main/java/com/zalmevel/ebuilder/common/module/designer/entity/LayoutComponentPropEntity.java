package com.zalmevel.ebuilder.common.module.designer.entity;

import java.sql.Timestamp;

import lombok.Data;

@Data
public class LayoutComponentPropEntity {
    private Object propKey;

    private String compId;

    private Object propValue;

    private Long creator;

    private Timestamp createTime;

    private String tenantKey;

    private Integer deleteType;
}
