package com.zalmevel.ebuilder.form.common.entity.impexp;

/**
 * What an import does with a row: add it, update the matching one, or only look it up.
 */
public enum DataOperateType {
    add,
    update,
    select;
}
