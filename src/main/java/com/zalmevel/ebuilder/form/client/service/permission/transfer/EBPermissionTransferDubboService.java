package com.zalmevel.ebuilder.form.client.service.permission.transfer;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.PermissionTransferBean;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;

import java.util.List;

/**
 * Rights transfer of another module (pages, reports, workflow, esb) for an app.
 */
public interface EBPermissionTransferDubboService {

    /** The module's objects of the app where the org holds rights. */
    List<PermissionTransferBean> selectPermissionTransObject(Long appId, TransferOrgType orgType, Long orgId, SimpleEmployee user);

    /**
     * Same arguments as PrintPermissionTransferReq, except for a single objectId instead of a list
     * and no ip.
     */
    void doTransfer(Long appId, Long objectId, TransferOperateType operateType, TransferOrgType orgType, Long sourceOrgId,
                    Long targetOrgId, SimpleEmployee user);
}
