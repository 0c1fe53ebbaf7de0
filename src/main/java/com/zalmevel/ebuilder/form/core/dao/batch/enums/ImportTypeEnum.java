/*
 * The two import modes, import_add and import_update, as kept in ImpExpLogPO.importType.
 */
package com.zalmevel.ebuilder.form.core.dao.batch.enums;

public enum ImportTypeEnum {
    import_add, import_update;
}
