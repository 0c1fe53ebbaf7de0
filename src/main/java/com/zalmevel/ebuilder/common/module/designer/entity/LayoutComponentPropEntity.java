package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class LayoutComponentPropEntity {
    private Object propKey;

    private Object compId;

    private Object propValue;

    private Long creator;

    private Timestamp createTime;

    private String tenantKey;

    private Integer deleteType;
}
