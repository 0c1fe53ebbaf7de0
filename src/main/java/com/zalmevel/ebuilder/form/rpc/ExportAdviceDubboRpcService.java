/*
 * Routes a custom-export notification to the ExportAdviceDubboService instance whose group is
 * taken from the request's adviceBeanName, and returns that service's reply.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.client.service.batch.ExportAdviceDubboService;
import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseExportDataAdviceDto;
import com.zalmevel.ebuilder.form.remote.RpcClientTool;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 自定义导出 通知
 */
@Service
public class ExportAdviceDubboRpcService {

    @Autowired
    private RpcClientTool rpcClientTool;

    /**
     * 按 adviceBeanName 中 ":" 之后的分组调用导出通知服务
     */
    public BaseExportDataAdviceDto dataAdvice(BaseExportDataAdviceDto req) {
        String adviceBeanName = req.getAdviceBeanName();
        // adviceBeanName must be non-null because split is called on it directly. Only the second
        // segment is used: "bean:grp" gives group "grp", "bean:grp:x" also gives "grp", and "bean"
        // leaves the group empty.
        String[] split = adviceBeanName.split(":");
        String group ="";
        if (split.length>1){
            group = split[1];
        }
        ExportAdviceDubboService exportAdviceDubboService =  rpcClientTool.doInvoke(ExportAdviceDubboService.class, group);
        return exportAdviceDubboService.dataAdvice(req);
    }
}
