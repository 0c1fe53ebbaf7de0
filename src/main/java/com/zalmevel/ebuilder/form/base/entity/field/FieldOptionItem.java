package com.zalmevel.ebuilder.form.base.entity.field;

import lombok.Data;

@Data
public class FieldOptionItem {

    private String archive;
    private String content;
    private String extra;
    private String id;
    private String name;
    private String styleConfig;
}
