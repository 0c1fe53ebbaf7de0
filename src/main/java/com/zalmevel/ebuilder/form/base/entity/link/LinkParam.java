package com.zalmevel.ebuilder.form.base.entity.link;

import lombok.Data;

@Data
public class LinkParam {

    private String name;
    private String nameType;
    private String value;
    private String valueType;
}
