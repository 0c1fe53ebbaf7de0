/*
 * Keeps one row per third-party app, keyed by the app id, holding its enableCreateForm switch.
 * saveOrUpdate reads that row with get, then either inserts a new one through add or changes the
 * flag and update time of the existing row.
 */
package com.zalmevel.ebuilder.form.apprun.service.impl;

import com.zalmevel.ebuilder.form.apprun.dao.EbuilderTpaAppDao;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderTpaAppPO;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderTpaAppRequest;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaAppService;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbuilderTpaAppServiceImpl implements EbuilderTpaAppService {

    @Autowired
    private EbuilderTpaAppDao ebuilderTpaAppDao;


    /**
     * The row id is the app id itself, so each app has at most one row; creator and tenant key
     * come from the user, and both timestamps are set at insert.
     */
    public void add(Long appId, Integer enableCreateForm, SimpleEmployee user) {
        EbuilderTpaAppPO po = new EbuilderTpaAppPO();
        po.setEnableCreateForm(enableCreateForm);
        po.setId(appId);

        po.setUpdateTime(DateUtils.getCurrentTimestamp());
        po.setCreateTime(DateUtils.getCurrentTimestamp());
        po.setCreator(user.getEmployeeId());
        po.setTenantKey(user.getTenantKey());

        this.add(po);
    }

    public void add(EbuilderTpaAppPO po) {
        ebuilderTpaAppDao.insert(po);
    }

    /**
     * Returns the number of rows removed by the batch delete on primary key.
     */
    public int delete(List<Long> appIds) {
        return ebuilderTpaAppDao.deleteBatchIds(appIds);
    }


    /**
     * 通过主键查询第三方应用信息
     * @param appId 应用id
     * @param user 当前用户信息
     * @return 第三方应用信息 {@link EbuilderTpaAppPO}
     */
    @Override
    public EbuilderTpaAppPO get(Long appId, SimpleEmployee user) {
        // The user is not used: the lookup is by primary key alone, with no tenant filter.
        return ebuilderTpaAppDao.selectById(appId);
    }

    /**
     * 保存或更新 第三方应用主表实体信息
     * @param request 请求体 {@link EbuilderTpaAppRequest}
     * @param user 用户信息
     * @return 保存或更新结果对象 {@link EbuilderTpaAppPO}
     */
    @Override
    public EbuilderTpaAppPO saveOrUpdate(EbuilderTpaAppRequest request, SimpleEmployee user) {
        Long appId = request.getAppId();
        Integer enableCreateForm = request.getEnableCreateForm();

        EbuilderTpaAppPO ebuilderTpaAppPO = this.get(appId,user);
        // No row for the app leads to an insert; otherwise only the flag and update time change on
        // the loaded row before updateById.
        if(Util.isEmpty(ebuilderTpaAppPO)){
            this.add(appId, enableCreateForm, user);
        }else{
            ebuilderTpaAppPO.setEnableCreateForm(enableCreateForm);
            ebuilderTpaAppPO.setUpdateTime(DateUtils.getCurrentTimestamp());
            ebuilderTpaAppDao.updateById(ebuilderTpaAppPO);
        }
        return ebuilderTpaAppPO;
    }


}
