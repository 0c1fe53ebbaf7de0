package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.ebuilder.common.module.app.enums.AppType;
import lombok.Data;

@Data
public class AppFolderEntity {
    private Object id;

    private String name;

    private Long nameLabelId;

    private String mark;

    private AppType refAppType;
}
