package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class StyleCategoryEntity {
    private Long id;

    private String compKey;

    private String compPackage;
}
