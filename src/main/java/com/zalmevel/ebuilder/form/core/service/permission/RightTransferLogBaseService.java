package com.zalmevel.ebuilder.form.core.service.permission;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Logs of rights transfers (ebdf_right_transfer_log rows).
 */
public interface RightTransferLogBaseService extends EbBaseService<RightTransferLogPO> {

    /** True while a transfer of the org's rights in the app is running (operate status 0). */
    boolean checkInTransfer(Long appId, OrgType orgType, Long orgId, SimpleEmployee user);

    /**
     * Page of undeleted logs in the user's tenant. The given wrapper gets these conditions added
     * and so is changed.
     */
    Page<RightTransferLogPO> getLogListPage(QueryWrapper<RightTransferLogPO> queryWrapper, Page<RightTransferLogPO> page, SimpleEmployee user);

    /** Marks transfers left running (by a stop of the server) as failed. */
    void updateLogStatus();
}
