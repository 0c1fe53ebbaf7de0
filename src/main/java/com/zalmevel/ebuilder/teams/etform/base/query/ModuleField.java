package com.zalmevel.ebuilder.teams.etform.base.query;

import lombok.Data;

@Data
public class ModuleField {
    // AUTOFILLED
    private String fieldId;

    private String componentKey;

    private Integer number;

    private Long objId;

    private Boolean multiSelect;

    private String configString;

    private String fieldColumn;

    private Long id;

    private String fieldType;

    private String config;

    private String fieldName;
}
