// Stand-in for FormInstallPreCheckServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import java.util.List;

public class FormInstallPreCheckServiceImpl {
    public List<ImportPreCheckResultRpcDto> formInstallPreCheck(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }
    public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }
}
