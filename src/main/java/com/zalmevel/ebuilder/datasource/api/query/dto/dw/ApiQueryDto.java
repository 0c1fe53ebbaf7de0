/*
 * Lombok @Data call of one API data source: its id, ApiType and request parameters.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.util.Map;
import com.zalmevel.ebuilder.datasource.api.enums.ApiType;

import lombok.Data;

@Data
public class ApiQueryDto {
    private Map<String, Object> params;

    private String apiId;

    private ApiType apiType;
}
