/*
 * Exposes HTTP endpoints for listing and saving menu groups of an application. The module and
 * submodule come from the URL path and are passed on unchanged to MenuGroupService, which handles
 * all the storage work. groupType separates the kinds of group and defaults to 0 when the request
 * leaves it out. Both endpoints wrap the service result in a successful WeaResult, and there is no
 * error branch here.
 */
package com.zalmevel.ebuilder.common.function.menu;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/bs/{module}/{submodule}/group")
@Api(tags = "ebuilder-菜单分组接口")
@WeaPermission(publicPermission = true)
public class MenuGroupController {

    /**
     * Field-injected service, and the only collaborator, used by both endpoints.
     */
    @Autowired
    private MenuGroupService menuGroupService;

    /**
     * Reads the groups of one application, filtered by the module and submodule from the path and
     * by groupType.
     */
    @GetMapping(value = "/list")
    @ApiOperation("分组列表")
    public WeaResult<List<MenuGroupEntity>> list(@ApiParam("应用id") @RequestParam Long appid,
                                                 @ApiParam("一级模块") @PathVariable("module") String module,
                                                 @ApiParam("二级模块") @PathVariable("submodule") String submodule,
                                                 @ApiParam("是否是自定义分组") @RequestParam(required = false, defaultValue = "0") int groupType) {
        return WeaResult.success(menuGroupService.listByAppId(appid, module, submodule, groupType));
    }

    @PostMapping(value = "/save")
    @ApiOperation("保存")
    public WeaResult<List<MenuGroupEntity>> save(@ApiParam("所属应用") @RequestParam Long appid,
                                                 @ApiParam("分组数据") @RequestParam String groups,
                                                 @ApiParam("一级模块") @PathVariable("module") String module,
                                                 @ApiParam("二级模块") @PathVariable("submodule") String submodule,
                                                 @ApiParam("是否是自定义分组") @RequestParam(required = false, defaultValue = "0") int groupType) {
        // The groups arrive as a single JSON array string in a request parameter rather than a
        // JSON body, and are parsed into entities before saving.
        List<MenuGroupEntity> groupList = JSONUtil.parseToList(groups, MenuGroupEntity.class);
        // Returns the list produced by the service save, not the parsed input, so the caller sees
        // what the service returns after saving.
        return WeaResult.success(menuGroupService.save(appid, groupList, module, submodule, groupType));
    }
}
