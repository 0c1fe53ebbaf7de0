/*
 * An enum with a single constant, so values() holds only EbBatchTrigger.
 */
package com.zalmevel.ebuilder.form.client.entity.esb.enums;

public enum ActionFlowTriggerModeEnum {
    EbBatchTrigger;
}
