package com.zalmevel.ebuilder.common.module.app.entity;

import lombok.Data;

@Data
public class AppFolderEntity {
    private Long id;

    private String name;

    private Long nameLabelId;

    private String mark;

    private Integer refAppType;
}
