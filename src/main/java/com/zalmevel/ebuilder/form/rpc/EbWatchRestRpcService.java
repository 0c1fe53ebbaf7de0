/*
 * Spring service that hands batch watch and cancel-watch requests to the WatchRest remote
 * interface and returns its WeaResult unchanged.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.my.api.watch.entity.BatchWatchDTO;
import com.zalmevel.my.api.watch.rest.WatchRest;

import org.springframework.stereotype.Service;

/**
 * 关注能力RPC服务
 */
@Service
public class EbWatchRestRpcService {

    @RpcReference
    private WatchRest watchRest;

    public WeaResult<Boolean> batchWatch(BatchWatchDTO batchDto) {
        return watchRest.batchWatch(batchDto);
    }

    public WeaResult<Boolean> batchCancleWatch(BatchWatchDTO batchDto) {
        return watchRest.batchCancleWatch(batchDto);
    }
}
