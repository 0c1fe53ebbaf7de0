package com.zalmevel.ebuilder.form.base.entity.obj;

import lombok.Data;

@Data
public class JoinFieldsVo {

    private String field1;
    private String field2;
    private Long id;
}
