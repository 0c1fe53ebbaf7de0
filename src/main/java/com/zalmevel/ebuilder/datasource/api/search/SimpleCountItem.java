package com.zalmevel.ebuilder.datasource.api.search;

import lombok.Data;

@Data
public class SimpleCountItem {
    private String count;

    private Boolean module;
}
