package com.zalmevel.ebuilder.common.module.designer.entity;

import lombok.Data;

@Data
public class ComponentStyleEntity {
    private Long id;
}
