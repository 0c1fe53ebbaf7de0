package com.zalmevel.ebuilder.form.data.controller.vo;

import lombok.Data;

@Data
public class AssociationUpdateOrderDTO {
    private Long dataId;
}
