/*
 * Manages permission entries for a data-source group, reachable under three URL patterns that
 * differ only in their module path segments. Each handler gets sourceType bound to the SourceType
 * enum by name and parses its JSON string parameter into a map, a list of maps, a
 * PermissionFormListParam or a PermissionShareBean. It then forwards groupId, sourceType and that
 * value to PermissionService. Failures come back as a WeaResult rather than an exception: tableAdd
 * uses WeaResult.fail, and the others use a status-500 result whose data is empty, false or null.
 * The two list handlers and the info handler return without logging.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.form.WeaForm;
import com.zalmevel.common.component.permission.table.model.PermissionFormListParam;
import com.zalmevel.common.component.table.WeaTable;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.datasource.utils.common.DsMapUtils;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.PermissionService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 权限执行器
 **/
@RestController
@RequestMapping(value = {"/sapi/{module}/ds/pr", "/sapi/{module}/{submodule}/ds/pr", "/sapi/{parentmodule}/{module}/{submodule}/ds/pr"})
public class PermissionController {
    @Autowired
    private PermissionService permissionService;
    private static final Logger logger = LoggerFactory.getLogger(PermissionController.class);

    /**
     *  编辑权限
     * @param groupId
     * @param sourceType
     * @param permissionParams
     * @return
     */
    @PostMapping("/table/add")
    public WeaResult<Map<String, String>> tableAdd(@RequestParam("groupId")String groupId,@RequestParam("sourceType")SourceType sourceType,@RequestParam("permissionParams")String permissionParams){
        try {
            // permissionParams must be a JSON array of objects; each raw Map is passed through
            // DsMapUtils.conversionMap to produce the Map<String, Object> that the service takes.
            List<Map> maps = JSONObject.parseArray(permissionParams, Map.class);
            List<Map<String, Object>> permissionList = maps.stream().map(DsMapUtils::conversionMap).collect(Collectors.toList());
            return WeaResult.success(permissionService.tableAdd(groupId, sourceType,permissionList));
        } catch (Exception e) {
            logger.error("portalerr",e);
            // The failure text is a localized label, with the literal Chinese text as fallback,
            // followed directly by the exception message with no separator.
            return WeaResult.fail(SystemEnv.getHtmlLabelName(201025L, "程序内部错误") + e.getMessage(), false);
        }
    }

    /**
     * 查询权限 管理界面 参数PermissionFormListParam 必传
     * @param groupId
     * @param sourceType
     * @param permissionFormListParam
     * @return
     */
    @PostMapping("/table/list/applet")
    public WeaResult<Map<String, Object>> tableAppletList(@RequestParam("groupId")String groupId, @RequestParam("sourceType")SourceType sourceType, @RequestParam("permissionFormListParam")String permissionFormListParam){
        try {
            PermissionFormListParam permissionParam = JSONObject.parseObject(permissionFormListParam, PermissionFormListParam.class);
            return WeaResult.success(permissionService.tableAppletList(groupId,sourceType,permissionParam));
        } catch (Exception e) {
            // Errors here are not logged; only the message reaches the caller, with an empty map
            // as data.
            return new WeaResult(500, e.getMessage(), new HashMap<>(), false,true);
        }
    }

    /**
     * 查询权限 管理界面 参数PermissionFormListParam 必传
     * @param groupId
     * @param sourceType
     * @param permissionFormListParam
     * @return
     */
    @PostMapping("/table/list/new")
    public WeaResult<WeaTable> tableList(@RequestParam("groupId")String groupId, @RequestParam("sourceType")SourceType sourceType, @RequestParam("permissionFormListParam")String permissionFormListParam){
        try {
            PermissionFormListParam permissionParam = JSONObject.parseObject(permissionFormListParam, PermissionFormListParam.class);

            // Parses the parameter the same way as the applet list, but the data is the service's
            // WeaTable, and a failure returns an empty WeaTable.
            return WeaResult.success(permissionService.tableList(groupId, sourceType, permissionParam));
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new WeaTable(), false,true);
        }
    }

    //查询权限表单信息
    @PostMapping("/table/info")
    public WeaResult<WeaForm> tableLInfo(@RequestParam("groupId")String groupId, @RequestParam("sourceType")SourceType sourceType, @RequestParam("permissionFormListParam")String permissionFormListParam){
        try {
            PermissionFormListParam permissionParam = JSONObject.parseObject(permissionFormListParam, PermissionFormListParam.class);

            // The service builds the form from the parsed parameter; on failure an empty WeaForm
            // is returned, again without logging.
            WeaForm result = permissionService.tableLInfo(groupId, sourceType, permissionParam);
            return WeaResult.success(result);
        } catch (Exception e) {
            return new WeaResult(500, e.getMessage(), new WeaForm(), false,true);
        }
    }

    /**
     * 更新权限
     * @param groupId
     * @param sourceType
     * @param params
     * @return
     */
    @PostMapping("/table/update")
    public WeaResult<Boolean> tableUpdate(@RequestParam("groupId")String groupId, @RequestParam("sourceType")SourceType sourceType,  @RequestParam("params")String params){
        try {
            // params is a single JSON object, parsed into a raw Map and converted to Map<String,
            // Object> before the update.
            Map map = JSONObject.parseObject(params, Map.class);
            Map<String, Object> param = DsMapUtils.conversionMap(map);
            Boolean update = permissionService.tableUpdate(groupId,sourceType,param);
            return WeaResult.success(update);
        } catch (Exception e) {
            logger.error("tableUpdate error",e);
            // On failure the data is false, so the Boolean data field is still filled.
            return new WeaResult(500, e.getMessage(), false, false,true);
        }
    }

    /**
     * 删除权限
     * @param groupId
     * @param sourceType
     * @param permissionFormListParam
     * @return
     */
    @PostMapping("/table/delete")
    public WeaResult<Object> tableDelete(@RequestParam("groupId")String groupId,@RequestParam("sourceType") SourceType sourceType ,@RequestParam("permissionFormListParam") String permissionFormListParam){
        try {
            PermissionFormListParam permissionParam = JSONObject.parseObject(permissionFormListParam, PermissionFormListParam.class);
            // The delete returns nothing, so success carries null data.
            permissionService.tableDelete(groupId,sourceType,permissionParam);
            return WeaResult.success(null);
        } catch (Exception e) {
            logger.error("tableDelete error",e);
            return new WeaResult(500, e.getMessage(), null, false,true);
        }
    }
    // Batch delete: params is a JSON array of objects, each converted as in tableAdd and passed as
    // one list. The success result is built after the try block and is reached only when no
    // exception was thrown.
    @PostMapping(value = "/table/deletePermission")
    public WeaResult<Object> tableDeletePermission(@RequestParam("groupId")String groupId,@RequestParam("sourceType") SourceType sourceType,@RequestParam("params")String params){
        try {
            List<Map> maps = JSONObject.parseArray(params, Map.class);
            List<Map<String, Object>> list = maps.stream().map(DsMapUtils::conversionMap).collect(Collectors.toList());
            permissionService.tableDeletePermission(groupId,sourceType,list);
        } catch (Exception e) {
            logger.error("batch delete error",e);
            return new WeaResult(500, e.getMessage(), null, false,true);
        }

        return WeaResult.success(null);
    }

    /**
     * 设置权限排序
     * @param groupId
     * @param sourceType
     * @param permissionShareBean
     * @return
     */
    @PostMapping("/table/sort")
    public WeaResult<Boolean> tableSort(@RequestParam("groupId")String groupId, @RequestParam("sourceType")SourceType sourceType, @RequestParam("permissionShareBean") String permissionShareBean){
        try {
            // The parsed PermissionShareBean is passed whole to tableSort; its Boolean result
            // becomes the data, and on failure the data is false.
            PermissionShareBean permissionBean = JSONObject.parseObject(permissionShareBean, PermissionShareBean.class);
            return WeaResult.success(permissionService.tableSort(groupId,sourceType, permissionBean));
        } catch (Exception e) {
            logger.error("tableSort error",e);
            return new WeaResult(500, e.getMessage(), false, false,true);
        }
    }
}
