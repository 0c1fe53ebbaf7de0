/*
 * Routes permission-transfer requests to one of four remote EBPermissionTransferDubboService
 * providers, chosen by TransferObjectType: page, report and workflow each use their own RPC group,
 * while esbflows uses the ungrouped reference. Listing goes through selectPermissionTransObject,
 * which normalises empty results and trims page and report permissions; transfers go through
 * doTransfer. Both look up the provider with getService first and do nothing further when no
 * provider matches the type.
 */
package com.zalmevel.ebuilder.form.rpc.permission.transfer;

import com.zalmevel.ebuilder.form.client.service.permission.transfer.EBPermissionTransferDubboService;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.PermissionTransferBean;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferPermissionType;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class PermissionTransferRPCService {

    @RpcReference(group = "ebuilderpage")
    private EBPermissionTransferDubboService pageTransferDubboService;

    @RpcReference(group = "edcreportd")
    private EBPermissionTransferDubboService reportTransferDubboService;

    @RpcReference(group = "workflow")
    private EBPermissionTransferDubboService workflowTransferDubboService;

    @RpcReference
    private EBPermissionTransferDubboService esbTransferDubboService;

    /**
     * 获取授权对象的列表
     *
     * @param type    选择的权限
     * @param appId   应用id
     * @param orgType 选择被授权的组织类型
     * @param orgId   所在组织id
     */
    public List<PermissionTransferBean> selectPermissionTransObject(TransferObjectType type, Long appId,
                                                                    TransferOrgType orgType, Long orgId, SimpleEmployee user) {
        EBPermissionTransferDubboService eBPermissionTransferDubboService = getService(type);
        // Types without a mapped provider return null here rather than an empty list, so callers
        // can receive either null or an empty list.
        if (eBPermissionTransferDubboService == null) {
            return null;
        }

        List<PermissionTransferBean> permissionTransferBeans = eBPermissionTransferDubboService.selectPermissionTransObject(appId,
                orgType, orgId, user);
        //无数据时返回空列表
        if (CollectionUtils.isEmpty(permissionTransferBeans)) {
            // CollectionUtils.isEmpty covers both a null and an empty remote list, so once a
            // provider is found, this method never returns null.
            return Collections.emptyList();
        }
        //页面和报表只保留数据使用权限
        if (type == TransferObjectType.page || type == TransferObjectType.report) {
            // Each bean's permission types are replaced, not filtered: a bean that listed three
            // types ends up with only data_use. The new list is wrapped in an ArrayList so later
            // code can still add to it or remove from it.
            permissionTransferBeans.forEach(p -> p.setPermissionTypes(new ArrayList<>(Arrays.asList(TransferPermissionType.data_use))));
        }
        return permissionTransferBeans;
    }

    /**
     * 权限移交
     *
     * @param type        移交权限类型
     * @param appId       应用id
     * @param objectId    被授权对象的id
     * @param operateType 移交操作
     * @param orgType     组织方
     * @param sourceOrgId 原组织id
     * @param targetOrgId 授予的组织id
     */
    public void doTransfer(TransferObjectType type, Long appId, Long objectId, TransferOperateType operateType,
                           TransferOrgType orgType, Long sourceOrgId, Long targetOrgId, SimpleEmployee user) {
        EBPermissionTransferDubboService eBPermissionTransferDubboService = getService(type);
        if (eBPermissionTransferDubboService == null) {
            // An unmapped type turns the transfer into a silent no-op rather than an error.
            return;
        }
        eBPermissionTransferDubboService.doTransfer(appId, objectId, operateType, orgType, sourceOrgId,
                targetOrgId, user);
    }

    /**
     * 根据选择类型获取对应的实现服务
     *
     * @param type 选择移交类型
     * @return 服务实现
     */
    private EBPermissionTransferDubboService getService(TransferObjectType type) {
        // A null type throws NullPointerException from the switch itself, and any enum constant
        // not listed here maps to null.
        switch (type) {
            case page:
                return pageTransferDubboService;
            case report:
                return reportTransferDubboService;
            case workflow:
                return workflowTransferDubboService;
            case esbflows:
                return esbTransferDubboService;
            default:
                return null;
        }
    }
}
