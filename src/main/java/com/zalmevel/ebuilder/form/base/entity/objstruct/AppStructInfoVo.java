package com.zalmevel.ebuilder.form.base.entity.objstruct;

import lombok.Data;

@Data
public class AppStructInfoVo {

    private Long id;
    private String name;
    private String tag;
}
