/*
 * Fallback RemoteEBTagService whose tag-change notification does nothing with the change object
 * and reports no result.
 */
package com.zalmevel.ebuilder.form.client.service.tag;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.tag.EBTagChangeDto;

/**
 * 标签远程服务RPC的默认实现
 * eb接入方可实现该接口
 *
 */
public class DefaultRemoteEBTagServiceImpl implements RemoteEBTagService {

    /**
     * 该接口不提供默认实现
     * @param changeDto
     * @return
     */
    @Override
    public WeaResult<Boolean> updateFullSearchTagDatas(EBTagChangeDto changeDto) {
        // Callers receive null rather than a WeaResult, for any changeDto.
        return null;
    }

}
