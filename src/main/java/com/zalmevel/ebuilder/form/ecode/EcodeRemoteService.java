/*
 * Spring service that passes each ecode call unchanged to the injected EcodeRPCService and returns
 * its result. These calls create, update, query, merge, import and unpublish ecode apps. None of
 * the methods adds checks, logging or conversion of its own.
 */
package com.zalmevel.ebuilder.form.ecode;

import com.zalmevel.ebuilder.form.rpc.EcodeRPCService;
import com.zalmevel.ecode.api.dto.AppMergeRpcDto;
import com.zalmevel.ecode.api.dto.CodeDto;
import com.zalmevel.ecode.api.dto.FolderDto;
import com.zalmevel.ecode.api.dto.ImportEcodeDto;

import io.swagger.annotations.ApiOperation;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EcodeRemoteService {

	private static final Logger log = LoggerFactory.getLogger(EcodeRemoteService.class);

	/**
	 * Filled by Spring field injection, and every method calls through it, so the service only
	 * works when obtained from the container, not built with new.
	 */
	@Autowired
	private EcodeRPCService ecodeService;

	@ApiOperation("创建并发布ecode应用")
	public Long create(FolderDto app){
		return ecodeService.create(app);
	}

	@ApiOperation("更新ecode应用代码")
	public Boolean update(FolderDto app) {
		return ecodeService.update(app);
	}

	@ApiOperation("根据ecode应用查询")
	public FolderDto query(FolderDto folderDto){
		return ecodeService.queryByApp(folderDto);
	}

	@ApiOperation("ecode项目合并")
	public FolderDto mergeWithName(AppMergeRpcDto appMergeRpcDto){
		return ecodeService.mergeWithName(appMergeRpcDto);
	}

	/**
	 * Takes the same request as mergeWithName but returns a list of folders rather than a single
	 * one.
	 */
	@ApiOperation("ecode项目合并-非事务")
	public List<FolderDto> mergeAppWithNameNonTransaction(AppMergeRpcDto appMergeRpcDto){
		return ecodeService.mergeAppWithNameNonTransaction(appMergeRpcDto);
	}

	/**
	 * Overload taking the tenant, employee and file ids separately. The overload below takes them
	 * bundled in an ImportEcodeDto.
	 */
	@ApiOperation("ecode导入")
	public FolderDto importEcodeRpc(String tenantKey, Long employeeId, Long fileId){
		return ecodeService.importEcodeRpc(tenantKey, employeeId, fileId);
	}

	@ApiOperation("ecode导入")
	public FolderDto importEcodeRpc(ImportEcodeDto importEcodeDto){
		return ecodeService.importEcodeRpc(importEcodeDto);
	}

	@ApiOperation("取消发布ecode应用, id 或者 name需要有一个不为空")
	public Boolean deleteCode(CodeDto codeDto) {
		return ecodeService.deleteCode(codeDto);
	}
}
