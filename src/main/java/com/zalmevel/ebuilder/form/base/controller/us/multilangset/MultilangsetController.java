/*
 * Provides the read and save endpoints for the multilingual ("globe") settings by delegating to
 * the inherited base controller. Each call passes the fixed module and sub-module names. getdata
 * binds a required JSON object body to a map, and savedata receives the raw body text. Both
 * endpoints carry public permission, and the two prefixes let the same handlers answer with or
 * without an appId segment.
 */
package com.zalmevel.ebuilder.form.base.controller.us.multilangset;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.multilangset.controller.MultilangsetBaseController2;

import io.swagger.annotations.ApiOperation;

import java.util.Map;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 多语言控制层
 */
@RestController
@RequestMapping(value = { "/api/ebuilder/form/fs","/api/ebuilder{appId}/form/fs" })
public class MultilangsetController extends MultilangsetBaseController2 {

    // These two names are passed on every delegated call. They are not final, so reassigning
    // either one would change the module identity both endpoints send to the base controller.
    private static String MODULE="ebuilder";
    private static String SECMODULE="form";


    // The required flag means a request without a body is rejected by Spring before super.getData
    // is reached.
    @PostMapping("/multilangset/getdata")
    @ApiOperation("获取小地球多语言设置数据")
    @WeaPermission(publicPermission = true)
    public WeaResult<Map> getData(@RequestBody(required = true) Map<String,Object> paramss){
        return super.getData(MODULE,SECMODULE,paramss);
    }

    @PostMapping("/multilangset/savedata")
    @ApiOperation("保存小地球多语言设置数据")
    @WeaPermission(publicPermission = true)
    public WeaResult<Map> saveData(@RequestBody(required = true) String jsonData){
        return super.saveData(MODULE,SECMODULE,jsonData);
    }
}
