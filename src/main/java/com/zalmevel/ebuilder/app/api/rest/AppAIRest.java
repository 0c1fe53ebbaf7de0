package com.zalmevel.ebuilder.app.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.app.api.rest.vo.AppDataCreatedInfo;
import com.zalmevel.ebuilder.app.api.rest.vo.AppDataTableCreateVo;
import com.zalmevel.ebuilder.common.module.app.dto.AppDto;

/**
 * Contract for building an app and its data tables from a structured request; both methods wrap
 * their result in WeaResult.
 */
public interface AppAIRest {

    /**
     * ai创建应用
     *
     * @param appDto     应用结构
     * @return 创建好的应用id
     */
    WeaResult<Long> createApp(AppDto appDto);

    /**
     * 创建数据表
     *
     * @param createVo 请求参数
     * @return 创建的数据表分组和分组下的数据表
     */
    WeaResult<AppDataCreatedInfo> createDataTable(AppDataTableCreateVo createVo);
}
