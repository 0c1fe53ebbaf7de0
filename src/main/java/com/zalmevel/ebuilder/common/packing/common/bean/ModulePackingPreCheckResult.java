/*
 * Result of a module's packing pre-check: a pass flag and a message.
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class ModulePackingPreCheckResult {
    private Boolean checkResult;

    private String checkMessage;
}
