/*
 * Spring service that relays to-do operations to a remote WaitRest: checking which entities in a
 * batch are pending to-dos, fetching their to-do details, listing to-dos by query, and creating or
 * updating a to-do module. Each call returns the remote WeaResult envelope unchanged, and the
 * Swagger annotations only describe the methods.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.my.api.wait.entity.BaseWaitProcessDTO;
import com.zalmevel.my.api.wait.entity.BatchWaitEntityDTO;
import com.zalmevel.my.api.wait.entity.QueryWaitDTO;
import com.zalmevel.my.api.wait.entity.WaitModuleDTO;
import com.zalmevel.my.api.wait.rest.WaitRest;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class WaitRestRPCService {

    @RpcReference
    private WaitRest waitRest;

    @ApiOperation("判断是否是待办事项返回待办事项集合")
    public WeaResult<List<Long>> isWaitEntity(@ApiParam("关注事项") BatchWaitEntityDTO dto) {
        return waitRest.isWaitEntity(dto);
    }

    @ApiOperation("获取事项待办信息")
    public WeaResult<List<BaseWaitProcessDTO>> getWaitDetails(BatchWaitEntityDTO dto) {
        return waitRest.getWaitDetails(dto);
    }

    @ApiOperation("获取待办列表")
    public WeaResult<List<BaseWaitProcessDTO>> getWaitList(QueryWaitDTO dto) {
        return waitRest.getWaitList(dto);
    }

    public WeaResult<Boolean> createOrUpdateWaitModule(WaitModuleDTO module) {
        return waitRest.createOrUpdateWaitModule(module);
    }

}
