package com.zalmevel.ebuilder.common.module.app.entity;

import lombok.Data;

import java.util.*;

@Data
public class AppMenuEntity {
    private Object id;

    private @javax.validation.constraints.NotBlank(message="\u83dc\u5355\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a") String name;

    private @javax.validation.constraints.NotBlank(message="\u94fe\u63a5\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a") String pageId;

    private @javax.validation.constraints.NotNull(message="\u94fe\u63a5\u7c7b\u578b\u4e0d\u80fd\u4e3a\u7a7a") PageType pageType;

    private @javax.validation.constraints.NotBlank(message="\u6253\u5f00\u65b9\u5f0f\u4e0d\u80fd\u4e3a\u7a7a") String openMode;

    private Long pid;

    private String pageParam;

    private List<DataRightVO> rights;
}
