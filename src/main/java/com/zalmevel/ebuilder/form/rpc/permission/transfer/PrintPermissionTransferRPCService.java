/*
 * Bridges print-template permission transfer to a remote print service in the print RPC group.
 * Listing first collects the form ids of the application's forms through ObjDao, then asks the
 * remote side for grants on those forms. Transfer packs its arguments, the caller's IP and the
 * user into a PrintPermissionTransferReq. A second doTransfer overload forwards a request the
 * caller has already built.
 */
package com.zalmevel.ebuilder.form.rpc.permission.transfer;

import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.entity.PrintPermissionTransferReq;
import com.zalmevel.ebuilder.form.client.service.permission.transfer.print.PrintPermissionTransferDubboService;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.PermissionTransferBean;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOperateType;
import com.zalmevel.ebuilder.form.common.entity.permission.transfer.TransferOrgType;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.HttpServletRequestUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * rpc服务调用打印权限移交
 */
@Service
public class PrintPermissionTransferRPCService {

    @RpcReference(group = "print")
    private PrintPermissionTransferDubboService printPermissionTransferDubboService;

    @Autowired
    private ObjDao objDao;


    /**
     * 获取打印模板的授权列表
     */
    public List<PermissionTransferBean> selectPermissionTransObject(Long appId, TransferOrgType orgType, Long orgId, SimpleEmployee user) {
        //获取当前表单应用下对应的表单
        List<Obj> datas = Optional.ofNullable(objDao.getPrivateObjsV2(user.getTenantKey(), appId, null, null, null, false, null)).orElse(Collections.emptyList());
        // The query above reads the tenant key from user, so user must not be null, and a null DAO
        // result has already become an empty list. Each form id is converted with
        // Util.getLongValue, falling back to null, and kept only if Util.isNotEmpty accepts it; an
        // app with no forms sends an empty id list to the remote service.
        List<Long> formIds = datas.stream()
                .map(e -> Util.getLongValue(e.getFormId(), null))
                .filter(Util::isNotEmpty)
                .collect(Collectors.toList());

        return printPermissionTransferDubboService.selectPermissionTransObject(formIds, orgType, orgId, user);
    }

    public void doTransfer(Long appId, List<Long> objectIds, TransferOperateType operateType,
                           TransferOrgType orgType, Long sourceOrgId, Long targetOrgId, SimpleEmployee user) {
        // Every request field comes from the arguments except the IP, which
        // HttpServletRequestUtil.getIp() supplies at call time, so its value depends on the
        // context the call runs in.
        PrintPermissionTransferReq printPermissionTransferReq = new PrintPermissionTransferReq();
        printPermissionTransferReq.setAppId(appId);
        printPermissionTransferReq.setObjectIds(objectIds);
        printPermissionTransferReq.setOperateType(operateType);
        printPermissionTransferReq.setSourceOrgId(sourceOrgId);
        printPermissionTransferReq.setTargetOrgId(targetOrgId);
        printPermissionTransferReq.setOrgType(orgType);
        printPermissionTransferReq.setIp(HttpServletRequestUtil.getIp());
        printPermissionTransferReq.setUser(user);

        printPermissionTransferDubboService.doTransfer(printPermissionTransferReq);
    }


    /**
     * 执行打印权限移交
     */
    public void doTransfer(PrintPermissionTransferReq printPermissionTransferReq) {
        // Used when the caller has built the whole request, including the IP; nothing is filled in
        // or checked here.
        printPermissionTransferDubboService.doTransfer(printPermissionTransferReq);
    }
}
