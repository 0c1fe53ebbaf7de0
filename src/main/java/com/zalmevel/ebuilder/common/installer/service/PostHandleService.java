package com.zalmevel.ebuilder.common.installer.service;

import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;

/**
 * 后置处理服务
 *
 */
@Deprecated
public interface PostHandleService {

    /**
     * 执行后置处理
     *
     * @param postProcessContext 后置处理上下文
     */
    void postHandle(PostProcessContext postProcessContext);
}
