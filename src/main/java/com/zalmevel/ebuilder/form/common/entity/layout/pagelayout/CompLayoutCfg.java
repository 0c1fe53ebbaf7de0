package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout;

import lombok.Data;

@Data
public class CompLayoutCfg {
    private Integer w;

    private String i;
}
