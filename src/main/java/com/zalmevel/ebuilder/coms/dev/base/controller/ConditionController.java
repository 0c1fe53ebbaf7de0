/*
 * REST endpoints, served under both a module-scoped path and a fixed ebuilder path, return
 * search-condition layouts, default filter values, custom group option ids, group-search options
 * and group counts for filter, occupy, chart and list components on a page. Each method only
 * assembles arguments and delegates to one of four injected services, so the controller keeps no
 * state between requests. Run-mode endpoints find the component by pageId and compId, while
 * designer-preview endpoints take an encoded config string that is run through
 * EbuilderCommonUtil.decryptByLZ and, where a map is needed, parsed with JSONUtil. Preview
 * endpoints demand OptType.EDIT on the page and run endpoints OptType.VIEW.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.dto.result.EBuilderWeaResult;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.EbuilderCommonUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.dev.base.dto.ListGroupSearchParamsDto;
import com.zalmevel.ebuilder.coms.dev.base.dto.SearchConditionDto;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.ChartConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.FilterConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.ListConditionService;
import com.zalmevel.ebuilder.coms.dev.base.service.condition.OccupyConditionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static com.zalmevel.common.base.entity.result.WeaResult.success;

/**
 * 高级搜索接口控制器
 * @description: 筛选组件高级搜索
 */
@RestController
@RequestMapping(value = {
        "/api/{module}/{submodule}/condition",
        "/api/ebuilder/coms/condition"
})
@Api(tags = "插件服务-筛选组件接口")
@WeaPermission(publicPermission = true)
public class ConditionController {
    // Serves the list/table component calls: table conditions, default values, filters, group
    // search, group search counts and group counts.
    @Autowired
    private ListConditionService listConditionService;
    // Used for the occupy-view condition and both its run and preview default values, keyed by
    // compId at run time or by a parsed config map in preview.
    @Autowired
    private OccupyConditionService occupyConditionService;
    // Handles only the chart component's search condition and its default filter values.
    @Autowired
    private ChartConditionService chartConditionService;
    // Backs the filter component's search condition and default values, and also the custom group
    // option ids lookup.
    @Autowired
    private FilterConditionService filterConditionService;


    /**
     * 页面筛选插件-高级搜索
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.VIEW, id = "pageId")
    @ApiOperation("获取筛选组件高级搜索配置-运行")
    @PostMapping(value = "/getSearchCondition")
    public WeaResult<WeaSearchCondition> getData(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("运行环境") @RequestParam(defaultValue = "PC") TerminalType terminalType,
            @RequestParam(required = false,defaultValue = "0") Integer wev_performance_trace
    ) {
        // wev_performance_trace defaults to 0, so a missing parameter gives false; only the exact
        // value 1 enables tracing, so 2 or 0 both give false.
        SearchConditionDto searchConditionDto = new SearchConditionDto(wev_performance_trace == 1);
        searchConditionDto.setCompId(compId);
        searchConditionDto.setPageId(pageId);
        searchConditionDto.setTerminalType(terminalType);
        // The same DTO the service received is handed with the result to
        // EBuilderWeaResult.success, and the raw WeaResult cast lets that return fit this method's
        // generic signature.
        return (WeaResult) EBuilderWeaResult.success(WeaResult.success(filterConditionService.getSearchCondition(searchConditionDto)), searchConditionDto);
    }
    // No @Permission check is declared here; the value is looked up purely from pageId and compId.
    @ApiOperation("获取筛选组件-搜索默认值")
    @GetMapping("/getFilterDefaultValue")
    public WeaResult<Map<String,Object>> getFilterDefaultValue(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId){
        return success(filterConditionService.getFilterDefaultValue(pageId, compId));
    }

    /**
     * 获取占用视图高级搜索配置-运行
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @ApiOperation("获取占用视图高级搜索配置-运行")
    @PostMapping("/occupy/getSearchCondition")
    public WeaResult<WeaSearchCondition> getOccupySearchCondition(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("运行环境") @RequestParam(defaultValue = "PC") TerminalType terminalType){
        // terminalType is bound by enum name with "PC" as the default, so a value matching no
        // TerminalType constant fails binding before this call.
        return success(occupyConditionService.getOccupySearchCondition(pageId, compId,terminalType));
    }

    // Designer counterpart of getOccupySearchCondition: it needs EDIT rather than VIEW and takes
    // the component configuration from the request instead of a compId.
    @Permission(obj = ObjType.PAGE,opt = OptType.EDIT,id = "pageId")
    @ApiOperation("获取占用视图高级搜索配置-运行")
    @PostMapping("/occupy/previewSearchCondition")
    public WeaResult<WeaSearchCondition> previewSearchCondition(
            @ApiParam("插件配置json") @RequestParam String config,
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("运行环境") @RequestParam(defaultValue = "PC") TerminalType terminalType){
        // Decryption has to come first because JSONUtil parses the decrypted text, not the raw
        // parameter; the unchecked cast assumes the result is a String-keyed map.
        Map<String,Object> configMap = (Map<String,Object>) JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config),Map.class);
        return success(occupyConditionService.getOccupySearchCondition(pageId, configMap,terminalType));
    }

    /**
     * 预览前台查询搜索默认值
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.EDIT,id = "pageId")
    @PostMapping("/occupy/previewFilterDefault")
    @ApiOperation(value = "预览前台查询搜索默认值")
    public WeaResult<Map<String, Object>> previewFilterDefault(@RequestParam Long pageId,
                                                               @RequestParam String config,
                                                               @RequestParam(required = false,defaultValue = "false") boolean resourceFilter){
        // pageId is not passed on to the service; it is read only by the EDIT permission check
        // through id = "pageId".
        Map<String,Object> configMap = (Map<String, Object>) JSONUtil.parse(EbuilderCommonUtil.decryptByLZ(config),Map.class);
        // resourceFilter defaults to false when the parameter is absent.
        return success(occupyConditionService.previewOccupyFilterDefault(configMap,resourceFilter));
    }
    /**
     * 获取前台查询搜索默认值
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @PostMapping("/occupy/getFilterDefault")
    @ApiOperation(value = "获取前台查询搜索默认值")
    public WeaResult<Map<String, Object>> getFilterDefault(@RequestParam Long pageId,@RequestParam String compId,
                                                           @RequestParam(required = false,defaultValue = "false") boolean resourceFilter){
        // Run-mode sibling of previewFilterDefault: the service resolves the configuration from
        // pageId and compId rather than from a decrypted config.
        return success(occupyConditionService.getOccupyFilterDefault(pageId, compId,resourceFilter));
    }

    /**
     * 获取图表组件高级搜索配置-运行
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @ApiOperation("获取图表组件高级搜索配置-运行")
    @PostMapping("/getChartSearchCondition")
    public WeaResult<WeaSearchCondition> getChartSearchCondition(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("运行环境") @RequestParam(defaultValue = "PC") TerminalType terminalType){

        // Unlike the filter and table variants, no SearchConditionDto or trace flag is built, so
        // the result goes out through plain success.
        return success(chartConditionService.getChartSearchCondition(pageId, compId, terminalType));
    }

    // Declared with GET and without a @Permission check, matching getFilterDefaultValue.
    @ApiOperation("获取图表组件筛选-搜索默认值")
    @GetMapping("/getChartFilterDefaultValue")
    public WeaResult<Map<String,Object>> getChartFilterDefaultValue(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId){
        // Delegates straight to the chart service with the page and component ids.
        return success(chartConditionService.getChartFilterDefaultValue(pageId,compId));
    }


    /**
     * 获取列表组件高级搜索配置-运行
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @ApiOperation("列表组件-高级搜索配置-运行")
    @PostMapping(value = "/getTableCondition")
    public WeaResult<WeaSearchCondition> getTableCondition(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("运行环境") @RequestParam(defaultValue = "PC") TerminalType terminalType,
            @ApiParam("字段筛选条件")@RequestParam(required = false) String fieldFilter,
            @ApiParam("是否需要返回明细字段")@RequestParam(defaultValue = "false") Boolean containDetailFields,
            @ApiParam("强制执行高级搜索")@RequestParam(defaultValue = "false") Boolean forceToAdvance,
            @ApiParam("前端设置的搜索属性名称")@RequestParam(required = false) String filtersName,
            @RequestParam(required = false,defaultValue = "0") Integer wev_performance_trace) {
        // Same trace rule as getData: only wev_performance_trace equal to 1 sets the flag.
        SearchConditionDto searchConditionDto = new SearchConditionDto(wev_performance_trace == 1);
        searchConditionDto.setCompId(compId);
        searchConditionDto.setPageId(pageId);
        searchConditionDto.setFiltersName(filtersName);
        searchConditionDto.setTerminalType(terminalType);
        // forceToAdvance and containDetailFields default to false, so they are never null when set
        // on the DTO.
        searchConditionDto.setForceToAdvance(forceToAdvance);
        searchConditionDto.setContainDetailFields(containDetailFields);
        // fieldFilter arrives as a JSON string and is parsed into a map whose String value type is
        // asserted only by an unchecked cast; filtersName is optional and copied through
        // unchanged.
        searchConditionDto.setFieldFilter((Map<String, String>) JSONUtil.parse(fieldFilter, Map.class));

        // Wrapped twice like getData so EBuilderWeaResult sees both the result and the DTO
        // carrying the trace flag.
        return (WeaResult) EBuilderWeaResult.success(WeaResult.success(listConditionService.getTableSearchCondition(searchConditionDto)), searchConditionDto);
    }
    // Accepts both POST and GET on one path.
    @ApiOperation("获取列表组件筛选-搜索默认值")
    @RequestMapping(value = "/getTableFilterDefaultValue", method = { RequestMethod.POST,RequestMethod.GET })
    public WeaResult<Map<String,Object>> getTableFilterDefaultValue(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId,
            @ApiParam("字段筛选条件")@RequestParam(required = false) String fieldFilter,
            @ApiParam("前端设置的搜索属性名称")@RequestParam(required = false) String filtersName,
            @RequestParam(required = false,defaultValue = "0") Integer wev_performance_trace){
        // Only pageId, compId, filtersName and fieldFilter are set here; terminalType,
        // forceToAdvance and containDetailFields are left as the DTO constructor provides them.
        SearchConditionDto searchConditionDto = new SearchConditionDto(wev_performance_trace == 1);
        searchConditionDto.setPageId(pageId);
        searchConditionDto.setCompId(compId);
        searchConditionDto.setFiltersName(filtersName);
        searchConditionDto.setFieldFilter((Map<String, String>) JSONUtil.parse(fieldFilter, Map.class));

        // Reuses the list service's default-value lookup with the same DTO-plus-result wrapping as
        // getTableCondition.
        return (WeaResult) EBuilderWeaResult.success(success(listConditionService.getTableFilterDefaultValue(searchConditionDto)), searchConditionDto);
    }

    /**
     * 获取列表组件筛选
     */
    @Deprecated
    @ApiOperation("获取图表组件筛选-搜索默认值")
    @GetMapping("/getTableFilters")
    public WeaResult<List<Map<String,Object>>> getTableFilters(
            @ApiParam("页面id") @RequestParam Long pageId,
            @ApiParam("插件id") @RequestParam String compId){
        // Returns the component's filters as a list of maps straight from the list service,
        // without a trace DTO.
        return success(listConditionService.getTableFilters(pageId, compId));
    }

    /**
     * 获取表格组件分组搜索配置-运行
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @ApiOperation("获取表格组件分组搜索配置-运行")
    @PostMapping("/getTableGroupSearch")
    public WeaResult<List<Map<String, Object>>> getTableGroupSearch(ListGroupSearchParamsDto paramsDto){
        // ListGroupSearchParamsDto is bound from request parameters because it carries no
        // @RequestBody; a NestedStopWatch is attached only when the trace value converts to 1,
        // otherwise the field is set to null.
        paramsDto.setNestedStopWatch(Util.getIntValue(paramsDto.getWev_performance_trace()) == 1?new NestedStopWatch():null);
        // Clearing config means a run-mode call cannot supply its own component configuration; the
        // preview variants, guarded by EDIT, decrypt the supplied config instead.
        paramsDto.setConfig(null);
        // The DTO, now holding the stopwatch or null, is passed along with the result so the
        // wrapper sees the same object the service used.
        return (WeaResult) EBuilderWeaResult.success(success(listConditionService.getTableGroupSearch(paramsDto)), paramsDto);
    }
    /**
     * 获取表格组件分组搜索配置-设计器
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.EDIT,id = "pageId")
    @ApiOperation("获取表格组件分组搜索配置-运行")
    @PostMapping("/previewTableGroupSearch")
    public WeaResult<List<Map<String, Object>>> previewTableGroupSearch(ListGroupSearchParamsDto paramsDto){
        // Replaces the encoded config in place with its decrypted text before the service reads
        // it; unlike the run variant, no NestedStopWatch is assigned here.
        paramsDto.setConfig( EbuilderCommonUtil.decryptByLZ(paramsDto.getConfig()));
        // Calls the same service method as getTableGroupSearch, so run and preview differ only in
        // the config and stopwatch set on the DTO.
        return (WeaResult) EBuilderWeaResult.success(success(listConditionService.getTableGroupSearch(paramsDto)), paramsDto);
    }

    /**
     * 获取表格组件分组搜索配置-运行(带分组数量)
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @ApiOperation("获取表格组件分组搜索配置-运行")
    @PostMapping("/getTableGroupSearchWithCount")
    public WeaResult<Map<String, Object>> getTableGroupSearchWithCount(ListGroupSearchParamsDto paramsDto){
        // Same stopwatch rule as getTableGroupSearch: only a trace value of 1 attaches one.
        paramsDto.setNestedStopWatch(Util.getIntValue(paramsDto.getWev_performance_trace()) == 1?new NestedStopWatch():null);
        paramsDto.setConfig(null);
    // getTableGroupSearchCount returns a map rather than the list that getTableGroupSearch
    // returns.
    return (WeaResult) EBuilderWeaResult.success(success(listConditionService.getTableGroupSearchCount(paramsDto)), paramsDto);
    }
    /**
     * 获取表格组件分组搜索配置-设计器(带分组数量)
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.EDIT,id = "pageId")
    @ApiOperation("获取表格组件分组搜索配置-运行")
    @PostMapping("/previewTableGroupSearchWithCount")
    public WeaResult<Map<String, Object>> previewTableGroupSearchWithCount(ListGroupSearchParamsDto paramsDto){
        // Decrypts the config in place as previewTableGroupSearch does, then asks for the counted
        // variant.
        paramsDto.setConfig(EbuilderCommonUtil.decryptByLZ(paramsDto.getConfig()));
        return (WeaResult) EBuilderWeaResult.success(success(listConditionService.getTableGroupSearchCount(paramsDto)), paramsDto);
    }

    /**
     * 获取分类计数(列表组件)
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.VIEW,id = "pageId")
    @PostMapping("/groupWithCount")
    @ApiOperation(value = "获取分类计数")
    public WeaResult<List<Map<String, Object>>> groupWithCount(@RequestParam Long pageId,@RequestParam String compId,
            @RequestParam String otherParams,
            @RequestParam(required = false) String filter,@RequestParam(required = false) String fieldFilter,
            @RequestParam(required = false) String pageFilter){
        // filter, fieldFilter and pageFilter are optional raw strings passed through unparsed; the
        // trailing null config marks this as the run-mode call into groupWithCount.
        return success(listConditionService.groupWithCount(pageId, compId, otherParams,filter,fieldFilter,pageFilter,null));
    }
    /**
     * 预览分类计数(列表组件)
     */
    @Permission(obj = ObjType.PAGE,opt = OptType.EDIT,id = "pageId")
    @PostMapping("/previewGroupWithCount")
    @ApiOperation(value = "获取分类计数")
    public WeaResult<List<Map<String, Object>>> previewGroupWithCount(@RequestParam Long pageId,@RequestParam String compId,
                                                               @RequestParam String otherParams, @RequestParam String config,
                                                               @RequestParam(required = false) String filter,@RequestParam(required = false) String fieldFilter,
                                                               @RequestParam(required = false) String pageFilter){
        // The parameter variable is overwritten with its decrypted form, so the service only ever
        // receives decrypted text.
        config = EbuilderCommonUtil.decryptByLZ(config);
        // Same service call as groupWithCount except for the final argument, which carries the
        // decrypted designer config instead of null.
        return success(listConditionService.groupWithCount(pageId, compId, otherParams,filter,fieldFilter,pageFilter,config));
    }

    // GET endpoint with no @Permission check; it reuses the trace-flag DTO pattern but sets only
    // the component and page ids.
    @GetMapping("/getCustomGroupOptionIds")
    @ApiOperation(value = "获取分类计数")
    public WeaResult<List<String>> getCustomGroupOptionIds(@RequestParam Long pageId,@RequestParam String compId,
                                                                      @RequestParam(required = false,defaultValue = "0") Integer wev_performance_trace){
        SearchConditionDto searchConditionDto = new SearchConditionDto(wev_performance_trace == 1);
        searchConditionDto.setCompId(compId);
        searchConditionDto.setPageId(pageId);
        // Delegates to the filter service and wraps the result with the DTO like the other traced
        // endpoints.
        return (WeaResult) EBuilderWeaResult.success(success(filterConditionService.getCustomGroupOptionIds(searchConditionDto)), searchConditionDto);
    }
}
