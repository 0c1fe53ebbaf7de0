package com.zalmevel.ebuilder.form.apprun.service;

import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaAppPO;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderTpaAppRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * One record per application: the implementation uses the application id itself as the record's
 * primary key.
 */
public interface EbuilderTpaAppService {

    /**
     * 通过主键查询第三方应用信息
     * @param appId 应用id
     * @param user 当前用户信息
     * @return 第三方应用信息 {@link EbuilderTpaAppPO}
     */
    EbuilderTpaAppPO get(Long appId, SimpleEmployee user);

    /**
     * 保存或更新 第三方应用主表实体信息
     * @param request 请求体 {@link EbuilderTpaAppRequest}
     * @param user 用户信息
     * @return 保存或更新结果对象 {@link EbuilderTpaAppPO}
     */
    EbuilderTpaAppPO saveOrUpdate(EbuilderTpaAppRequest request, SimpleEmployee user);

}
