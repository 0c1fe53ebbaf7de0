/*
 * Exposes the step bar plugin's HTTP endpoints under /api/{module}/{submodule}/stepbar. Each
 * endpoint takes its configuration as a JSON string parameter and parses it with JSONUtil into a
 * map or list. It then hands the result to StepBarService and wraps what comes back in
 * WeaResult.success. The first three endpoints declare a page-edit permission keyed on the pageId
 * parameter. The move-config endpoint instead reads the current user from UserContext and passes
 * it to the service with the parsed rows.
 */
package com.zalmevel.ebuilder.coms.dev.stepbar.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.annotation.Permission;
import com.zalmevel.ebuilder.common.enums.ObjType;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.dev.stepbar.entity.EbddStepbarSortDto;
import com.zalmevel.ebuilder.coms.dev.stepbar.service.StepBarService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/{module}/{submodule}/stepbar")
@Api(tags = "插件服务-eb步骤条接口")
public class StepBarController {

    /**
     * All data lookup and persistence is delegated to this service; the controller only parses
     * parameters and shapes responses.
     */
    @Autowired
    private StepBarService stepBarService;

    /**
     * Designer preview: if the config lacks sourceName or sourceDesc, this returns an empty page
     * without calling the service, e.g. {"sourceName":"a"} gives {list: [], count: 0, pageSize:
     * 50}.
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation(value = "获取插件数据-设计器")
    @PostMapping("/previewData")
    public WeaResult<Map<String, Object>> previewData(@RequestParam Long pageId,
                                                      @RequestParam String compId,
                                                      @RequestParam(defaultValue = "1") int pageNo,
                                                      @RequestParam(defaultValue = "50") int pageSize,
                                                      @RequestParam String config) {
        Map<String, Object> configMap = JSONUtil.parse(config, Map.class);
        Map<String, Object> targetData = new HashMap<>();
        // The empty list is put in the map up front but only reaches the client on the
        // short-circuit branch, since the else branch returns the service's own map.
        List targetList = new ArrayList<>();
        targetData.put("list", targetList);
        // A missing key and an explicit JSON null both count as absent here.
        if (Objects.isNull(configMap.get("sourceName")) || Objects.isNull(configMap.get("sourceDesc"))) {
            targetData.put("count", 0);// 数据总数量
            targetData.put("pageSize", pageSize); // 每页显示记录数量
            return WeaResult.success(targetData);
        } else {
            return WeaResult.success(stepBarService.getData(configMap, pageId, compId, pageNo, pageSize));
        }

    }


    /**
     * Runtime data: unlike previewData there is no completeness check, and parentCompId may be
     * null and is passed through as is.
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation(value = "获取插件数据-运行")
    @PostMapping("/getData")
    public WeaResult<Map<String, Object>> getDatas(@RequestParam Long pageId,
                                                   @RequestParam String compId,
                                                   @RequestParam(required = false) String parentCompId,
                                                   @RequestParam String sourceConfig,
                                                   @RequestParam(defaultValue = "1") int pageNo,
                                                   @RequestParam(defaultValue = "50") int pageSize) {
        Map<String, Object> configMap = JSONUtil.parse(sourceConfig, Map.class);

        // This service overload takes its arguments in a different order from the one in
        // previewData (ids first, config fourth), so swapping them compiles only where types
        // happen to match.
        Map<String, Object> targetData = stepBarService.getData(pageId, compId, parentCompId, configMap, pageNo, pageSize);

        return WeaResult.success(targetData);
    }


    /**
     * pageId and compId serve only the permission check; the service decides from the parsed
     * config alone whether the 'new stage' step is shown.
     */
    @Permission(obj = ObjType.PAGE, opt = OptType.EDIT, id = "pageId")
    @ApiOperation(value = "根据条件判断是否显示'新建阶段'步骤")
    @PostMapping("/checkHasStep")
    public WeaResult<Boolean> checkHasStep(@ApiParam("页面id") @RequestParam Long pageId,
                                            @ApiParam("插件id") @RequestParam String compId,
                                            @RequestParam String config) {
        Map<String, Object> configMap = JSONUtil.parse(config, Map.class);
        return WeaResult.success(stepBarService.checkHasStep(configMap));
    }


    @ApiOperation(value = "保存移动步骤条配置")
    @PostMapping("/moveConfig")
    public WeaResult<Map<String, Object>> saveMoveConfig(@RequestParam String ebddStepbarSortsString) {
        // The user is read before parsing so the service can attribute the saved rows to the
        // caller.
        SimpleEmployee user = UserContext.getCurrentUser();

        // The parameter must be a JSON array of objects; each element is cast to a map below.
        List parse = JSONUtil.parse(ebddStepbarSortsString, List.class);

        List<EbddStepbarSortDto> ebddStepbarSorts = new ArrayList<>();
        // For each element, pageId, dataId, datasetId and comsId are required, since toString on a
        // missing key throws and aborts the whole request before anything is saved. The numeric
        // fields accept numbers or numeric strings, e.g. "12" or 12 both give 12L.
        parse.forEach(item -> {
            Map<String, Object> map1 = (Map<String, Object>) item;
            EbddStepbarSortDto stepbarSortDto = new EbddStepbarSortDto();
            stepbarSortDto.setPageId(Long.parseLong(map1.get("pageId").toString()));
            stepbarSortDto.setComsId(map1.get("comsId").toString());
            stepbarSortDto.setDataId(Long.parseLong(map1.get("dataId").toString()));
            stepbarSortDto.setDatasetId(Long.parseLong(map1.get("datasetId").toString()));
            // Objects.toString with a null default keeps an absent description as null rather than
            // the text "null".
            stepbarSortDto.setStepDesc(Objects.toString(map1.get("stepDesc"), null));
            stepbarSortDto.setStepTitle(Objects.toString(map1.get("stepTitle"), null));
            stepbarSortDto.setSourceConfig(Objects.toString(map1.get("sourceConfig"), null));
            // This flag is required too; Integer.parseInt rejects a missing or non-integer value.
            stepbarSortDto.setStepComsIsSourceData_RPiJOfPOqi(Integer.parseInt(map1.get("stepComsIsSourceData_RPiJOfPOqi").toString()));

            ebddStepbarSorts.add(stepbarSortDto);
        });

        // The rows reach the service in the array's order; userId, stepSort and sourceType are
        // left unset on them here.
        Map<String, Object> map = stepBarService.saveMoveConfig(ebddStepbarSorts, user);
        return WeaResult.success(map);
    }

}
