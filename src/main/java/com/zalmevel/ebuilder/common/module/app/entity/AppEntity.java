package com.zalmevel.ebuilder.common.module.app.entity;

import lombok.Data;

@Data
public class AppEntity {
    private Object id;

    private @javax.validation.constraints.NotBlank(message="\u5e94\u7528\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a") String name;

    private Long nameLabelId;

    private String shortName;

    private String description;

    private @javax.validation.constraints.NotBlank(message="\u5e94\u7528\u56fe\u6807\u4e0d\u80fd\u4e3a\u7a7a") String iconPath;

    private Long folder;

    private Scope scope;

    private String coverType;

    private String coverPath;

    private Long orgId;

    private appType ==[...]ype() appType;

    private Long parentId;
}
