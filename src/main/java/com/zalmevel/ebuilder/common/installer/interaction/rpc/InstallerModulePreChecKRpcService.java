/*
 * Declares the hooks a module can supply for pre-import checking: a required custom check, plus
 * custom block, final block and auth checks. Each hook takes a request DTO and returns a
 * WeaResult. The three optional hooks default to returning null. An implementer therefore needs to
 * write only importPreModuleCustomCheck, and callers must handle a null result from any hook that
 * is not overridden.
 */
package com.zalmevel.ebuilder.common.installer.interaction.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.pre.ImportPreAuthResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.pre.ImportPreAuthRpcDto;

public interface InstallerModulePreChecKRpcService {

    /**
     * 迁入模块预校验自定义校验
     *
     * @param importPreCheckDto 参数
     * @return 校验结果
     */
    WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomCheck(ImportPreCheckRpcDto importPreCheckDto);

    /**
     * 迁入预校验的自定义阻断校验
     *
     * @param importPreCheckRpcDto 参数
     * @return 结果
     */
    default WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
        return null;
    }

    /**
     * 迁入预校验的自定义最终阻断校验
     *
     * @param importPreCheckRpcDto 参数
     * @return 结果
     */
    default WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomFinallyBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
        // This hook has the same null default as the block check, so overriding one block hook
        // leaves the other returning null.
        return null;
    }

    /**
     * 迁入预校验的自定义授权校验
     *
     * @param importPreAuthRpcDto 入参
     * @return 结果
     */
    default WeaResult<ImportPreAuthResultRpcDto> importPreModuleCustomAuth(ImportPreAuthRpcDto importPreAuthRpcDto) {
        return null;
    }

}
