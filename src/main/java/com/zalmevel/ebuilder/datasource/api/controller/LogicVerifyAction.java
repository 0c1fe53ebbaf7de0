/*
 * Answers verification lookups used by process logic under two path patterns, one of them with an
 * extra submodule segment, with public permission set on the whole class. Table, field and
 * table-by-id requests go straight to LogicDataService. getBrowserName resolves display names for
 * browser-field ids through FieldConvertUtil, which receives the table id through a thread-local
 * map and the current employee loaded from the RPC context.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicDataService;
import com.zalmevel.ebuilder.datasource.api.util.FieldConvertUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 流程需要用到的验证接口
 **/
@RestController
@RequestMapping(value = {"/api/{module}/logic/verify","/api/{module}/{submodule}/logic/verify"})
@WeaPermission(publicPermission = true)
public class LogicVerifyAction {

    @Autowired
    private LogicDataService logicDataService;
    @Autowired
    private FieldConvertUtil fieldConverter;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    //查询表
    @RequestMapping("/getTables")
    public WeaResult<List<Map<String, Object>>> getTables(@RequestParam("groupId") String groupId){
        return WeaResult.success(logicDataService.getTables(groupId));
    }

    /**
     * 按照数据源分页查询表
     * @param groupId
     * @param pageNo
     * @param pageSize
     * @return
     */
    @RequestMapping("/getAllTables")
    public WeaResult<Map<String, Object>> getAllTables(@RequestParam("groupId") String groupId,
                                                       @RequestParam("pageNo") Integer pageNo,
                                                       @RequestParam("pageSize") Integer pageSize) {
        // The paging arguments are bundled into one map under the keys groupId, pageNo and
        // pageSize, and that map is passed to getTablesByPage.
        Map<String,Object> map = new HashMap<>();
        map.put("groupId",groupId);
        map.put("pageNo",pageNo);
        map.put("pageSize",pageSize);
        return WeaResult.success(logicDataService.getTablesByPage(map));
    }

    //根据表ID查表名称
    @RequestMapping("/getTableById")
    public WeaResult<Map<String, Object>> getTableById(@RequestParam("groupId") String groupId,@RequestParam("tableId")String tableId){
        // For this endpoint the third argument is always an empty string.
        return WeaResult.success(logicDataService.getTableById(groupId,tableId,""));
    }

    //根据表ID查多个字段
    @RequestMapping("/getAllField")
    public WeaResult<List<Map<String, Object>>> getAllField(@RequestParam("groupId") String groupId,@RequestParam("tableId")String tableId,@RequestParam("appId")String appId){
        return WeaResult.success(logicDataService.getFields(tableId,groupId,appId));
    }

    /**
     * 根据表、字段获取浏览按钮数据值
     * @param values
     * @param componentKey
     * @param tableId
     * @return
     */
    @RequestMapping("/getBrowserName")
    public WeaResult<Map<String,String>> getBrowserName(@RequestParam("values") String values,
                                                        @RequestParam("componentKey") String componentKey,
                                                        @RequestParam(value = "tableId",required = false) String tableId){

        // Splitting on commas drops trailing empty strings but keeps inner ones: "1,,2," gives
        // ["1", "", "2"], and an empty values string gives a single empty id.
        String[] valueIds = values.split(",");
        Map<String, Object> map = new HashMap<>();
        // ids is a fixed-size list view of the split array.
        List<String> ids = Arrays.asList(valueIds);
        // The employee id comes from the tenant RPC context; Long.valueOf throws if it is null or
        // non-numeric, and nothing in this method catches that.
        String employeeId = TenantRpcContext.getEmployeeId();
        SimpleEmployee user = hrmCommonEmployeeService.getById(Long.valueOf(employeeId));

        // tableId reaches getBrowserNames through the static thread-local rather than as an
        // argument. A non-empty map already on the thread keeps its other entries and only has
        // tableId overwritten; a missing or empty map is replaced by a new one holding only
        // tableId, which may be null because the parameter is optional.
        Map<String, String> threadLocalMap = FieldConvertUtil.fieldConvertUtilLocal.get();
        if (MapUtils.isNotEmpty(threadLocalMap)) {
            threadLocalMap.put("tableId", tableId);
        } else {
            Map<String, String> tableFieldMap = new HashMap<>();
            tableFieldMap.put("tableId", tableId);
            FieldConvertUtil.fieldConvertUtilLocal.set(tableFieldMap);
        }
        // The map argument is passed empty.
        Map<String, String> browserMap = fieldConverter.getBrowserNames(ids,componentKey, user, map);
        return WeaResult.success(browserMap);
    }
}
