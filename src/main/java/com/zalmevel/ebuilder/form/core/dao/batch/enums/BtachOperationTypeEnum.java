/*
 * The two operation kinds, op_import and op_export, as held in ImpExpLogPO.operationType.
 */
package com.zalmevel.ebuilder.form.core.dao.batch.enums;

public enum BtachOperationTypeEnum {
    op_import, op_export;
}
