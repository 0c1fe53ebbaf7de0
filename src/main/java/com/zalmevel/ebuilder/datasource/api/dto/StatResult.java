/*
 * A row count together with a list of per-field maps.
 */
package com.zalmevel.ebuilder.datasource.api.dto;

import java.util.Map;
import java.util.List;

import lombok.Data;

@Data
public class StatResult {
    private Long count;

    private List<Map<String, Object>> fields;
}
