/*
 * Lists print objects of given forms where an org holds rights, and applies transfers described by
 * a PrintPermissionTransferReq.
 */
package com.zalmevel.ebuilder.form.client.service.permission.transfer.print;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.ebuilder.form.client.service.entity.PrintPermissionTransferReq;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.PermissionTransferBean;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;

import java.util.List;

/**
 * Rights transfer of print templates of forms (print module).
 */
public interface PrintPermissionTransferDubboService {

    /**
     * Takes form ids, where the general transfer service takes an app id.
     */
    List<PermissionTransferBean> selectPermissionTransObject(List<Long> formIds, TransferOrgType orgType, Long orgId, SimpleEmployee user);

    /**
     * The request carries the object ids, operation, org type and source and target orgs in one
     * bean.
     */
    void doTransfer(PrintPermissionTransferReq printPermissionTransferReq);
}
