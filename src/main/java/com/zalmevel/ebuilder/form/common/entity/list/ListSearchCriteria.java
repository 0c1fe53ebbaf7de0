/*
 * A list search field: its id, field id and name, component key, complex id and config map.
 * Serializing it also serializes the fieldConfig values.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

@Data
public class ListSearchCriteria implements Serializable {
    private String componentKey;

    private Long complexId;

    private Long fieldId;

    private Long id;

    private Map<String, Object> fieldConfig;

    private String fieldName;
}
