// Stand-in for FormInstallPreCheckServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import java.util.List;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormInstallPreCheckServiceImpl {
    public List<ImportPreCheckResultRpcDto> formInstallPreCheck(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }
    public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }
}
