package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.app.enums.Scope;

import lombok.Data;

@Data
public class AppEntity extends BaseEntity {
    private String name;

    private Long nameLabelId;

    private String shortName;

    private String description;

    private String iconPath;

    private Long folder;

    private Scope scope;

    private String coverType;

    private String coverPath;

    private Long orgId;

    private Integer appType;

    private Long parentId;
}
