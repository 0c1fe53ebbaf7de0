/*
 * Converts packing identifiers into plain strings for the remote call layer, using static methods
 * and no shared state.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.common.packing.interaction.rpc;

import com.zalmevel.ebuilder.common.packing.common.param.PackingParam;

import java.util.Objects;

public class PackingRpcService {
    /**
     * 返回应用ID字符串；未设置应用ID时返回第一个导出ID
     */
    public static String packing(PackingParam packingParam) {
        // If the app ID is null and the export IDs are empty, get() throws NoSuchElementException.
        return Objects.nonNull(packingParam.getAppId()) ? String.valueOf(packingParam.getAppId()) : packingParam.getExportIds().stream().findFirst().get();
    }

    /**
     * 以字符串形式返回任务ID
     */
    public static String packingStatus(Long taskId) {
        // A null taskId becomes the string "null".
        return String.valueOf(taskId);
    }
}
