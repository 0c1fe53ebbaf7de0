/*
 * Update request fields, mostly strings; taskId is a String here, unlike the Long used elsewhere.
 */
package com.zalmevel.ebuilder.common.installer.dto;

import lombok.Data;

@Data
public class IeUpdateDTO {
    private String allKeys;

    private String taskId;

    private String tableNames;

    private String ieType;

    private Object homologyMarkerField;

    private Object creator;
}
