package com.zalmevel.ebuilder.common.module.designer.vo;

import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;

import lombok.Data;

@Data
public class MasterComponentVO {
    private String name;

    private Long nameLabelId;

    private Long category;

    private String fileId;

    private String configPC;

    private String configMobile;

    private BelongModule module;

    private LayoutType layoutType;

    private String description;

    private Object id;

    private String thumbnail;

    private String icon;
}
