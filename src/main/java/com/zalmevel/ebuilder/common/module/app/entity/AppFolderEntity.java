package com.zalmevel.ebuilder.common.module.app.entity;

import lombok.Data;

@Data
public class AppFolderEntity {
    private Object id;

    private @javax.validation.constraints.NotBlank(message="\u6587\u4ef6\u5939\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a") String name;

    private Long nameLabelId;

    private @javax.validation.constraints.NotBlank(message="\u6587\u4ef6\u5939\u6807\u8bb0\u4e0d\u80fd\u4e3a\u7a7a") String mark;

    private this.appTy[...]ype() refAppType;
}
