/*
 * Tracks rights-transfer log rows: it checks for a running transfer, pages logs and marks stuck
 * transfers as failed. Operate status 0 is treated as running, and 2 is the failed state that
 * updateLogStatus writes.
 */
package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.dao.permission.RightTransferLogBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogPO;
import com.zalmevel.ebuilder.form.core.service.permission.RightTransferLogBaseService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import org.springframework.stereotype.Service;

@Service
public class RightTransferLogBaseServiceImpl extends EbBaseServiceImpl<RightTransferLogBaseDao, RightTransferLogPO> implements RightTransferLogBaseService {

    @Override
    public boolean checkInTransfer(Long appId, OrgType orgType, Long orgId, SimpleEmployee user) {
        QueryWrapper<RightTransferLogPO> qw = new QueryWrapper<>();
        // A null appId drops the app filter, so the check then covers running transfers of that
        // org in any app.
        qw.lambda().eq(appId != null, RightTransferLogPO::getAppId, appId).eq(RightTransferLogPO::getOrgType, orgType)
                .eq(RightTransferLogPO::getSourceOrgId, orgId).eq(RightTransferLogPO::getOperateStatus, 0)
                .eq(RightTransferLogPO::getTenantKey, user.getTenantKey()).eq(RightTransferLogPO::getDeleteType, 0);
        // Any matching row counts; a count above zero means a transfer is still running.
        return count(qw) > 0;
    }

    @Override
    public Page<RightTransferLogPO> getLogListPage(QueryWrapper<RightTransferLogPO> queryWrapper, Page<RightTransferLogPO> page, SimpleEmployee user) {
        // The tenant and live-row conditions are added to the caller's wrapper, which is changed
        // in place.
        queryWrapper.lambda().eq(RightTransferLogPO::getTenantKey, user.getTenantKey()).eq(RightTransferLogPO::getDeleteType, 0);
        return page(page, queryWrapper);
    }

    @Override
    public void updateLogStatus() {
        UpdateWrapper<RightTransferLogPO> uw = new UpdateWrapper<>();
        // Every row with status 0 is set to 2, with no tenant or delete-type filter, so rows of
        // all tenants are changed; the result of update is discarded.
        uw.lambda().set(RightTransferLogPO::getOperateStatus, 2).set(RightTransferLogPO::getUpdateTime, new Date())
                .eq(RightTransferLogPO::getOperateStatus, 0);
        update(uw);
    }
}
