package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

@Data
public class IeUpdateDTO {
    private Object allKeys;

    private Object taskId;

    private Object tableNames;

    private Object ieType;

    private Object homologyMarkerField;

    private Object creator;
}
