package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class StyleCategoryEntity {
    private Object id;

    private Object compKey;

    private String compPackage;
}
