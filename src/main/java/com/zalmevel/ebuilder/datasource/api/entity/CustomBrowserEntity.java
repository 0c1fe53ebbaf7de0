package com.zalmevel.ebuilder.datasource.api.entity;

import java.util.List;

import lombok.Data;

@Data
public class CustomBrowserEntity {
    private String fieldId;

    private List<CustomBrowserEntity.BrowserOption> options;
}
