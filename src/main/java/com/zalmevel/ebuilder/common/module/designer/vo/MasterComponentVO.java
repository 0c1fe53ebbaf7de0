package com.zalmevel.ebuilder.common.module.designer.vo;

import lombok.Data;

@Data
public class MasterComponentVO {
    private String name;

    private Long nameLabelId;

    private Object category;

    private Object fileId;

    private Object configPC;

    private Object configMobile;

    private Object module;

    private Object layoutType;

    private Object description;

    private Object id;

    private Object thumbnail;

    private String icon;
}
