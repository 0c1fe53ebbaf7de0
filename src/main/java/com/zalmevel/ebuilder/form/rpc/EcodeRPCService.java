/*
 * Spring wrapper around the remote EcodeService for create, update, query, merge, import and
 * unpublish operations. Each method passes its arguments straight through and returns the remote
 * reply with no checks or conversion.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ecode.api.dto.AppMergeRpcDto;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.ecode.api.dto.ImportEcodeDto;
import com.zalmevel.ecode.api.rpc.EcodeService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.springframework.stereotype.Service;

/***
 * ecode服务rpc调用类
 */
@Service
public class EcodeRPCService {
    /**
     * Every method below goes through this one reference, so all of them share the timeout value
     * set on the annotation.
     */
    @RpcReference(timeout = 30000)
    private EcodeService ecodeService;
    @ApiOperation("创建并发布ecode应用")
    public Long create(FolderDto app) {
        return ecodeService.create(app);
    }

    @ApiOperation("更新ecode应用代码")
    public Boolean update(FolderDto app) {
        return ecodeService.update(app);
    }
    /**
     * The description repeats that of update, but the call goes to updateSimpleReactApp.
     */
    @ApiOperation("更新ecode应用代码")
    public Boolean updateSimpleReactApp(FolderDto app) {
        return ecodeService.updateSimpleReactApp(app);
    }

    /**
     * Calls queryByApp on the remote service, the same as the queryByApp method below.
     */
    @ApiOperation("根据ecode应用查询")
    public FolderDto query(FolderDto folderDto) {
        return ecodeService.queryByApp(folderDto);
    }

    @ApiOperation("ecode项目合并")
    public FolderDto mergeWithName(AppMergeRpcDto appMergeRpcDto) {
        return ecodeService.mergeWithName(appMergeRpcDto);
    }

    /**
     * Unlike mergeWithName, this returns a list of folders.
     */
    @ApiOperation("ecode项目合并-非事务")
    public List<FolderDto> mergeAppWithNameNonTransaction(AppMergeRpcDto appMergeRpcDto) {
        return ecodeService.mergeAppWithNameNonTransaction(appMergeRpcDto);
    }

    @ApiOperation("ecode导入")
    public FolderDto importEcodeRpc(String tenantKey, Long employeeId, Long fileId) {
        return ecodeService.importEcodeRpc(tenantKey, employeeId, fileId);
    }

    /**
     * Overload that takes the import details as one DTO instead of separate tenant, employee and
     * file ids.
     */
    @ApiOperation("ecode导入")
    public FolderDto importEcodeRpc(ImportEcodeDto importEcodeDto) {
        return ecodeService.importEcodeRpc(importEcodeDto);
    }

    @ApiOperation("取消发布ecode应用, id 或者 name需要有一个不为空")
    public Boolean deleteCode(CodeDto codeDto) {
        // The id-or-name requirement in the annotation is not checked here and is left to the
        // remote service.
        return ecodeService.deleteCode(codeDto);
    }
    @ApiOperation("根据应用查询")
    public FolderDto queryByApp(FolderDto app) {
        return ecodeService.queryByApp(app);
    }
}
