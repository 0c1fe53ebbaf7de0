// Stand-in for FormInstallPreCheckServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerModulePreChecKRpcService;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import java.util.List;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormInstallPreCheckServiceImpl implements InstallerModulePreChecKRpcService {

    /** The module's custom pre-check: the first of its form pre-checks that fails, else a passed check. */
    @Override
    public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomCheck(ImportPreCheckRpcDto importPreCheckDto) {
        List<ImportPreCheckResultRpcDto> checks = formInstallPreCheck(importPreCheckDto);
        if (checks != null) {
            for (ImportPreCheckResultRpcDto check : checks) {
                if (check != null && !check.isCheckStatus()) {
                    return WeaResult.success(check);
                }
            }
        }
        ImportPreCheckResultRpcDto passed = new ImportPreCheckResultRpcDto();
        passed.setCheckStatus(true);
        return WeaResult.success(passed);
    }

    public List<ImportPreCheckResultRpcDto> formInstallPreCheck(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }
    public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }
}
