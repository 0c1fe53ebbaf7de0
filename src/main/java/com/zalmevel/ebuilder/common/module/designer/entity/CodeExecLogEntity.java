package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class CodeExecLogEntity {
    private String classPath;

    private Long creator;

    private Integer deleteType;

    private String tenantKey;

    private Integer execStatus;

    private Long id;
}
