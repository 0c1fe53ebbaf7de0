/*
 * Keeps per-user personalization of table components: editing, reading, restoring defaults,
 * filtering visible columns and reading a personal sort order. Each endpoint takes the current
 * user from UserContext and hands it to TablePersonalService, so every read and write is done for
 * the caller. Edit, get and restore also take the module key from the path, while the
 * column-filter and sort endpoints pass only pageId, compId and the user.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.module.designer.vo.TablePersonalizationVO;
import com.zalmevel.ebuilder.coms.dev.base.service.TablePersonalService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Answers under both /api and /sapi, with the module path segment used as the key that separates
 * one module's settings from another's.
 */
@RestController
@RequestMapping({"/api/{module}/{submodule}/personal", "/sapi/{module}/{submodule}/personal"})
@Api(tags = "列表服务-列表组件个性化设置接口")
@WeaPermission(publicPermission = true)
public class TablePersonalController {

    @Autowired
    private TablePersonalService tablePersonalService;

    // Receives the whole personalization object as a JSON body and saves it through
    // editUserSettingAll.
    @PostMapping("/editTablePersonalization")
    @ApiOperation("编辑个性化设置")
    public WeaResult editTablePersonalization(@RequestBody TablePersonalizationVO tablePersonalization,
                                              @PathVariable("module") String moduleKey) {
        // Read before the service call so the setting is stored against the requesting user, not
        // against anything in the body.
        SimpleEmployee user = UserContext.getCurrentUser();
        // Overwrites any moduleKey in the body with the path segment, so the saved record always
        // belongs to the module named in the URL.
        tablePersonalization.setModuleKey(moduleKey);
        return WeaResult.success(tablePersonalService.editUserSettingAll(tablePersonalization, user));
    }

    // A GET keyed by page, component and module, returning the service's result for the current
    // user.
    @GetMapping("/getTablePersonalization")
    @ApiOperation("获取个性化设置")
    public WeaResult getTablePersonalization(@RequestParam("pageId") Long pageId,
                                             @RequestParam("compId") String compId,
                                             @PathVariable("module") String moduleKey) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(tablePersonalService.getTablePersonalization(pageId, compId, moduleKey, user));
    }

    // currentSettingMenu is required and passed on, so the service knows which settings menu the
    // user is restoring.
    @GetMapping("/restoreDefaultUserSetting")
    @ApiOperation("恢复默认配置")
    public WeaResult restoreDefaultUserSetting(@RequestParam("pageId") Long pageId,
                                               @RequestParam("compId") String compId,
                                               @RequestParam("currentSettingMenu") String currentSettingMenu,
                                               @PathVariable("module") String moduleKey) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(tablePersonalService.restoreDefaultUserSetting(pageId, compId, moduleKey, currentSettingMenu, user));
    }

    // No module key is passed here, so the service selects the columns using only page, component
    // and user.
    @GetMapping("/filterPersonalColumn")
    @ApiOperation("根据个性化设置筛选显示列")
    public WeaResult filterPersonalColumn(@RequestParam("pageId") Long pageId,
                                          @RequestParam("compId") String compId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(tablePersonalService.filterPersonalColumn(pageId, compId, user));
    }

    // Like filterPersonalColumn, it passes no module key and relies on pageId, compId and the
    // current user alone.
    @GetMapping("/getTablePersonalSorted")
    @ApiOperation("查询个人设置的排序")
    public WeaResult getTablePersonalSorted(@RequestParam("pageId") Long pageId,
                                            @RequestParam("compId") String compId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(tablePersonalService.getTablePersonalSorted(pageId, compId, user));

    }

}
