package com.zalmevel.ebuilder.designer.api.rest;

import com.zalmevel.common.base.entity.result.WeaResult;

import io.swagger.annotations.Api;

/**
 * @description ebuilder函数相关接口
 */
@Api("ebuilder函数相关接口")
public interface FunctionRest {

    /**
     * 更新函数引用组件的代码内容版本号
     * @param eCodeId 代码id
     * @param codeContent 代码内容
     * @return 更新操作是否成功
     */
    WeaResult<Boolean> updateFunctionECodeContentVersion(Long eCodeId, String codeContent);
}
