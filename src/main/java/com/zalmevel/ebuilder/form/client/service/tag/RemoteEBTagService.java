package com.zalmevel.ebuilder.form.client.service.tag;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.entity.tag.EBTagChangeDto;

/**
 * 标签远程服务RPC
 *
 */
public interface RemoteEBTagService {

    /**
     * 开发者需要通过RPC通知平台标签异动信息
     * @param changeDto
     * @return
     */
    WeaResult<Boolean> updateFullSearchTagDatas(EBTagChangeDto changeDto);

}
