package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.datasource.utils.Util;
import com.zalmevel.ebuilder.datasource.api.dto.ExternalDataSource;
import com.zalmevel.ebuilder.datasource.api.service.ExternalDataSourceService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * The data-source service's routes for external connections that the service itself calls
 * (ExternalDataService, ExternalDataSourceServiceImpl): the program's copy of a connection, the
 * sync of the listed tables into permission relations (the table ids wait in the "DATASOURCE"
 * cache under the group id), the permission check and the table-to-relation map.
 */
@RestController
@RequestMapping("/sapi/datasource/external")
public class ExternalDataSourceAction {

    @Autowired
    private ExternalDataSourceService externalDataSourceService;

    @Autowired
    private LogicBaseCache logicBaseCache;

    /** The connection as JSON, "" when the program holds no copy of it. */
    @RequestMapping("/getConnById")
    public WeaResult<String> getConnById(@RequestParam("id") String id) {
        ExternalDataSource dataSource = externalDataSourceService.getConnById(id);
        return WeaResult.success(dataSource == null ? "" : JSONObject.toJSONString(dataSource));
    }

    @RequestMapping("/syncTablePermission")
    public WeaResult<Boolean> syncTablePermission(@RequestParam("groupId") String groupId) {
        // When the cached text is empty, the map stays empty and the service still runs with it.
        String cached = Util.null2String(logicBaseCache.getBaseCache("DATASOURCE", groupId));
        Map<String, List<String>> tableIdMap = new HashMap<>();
        if (!cached.isEmpty()) {
            // Each value is written back to JSON and read as strings, so numeric ids such as [12,
            // 13] become "12" and "13".
            JSONObject.parseObject(cached).forEach((k, v) -> tableIdMap.put(k, JSONObject.parseArray(JSONObject.toJSONString(v), String.class)));
        }
        return WeaResult.success(externalDataSourceService.updateTablePermissionInfo(tableIdMap));
    }

    @RequestMapping("/checkTablePermission")
    public WeaResult<Map<Long, Boolean>> checkTablePermission(@RequestParam("permissionIdList") String permissionIdList) {
        // permissionIdList must be JSON array text such as [3, 7]; other text fails to parse.
        return WeaResult.success(externalDataSourceService.checkTablePermission(JSONObject.parseArray(permissionIdList, Long.class)));
    }

    @RequestMapping("/getTablePermissionRelation")
    public WeaResult<Map<String, Object>> getTablePermissionRelation(@RequestParam("groupId") String groupId, @RequestParam("tableIds") String tableIds) {
        // tableIds must likewise be JSON array text of strings, such as ["a", "b"].
        return WeaResult.success(externalDataSourceService.getTablePermissionRelation(groupId, JSONObject.parseArray(tableIds, String.class)));
    }
}
