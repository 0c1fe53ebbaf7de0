/*
 * Echoes the raw request body back inside a WeaResult, so a caller can see exactly the SQL text
 * that a custom filter sends.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;

import io.swagger.annotations.Api;

import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * demo接口，原样返回请求体
 */
@RestController
@RequestMapping("/papi/ebuilder/coms/demo")
@Api(tags = "demo-原样返回输入的sql，便于自定义接口过滤条件测试")
@WeaPermission(publicPermission = true)
public class DemoController {

    /**
     * The mapping restricts no HTTP method, and the body binds as a plain String with no JSON
     * parsing.
     */
    @RequestMapping("/echo/sql")
    public WeaResult<String> echoSql(@RequestBody String body) {
        return WeaResult.success(body);
    }

}
