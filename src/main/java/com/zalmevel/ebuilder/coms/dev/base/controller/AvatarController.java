/*
 * Exposes user avatar lookups over HTTP, delegating each lookup to AvatarService and wrapping the
 * answer in a success WeaResult; the batch endpoint simply repeats the single lookup for every id
 * it receives.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.dev.base.service.AvatarService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/{module}/{submodule}/avatar")
@Api(tags = "插件服务-头像插件接口")
@WeaPermission(publicPermission = true)
public class AvatarController {

    @Autowired
    private AvatarService avatarService;

    @ApiOperation("获取用户头像")
    @GetMapping(value = "/getData")
    public WeaResult<Map<String, Object>> getData(@ApiParam("用户id") @RequestParam Long uid) {
        // The uid is a required request parameter, so Spring rejects a request without it before
        // this method runs.
        return WeaResult.success(avatarService.getData(uid));
    }

    @ApiOperation("批量获取用户头像")
    @PostMapping(value = "/getDataBatch")
    public WeaResult<List<Map<String, Object>>> getDataBatch(@ApiParam("用户id集合") @RequestBody List<Long> uidList) {
        // The result keeps the order and length of uidList: [7, 9, 7] yields three maps, with id 7
        // looked up twice because duplicates are not merged, and an empty list returns an empty
        // list.
        List<Map<String, Object>> result = new ArrayList<>();
        uidList.forEach(uid -> {
            result.add(avatarService.getData(uid));
        });
        return WeaResult.success(result);
    }

}
