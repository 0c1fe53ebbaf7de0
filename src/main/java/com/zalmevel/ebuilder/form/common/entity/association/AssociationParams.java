package com.zalmevel.ebuilder.form.common.entity.association;

import lombok.Data;

@Data
public class AssociationParams {
    private String nameType;

    private String name;

    private String valueType;

    private String value;

    private Long associationId;
}
