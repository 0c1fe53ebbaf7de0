package com.zalmevel.ebuilder.form.base.entity.field;

import lombok.Data;

@Data
public class SimpleFieldVo {

    private Long id;
}
