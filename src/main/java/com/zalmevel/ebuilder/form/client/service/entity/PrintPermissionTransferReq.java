/*
 * Bundles one print rights transfer: the app, object ids, operation, org type, source and target
 * orgs, the caller and IP.
 */
package com.zalmevel.ebuilder.form.client.service.entity;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import java.util.List;

import lombok.Data;

@Data
public class PrintPermissionTransferReq {

    private Long appId;
    private String ip;
    /**
     * Holds several object ids, where the general transfer service takes one.
     */
    private List<Long> objectIds;
    private TransferOperateType operateType;
    private TransferOrgType orgType;
    private Long sourceOrgId;
    private Long targetOrgId;
    private SimpleEmployee user;
}
