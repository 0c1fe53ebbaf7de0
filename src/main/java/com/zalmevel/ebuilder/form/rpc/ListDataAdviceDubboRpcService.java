/*
 * Forwards list-page query advice requests to a remote ListDataAdviceDubboService that is chosen
 * per request. Each public method first resolves the remote proxy through
 * getListDataAdviceDubboService, which takes the RPC group from the request's advice group. It
 * then makes one remote call with the same request object. Any exception from the lookup or the
 * call is logged and turned into a null return, so callers get null instead of an error.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.list.advice.ListDataAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.AfterListDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.BaseListDataAdviceDto;
import com.zalmevel.ebuilder.form.client.service.list.advice.dto.BeforeListDataAdviceDto;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.RpcClientTool;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName ListDataAdviceDubboRpcService
 * @Description 列表数据通知增强 dubbo rpc调用服务
 */
@Service
public class ListDataAdviceDubboRpcService {

    private static final Logger log = LoggerFactory.getLogger(ListDataAdviceDubboRpcService.class);


    /**
     * Proxies are resolved through this tool by interface type and group on every call. This class
     * keeps no proxy of its own between calls.
     */
    @Autowired
    private RpcClientTool rpcClientTool;


    /**
     * 列表页面的 sql 查询前
     */
    public BeforeListDataAdviceDto beforeWhere(BeforeListDataAdviceDto req) {
        // A failure while resolving the proxy lands in the same catch as a failure of the remote
        // call, so both give null.
        try {
            ListDataAdviceDubboService listDataAdviceDubboService = getListDataAdviceDubboService(req);
            return listDataAdviceDubboService.beforeWhere(req);
        } catch (Exception e) {
            log.error("ListDataAdviceDubboRpcService beforeQuery error",e);
            return null;
        }
    }

    /**
     * 列表页面的 sql 查询前
     */
    public BeforeListDataAdviceDto beforeQueryMul(BeforeListDataAdviceDto req) {
        // Follows the same flow as beforeWhere but calls the remote beforeQueryMul. A null return
        // means the lookup or the remote call failed, or the remote side returned null.
        try {
            ListDataAdviceDubboService listDataAdviceDubboService = getListDataAdviceDubboService(req);
            return listDataAdviceDubboService.beforeQueryMul(req);
        } catch (Exception e) {
            log.error("ListDataAdviceDubboRpcService beforeQuery error",e);
            return null;
        }
    }

    /**
     * 列表页面的 sql 查询前
     */
    public String beforeQuery(BeforeListDataAdviceDto req) {
        // The remote String is returned unchanged, so null can mean either a remote null or a
        // caught failure.
        try {
            ListDataAdviceDubboService listDataAdviceDubboService = getListDataAdviceDubboService(req);
            return listDataAdviceDubboService.beforeQuery(req);
        } catch (Exception e) {
            log.error("ListDataAdviceDubboRpcService beforeQuery error",e);
            return null;
        }
    }


    /**
     * 列表页面的 sql 查询后
     */
    public AfterListDataAdviceDto afterQuery(AfterListDataAdviceDto req) {
        try {
            ListDataAdviceDubboService listDataAdviceDubboService = getListDataAdviceDubboService(req);
            return listDataAdviceDubboService.afterQuery(req);
        } catch (Exception e) {
            log.error("ListDataAdviceDubboRpcService afterQuery error",e);
            return null;
        }
    }

    private ListDataAdviceDubboService getListDataAdviceDubboService(BaseListDataAdviceDto req) {
        // Starting from the empty string keeps the lookup group non-null. Example: adviceGroup
        // "g1" gives doInvoke(ListDataAdviceDubboService.class, "g1"). When Util.isNotEmpty
        // rejects the advice group, the empty string is kept.
        String group = "";
        // 基于组名不同调用不同的同组等rpc服务
        if (Util.isNotEmpty(req.getAdviceGroup())) {
            group = req.getAdviceGroup();
        }
        return rpcClientTool.doInvoke(ListDataAdviceDubboService.class,group);
    }
}
