/*
 * Runs SQL on an external source for callers under /sapi/{module}/external/data. The
 * ExecuteSqlEntity comes either from a cache entry named by paramsRedisKey or from the params
 * JSON. The key wins when it is non-empty, and params is then ignored, although Spring still
 * requires params to be present because it is declared as a required request parameter. Exceptions
 * from parsing or execution are not caught here, so they leave the handler unwrapped.
 */
package com.zalmevel.ebuilder.datasource.api.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.service.impl.ExternalDataService;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.mc.util.StringUtils;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 外部的流程调用器
 **/

@RestController
@RequestMapping("/sapi/{module}/external/data")
public class ExternalDsLogicAction {
    private static final Logger logger = LoggerFactory.getLogger(ExternalDsLogicAction.class);
    @Autowired
    private ExternalDataService externalDataService;
    @Autowired
    private LogicBaseCache logicBaseCache;
    @RequestMapping("/executeSql")
    public WeaResult<Map<String, Object>> executeSql(@RequestParam("params")String params,@RequestParam(value = "paramsRedisKey",required = false)String paramsRedisKey){
        if(StringUtils.isNotEmpty(paramsRedisKey)){
            // The cached value is cast to ExecuteSqlEntity, so an entry of any other type fails
            // with ClassCastException.
            ExecuteSqlEntity entity = (ExecuteSqlEntity)logicBaseCache.getAndDeleteCache(paramsRedisKey);
            return WeaResult.success(externalDataService.executeSql(entity));
        }else{
            ExecuteSqlEntity entity = JSONObject.parseObject(params, ExecuteSqlEntity.class);
            return WeaResult.success(externalDataService.executeSql(entity));
        }
    }

}
