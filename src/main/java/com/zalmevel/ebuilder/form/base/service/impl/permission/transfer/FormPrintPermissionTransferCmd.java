/*
 * Hands print-permission transfers for a form off to a print-permission RPC service and logs the
 * result. getFormPrintPermissionByOrg lists the print objects an org holds rights on within an
 * app. formPrintPermissionTransfer opens one log detail per selected print object (status 3, right
 * "data_read") and sends a single request covering all of them. It then marks every detail 1 on
 * success, or 2 with the stack trace on failure, so one error fails all details for that form.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.transfer;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dto.permission.transfer.PermissionTransferVO;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferRequest;
import com.zalmevel.ebuilder.form.base.request.permission.transfer.PermissionTransferSelectRequest;
import com.zalmevel.ebuilder.form.base.service.permission.transfer.PermissionTransferLogService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.PrintPermissionTransferReq;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.PermissionTransferBean;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferObjectType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.rpc.permission.transfer.PermissionTransferRPCService;
import com.zalmevel.ebuilder.form.rpc.permission.transfer.PrintPermissionTransferRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class FormPrintPermissionTransferCmd {
    private static final Logger log = LoggerFactory.getLogger(FormPrintPermissionTransferCmd.class);
    @Autowired
    private PermissionTransferRPCService permissionTransferRPCService;
    @Autowired
    private PermissionTransferLogService permissionTransferLogService;
    @Autowired
    private PrintPermissionTransferRPCService printPermissionTransferRPCService;

    /**
     * A null answer from the RPC service becomes an empty list, and a non-null answer is returned
     * as is.
     */
    public List<PermissionTransferBean> getFormPrintPermissionByOrg(Long appId, TransferOrgType orgType, Long orgId, SimpleEmployee user) {
        List<PermissionTransferBean> permissionTransferBeans = printPermissionTransferRPCService.selectPermissionTransObject(appId, orgType, orgId, user);
        if (permissionTransferBeans == null) {
            return Collections.emptyList();
        }
        return permissionTransferBeans;
    }

    /**
     * Returns without logging or calling the remote service when no print objects are selected.
     */
    public void formPrintPermissionTransfer(String operateKey, Long logId, Obj obj, List<PermissionTransferVO.PermissionTransferBeanVO> formPrints,
                                            PermissionTransferRequest request, SimpleEmployee user) {
        if (CollectionUtils.isEmpty(formPrints)) {
            return;
        }
        PermissionTransferSelectRequest transferObject = request.getTransferObject();
        Long appId = request.getAppId();
        TransferOrgType objectType = transferObject.getObjectType();
        // The source org is the selected object's id and the target is converted with
        // getLongValue. Together with the org type they tell the remote service whose rights to
        // move.
        Long sourceOrgId = transferObject.getId();
        Long targetOrgId = Util.getLongValue(transferObject.getTargetId());
        TransferOperateType operateType = request.getOperateType();

        // All details are written before the RPC call, so a failure can still be recorded against
        // each print object through the collected logIds.
        List<RightTransferLogDetailPO> logDetailList = new ArrayList<>(formPrints.size());
        for (PermissionTransferVO.PermissionTransferBeanVO permissionTransferBeanVO : formPrints) {
            Long objectId = permissionTransferBeanVO.getId();
            String objectName = permissionTransferBeanVO.getName();
            RightTransferLogDetailPO rightTransferLogDetailPO = permissionTransferLogService.initLogDetail(logId,
                    TransferObjectType.formPrint, objectId,
                    objectName, obj.getId(), null, 3, null,
                    "data_read", user);
            logDetailList.add(rightTransferLogDetailPO);
        }
        List<Long> logIds = logDetailList.stream().map(BaseEntity::getId).collect(Collectors.toList());
        try {
            List<Long> objectIds = formPrints.stream().map(PermissionTransferVO.PermissionTransferBeanVO::getId).collect(Collectors.toList());
            PrintPermissionTransferReq printPermissionTransferReq = new PrintPermissionTransferReq();
            printPermissionTransferReq.setAppId(appId);
            printPermissionTransferReq.setObjectIds(objectIds);
            printPermissionTransferReq.setOperateType(operateType);
            printPermissionTransferReq.setSourceOrgId(sourceOrgId);
            printPermissionTransferReq.setTargetOrgId(targetOrgId);
            printPermissionTransferReq.setOrgType(objectType);
            printPermissionTransferReq.setIp(request.getIpAddress());
            printPermissionTransferReq.setUser(user);
            // One call covers every object id, and the operate type is passed through, so the
            // remote service performs the transfer, copy or delete.
            printPermissionTransferRPCService.doTransfer(printPermissionTransferReq);
            permissionTransferLogService.batchUpdateLogDetailStatusAndErrMsg(logIds, 1, null, user);
        } catch (Exception e) {
            log.error("formPrintPermissionTransfer error:{}", e);
            permissionTransferLogService.batchUpdateLogDetailStatusAndErrMsg(logIds, 2, ExceptionUtils.getStackTrace(e), user);
        }
    }

}
