/*
 * Sends custom-import notifications to an ImportAdviceDubboService chosen per request, where the
 * group after the colon in adviceBeanName picks the remote instance. That instance then receives
 * either a data notification, whose reply is returned, or an event notification, which has no
 * reply.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.batch.ImportAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseImportDataAdviceDto;
import com.zalmevel.ebuilder.form.remote.RpcClientTool;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义导入 通知
 */
@Service
public class ImportAdviceDubboRpcService {

    @Autowired
    private RpcClientTool rpcClientTool;

    /**
     * 按 adviceBeanName 中 ":" 之后的分组获取导入通知服务
     */
    private ImportAdviceDubboService getAdviceDubboService(BaseImportDataAdviceDto req){
        String adviceBeanName = req.getAdviceBeanName();
        // Same parsing as in the export advice. adviceBeanName must be non-null. "bean:g1" and
        // "bean:g1:x" both give group g1, and a name without a colon leaves the group empty.
        String[] split = adviceBeanName.split(":");
        String group ="";
        if (split.length>1){
            group = split[1];
        }
        ImportAdviceDubboService importAdviceDubboService =  rpcClientTool.doInvoke(ImportAdviceDubboService.class, group);
        return importAdviceDubboService;
    }

    public BaseImportDataAdviceDto dataAdvice(BaseImportDataAdviceDto req) {
        ImportAdviceDubboService importAdviceDubboService = getAdviceDubboService(req);
        return importAdviceDubboService.dataAdvice(req);
    }

    public void eventAdvice(BaseImportDataAdviceDto req) {
        // The service is resolved again for this call, so a data and an event notification for the
        // same request each do their own lookup through RpcClientTool.
        ImportAdviceDubboService importAdviceDubboService = getAdviceDubboService(req);
         importAdviceDubboService.eventAdvice(req);
    }
}
