/*
 * Exposes a GET endpoint that fills an import pre-check request with the current user's employee
 * id and tenant key plus fixed literal ids, then passes it to the pre-check RPC service injected
 * by bean name.
 */
package com.zalmevel.ebuilder.form.installer.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerModulePreChecKRpcService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = {"/api/ebuilder/form/ebform/installer","/api/ebuilder{appId}/form/ebform/installer"})
public class EbFormInstallerTestController {

    // This bean name matches the @Service name on EbuilderFormInstallerPreChecKRpcServiceImpl, so
    // calls go to that class's pre-check logic.
    @Resource(name = "ebuilderform_InstallerModulePreChecKRpcService")
    private InstallerModulePreChecKRpcService installerModulePreChecKRpcService;

    @GetMapping("/installerCheck")
    public WeaResult installerCheck(){
        SimpleEmployee user = UserContext.getCurrentUser();
        ImportPreCheckRpcDto importPreCheckRpcDto=new ImportPreCheckRpcDto();
        importPreCheckRpcDto.setOperatorId(user.getEmployeeId());
        importPreCheckRpcDto.setTaskId(1056360155970404353L);
        importPreCheckRpcDto.setFileId(1056360125778796548L);
        importPreCheckRpcDto.setService("weaver-ebuilder-form-service");
        importPreCheckRpcDto.setIeType("ebuilder");
        importPreCheckRpcDto.setExportId(1012583615792562177L);
        importPreCheckRpcDto.setTenantKey(user.getTenantKey());
        // The returned result, including any blocking message, is discarded, so the endpoint
        // answers success whatever the check found.
        installerModulePreChecKRpcService.importPreModuleCustomBlock(importPreCheckRpcDto);
        return WeaResult.success("success");
    }
}
