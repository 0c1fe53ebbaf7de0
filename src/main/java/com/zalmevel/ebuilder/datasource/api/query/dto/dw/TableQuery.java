/*
 * Lombok @Data table listing request: app, group, name or ids, paging, source kind, usage list and
 * extra JSON parameters.
 */
package com.zalmevel.ebuilder.datasource.api.query.dto.dw;

import java.util.List;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.alibaba.fastjson.JSONObject;

import lombok.Data;

@Data
public class TableQuery {
    private String appId;

    private List<String> dataUsage;

    private DynamicParamDto dynamicParamDto;

    private String groupId;

    private String name;

    /**
     * Boxed but defaulted to false, so it reads null only after an explicit
     * setNeedPermission(null).
     */
    private Boolean needPermission = false;

    private Integer pageNo;

    private Integer pageSize;

    private String queryType;

    private SourceType sourceType;

    private String tableId;

    private String comName;

    private JSONObject otherParams;

    private List<String> tableIds;
}
