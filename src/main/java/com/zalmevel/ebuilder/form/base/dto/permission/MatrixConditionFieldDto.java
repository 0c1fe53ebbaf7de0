/*
 * A field that a matrix condition can use: its id, name, type and component key, its browser
 * settings, and free maps for config and form info.
 */
package com.zalmevel.ebuilder.form.base.dto.permission;

import java.util.Map;

import lombok.Data;

@Data
public class MatrixConditionFieldDto {

    private Map<String, Object> browserParams;
    private String browserType;
    private String compType;
    private String componentKey;
    private Map<String, Object> config;
    private String fieldName;
    private Map<String, Object> formInfo;
    private Long id;
    private String module;
    private Boolean multiSelect;
    private String name;
    private Long objId;
    private String text;
    private String type;
}
