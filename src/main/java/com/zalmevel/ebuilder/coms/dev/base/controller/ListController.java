/*
 * Backs the list plugin: run-time and designer data loading, row counts, approval data and
 * per-user saved filters, all handled by ListService. Run-mode getData either takes a detail-data
 * branch that calls getDetailList directly, or packs its many optional parameters into a
 * ListParamsDto. Designer previewData builds the same DTO from the decoded configuration, so both
 * paths end in listService.getData. The designer config, approval config and batchCountList inputs
 * pass through EbuilderCommonUtil.decryptByLZ before use. The routes answer under four prefixes,
 * including the fixed /api/ebuilder/coms/list and /sapi/ebuilder/coms/list.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.google.common.collect.ImmutableMap;
import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.contentmoderation.annotation.WeaSensitiveScan;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dto.ListParamsDto;
import com.zalmevel.ebuilder.coms.dev.base.service.ListService;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.form.entity.view.list.PersonalFilterDto;
import com.zalmevel.ebuilder.form.entity.view.list.ViewPersonalFilterDto;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 基础插件服务-列表插件 后端接口
 */
@RestController
@RequestMapping({"/api/{module}/{submodule}/list", "/sapi/{module}/{submodule}/list", "/api/ebuilder/coms/list", "/sapi/ebuilder/coms/list"})
@Api(tags = "插件服务-列表插件接口")
@WeaPermission(publicPermission = true)
public class ListController {

    // Single service behind every endpoint here; the controller itself holds no request state.
    @Autowired
    private ListService listService;

    /**
     * 运行
     */
    @WeaSensitiveScan(scan = false)
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "获取插件数据-运行")
    @PostMapping("/getData")
    public WeaResult<Map<String, Object>> getDatas(
            @RequestParam Long pageId,
            @RequestParam String compId,
            @RequestParam(required = false) String parentCompId,
            @RequestParam(value = "pageNo", defaultValue = "1") int pageNo,
            @RequestParam(value = "pageSize", defaultValue = "10") int pageSize,
            @RequestParam(required = false) String filter,
            @RequestParam(required = false) String pageFilter,
            @RequestParam(required = false) String conditionComId,
            @RequestParam(required = false) String digitalPanelKey,
            @RequestParam(required = false) String permissionType,
            @RequestParam(defaultValue = "false") boolean queryDetailData,//用于标识明细数据查询的请求
            @RequestParam(required = false) String mainFieldName,
            @RequestParam(required = false) String mainFieldValue,
            @RequestParam(required = false) String otherParams,
            @RequestParam(defaultValue = "false") boolean isSubList,
            @RequestParam(required = false) String mainListData,
            @RequestParam(required = false) String conditionTreeFilter,
            @RequestParam(required = false) String eventId,
            @RequestParam(required = false) String tableuid,
            @RequestParam(required = false) String sortParams,
            @RequestParam(required = false) String dsQueryCustomParams,
            @RequestParam(required = false) Boolean queryCount,
            @RequestParam(required = false) Boolean queryStatData,
            @RequestParam(required = false) Boolean countWithDetailTable,
            @RequestParam(required = false, defaultValue = "0") Integer wev_performance_trace
    ) {
        // When queryDetailData is true, only paging, filters, conditionComId, the main-field name
        // and value pair, tableuid and dsQueryCustomParams reach getDetailList. parentCompId,
        // sortParams, conditionTreeFilter and the count flags are not used on this path.
        if (queryDetailData) {
            return WeaResult.success(listService.getDetailList(pageId, compId, pageNo, pageSize, filter,
                    pageFilter,conditionComId, mainFieldName, mainFieldValue,tableuid,dsQueryCustomParams));
        }
        // The condition tree arrives as JSON text; it is parsed into a map and then converted to
        // ConditionTreeDto, and this happens only outside the detail branch.
        ConditionTreeDto conditionTreeDto = JSONUtil.convertMapToBean(JSONUtil.parse(conditionTreeFilter, Map.class), ConditionTreeDto.class);
        // pageNo and pageSize default to 1 and 10 when absent, so a bare request asks for rows 1
        // to 10. The Boolean flags stay null rather than false when omitted, and
        // wev_performance_trace defaults to 0.
        ListParamsDto params = ListParamsDto.builder().pageId(pageId).compId(compId).parentCompId(parentCompId).pageNo(pageNo)
                .pageSize(pageSize).digitalPanelKey(digitalPanelKey).filterList(filter).pageFilter(pageFilter).permissionType(permissionType)
                .isSubList(isSubList).mainListData(mainListData).conditionTreeDto(conditionTreeDto).eventId(eventId).tableuid(tableuid)
                .sortParams(sortParams).countWithDetailTable(countWithDetailTable).otherParams(otherParams).queryStatData(queryStatData)
                .queryCount(queryCount).wev_performance_trace(wev_performance_trace).dsQueryCustomParams(dsQueryCustomParams).build();
        // Every non-detail run request, whatever its flags, ends in this single getData call.
        return WeaResult.success(listService.getData(params));
    }

    /**
     * 设计器
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation(value = "获取插件数据-设计器")
    @PostMapping("/previewData")
    public WeaResult<Map<String, Object>> previewData(
            @ApiParam("插件id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("插件配置json") @RequestParam String config,
            @ApiParam("页码") @RequestParam(defaultValue = "1") int pageNo,
            @ApiParam("分页数量") @RequestParam(defaultValue = "10") int pageSize,
            @ApiParam("筛选条件") @RequestParam(required = false) String filter,
            @ApiParam("页面筛选条件") @RequestParam(required = false) String pageFilter,
            @ApiParam("权限过滤") @RequestParam(required = false) String permissionType,
            @ApiParam("是否是子列表") @RequestParam(defaultValue = "false") boolean isSubList,
            @ApiParam("主列表数据") @RequestParam(required = false) String mainListData,
            @ApiParam("tableuid") @RequestParam(required = false) String tableuid,
            @ApiParam("dsQueryCustomParams") @RequestParam(required = false) String dsQueryCustomParams,
            @RequestParam(required = false) Boolean countWithDetailTable,
            @RequestParam(required = false) Boolean queryCount,
            @RequestParam(required = false) Boolean queryStatData,
            @ApiParam("sortParams") @RequestParam(required = false) String sortParams) {
        // Decoding must happen before parsing. The parsed map then gets previewData set to true
        // before it travels in the DTO as componentConfig.
        Map<String, Object> configMap = JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config), Map.class);
        configMap.put("previewData", true);
        // This differs from run mode in four ways. The configuration comes from the request and is
        // not looked up by id. conditionTreeDto is explicitly null and onlyCount is explicitly
        // false. parentCompId, digitalPanelKey, eventId and otherParams are left unset.
        ListParamsDto listParamsDto = ListParamsDto.builder().pageId(pageId).compId(compId).componentConfig(configMap).pageNo(pageNo)
                .pageSize(pageSize).filterList(filter).pageFilter(pageFilter).permissionType(permissionType).isSubList(isSubList)
                .mainListData(mainListData).conditionTreeDto(null).tableuid(tableuid).sortParams(sortParams)
                .countWithDetailTable(countWithDetailTable).onlyCount(false).queryCount(queryCount).queryStatData(queryStatData)
                .dsQueryCustomParams(dsQueryCustomParams)
                .build();
        return WeaResult.success(listService.getData(listParamsDto));
    }

    /**
     * 获取插件数据count
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "获取插件数据count")
    @PostMapping("/getCount")
    public WeaResult<Map<String, Object>> getCount(
            @ApiParam("tableuid") @RequestParam(required = false) String tableuid,
            @RequestParam(required = false) String batchCountList) {
        // A non-empty tableuid takes priority and returns early. For example, if tableuid "t1" and
        // a batchCountList are both sent, only getCount("t1") runs and the batch is ignored.
        if (Util.isNotEmpty(tableuid)) {
            return WeaResult.success(listService.getCount(tableuid));
        }
        // The batch list is decoded only when it is non-empty; otherwise the null or empty value
        // goes to batchCount unchanged.
        if (Util.isNotEmpty(batchCountList)) {
            batchCountList = EbuilderCommonUtil.decryptByLZ(batchCountList);
        }
        List<Integer> countList = listService.batchCount(batchCountList);
        // The batch counts are returned under the single key "counts", in whatever order
        // batchCount produced them.
        return WeaResult.success(ImmutableMap.of("counts", countList));
    }

    /**
     * 获取插件数据eb审批
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "获取插件数据-eb审批-运行")
    @PostMapping("/getApprovalData")
    public WeaResult<Map<String, Object>> getApprovalDatas(
            @RequestParam Long pageId,
            @RequestParam String compId,
            @RequestParam(value = "pageNo", defaultValue = "1") int pageNo,
            @RequestParam(value = "pageSize", defaultValue = "10") int pageSize) {
        // Run mode names the approval component by page and component ids, with the same paging
        // defaults of 1 and 10.
        return WeaResult.success(listService.getApprovalData(pageId, compId, pageNo, pageSize));
    }

    /**
     * 设计器eb审批
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation(value = "获取插件数据-eb审批-设计器")
    @PostMapping("/previewApprovalData")
    public WeaResult<Map<String, Object>> previewApprovalData(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("插件配置json") @RequestParam String config,
            @ApiParam("页码") @RequestParam(defaultValue = "1") int pageNo,
            @ApiParam("分页数量") @RequestParam(defaultValue = "10") int pageSize) {
        // The designer approval config is decoded and parsed exactly as in previewData, then
        // handed to the config-based getApprovalData overload.
        Map<String, Object> configMap = JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config), Map.class);
        return WeaResult.success(listService.getApprovalData(pageId, compId, configMap, pageNo, pageSize));
    }

    /**
     * 获取列表个性化筛选
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "获取列表个性化筛选")
    @PostMapping("/getPersonalFilter")
    public WeaResult<ViewPersonalFilterDto> getPersonalFilter(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId) {
        // The saved filter is looked up for the user taken from UserContext, so each user sees
        // only their own filter for this component.
        return WeaResult.success(listService.getPersonalFilter(pageId, compId, UserContext.getCurrentUser()));
    }

    /**
     * 保存列表个性化筛选
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation(value = "保存列表个性化筛选")
    @PostMapping("/savePersonalFilter")
    public WeaResult<ViewPersonalFilterDto> savePersonalFilter(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("个性化配置") @RequestParam String personalFilter) {
        // The view type is always set to "view" here; page and component ids identify which list
        // the filter belongs to.
        ViewPersonalFilterDto personalFilterDto = new ViewPersonalFilterDto();
        personalFilterDto.setViewType("view");
        personalFilterDto.setPageId(pageId);
        personalFilterDto.setCompId(compId);
        // personalFilter is JSON array text, and each element becomes one
        // PersonalFilterDto.Filter.
        List<PersonalFilterDto.Filter> filters = JSONUtil.parseToList(personalFilter, PersonalFilterDto.Filter.class);
        personalFilterDto.setPersonalFilters(filters);
        // The save is tied to the current user from UserContext, and the service's returned DTO
        // becomes the response.
        return WeaResult.success(listService.savePersonalFilter(personalFilterDto, UserContext.getCurrentUser()));
    }
}
