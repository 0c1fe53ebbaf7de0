/*
 * Answers the four pre-import check calls of InstallerModulePreChecKRpcService with null results
 * and no effect beyond logging. The custom check and the custom block calls write an info log on
 * entry. The final block and auth calls return null without logging. The class holds no state
 * besides its static logger.
 */
package com.zalmevel.ebuilder.common.installer.interaction.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.pre.ImportPreAuthResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.pre.ImportPreAuthRpcDto;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 给EB的迁入预校验接口的默认实现
 */
public class DefaultInstallerModulePreChecKRpcService implements InstallerModulePreChecKRpcService {

    private static final Logger logger = LoggerFactory.getLogger(DefaultInstallerModulePreChecKRpcService.class);

    /**
     * The method returns null instead of a WeaResult, so a caller has no check result to read and
     * must test for null before using it.
     */
    @Override
    public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomCheck(ImportPreCheckRpcDto importPreCheckDto) {
        logger.info("进入DefaultInstallerModulePreChecKRpcService.importPreModuleCustomCheck默认实现");
        return null;
    }

    @Override
    public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
        logger.info("进入DefaultInstallerModulePreChecKRpcService.importPreModuleCustomBlock默认实现");
        return null;
    }

    /**
     * Unlike the two methods above, this one writes no log, so a call to it leaves no trace.
     */
    @Override
    public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomFinallyBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }

    @Override
    public WeaResult<ImportPreAuthResultRpcDto> importPreModuleCustomAuth(ImportPreAuthRpcDto importPreAuthRpcDto) {
        return null;
    }
}
