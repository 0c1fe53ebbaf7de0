package com.zalmevel.ebuilder.form.common.entity.permission.transfer;

/**
 * Objects whose permissions a permission transfer moves, copies or deletes.
 */
public enum TransferObjectType {
    form, formView, formButton, formRelation, formPrint, formData, page, report, workflow, esbflows
}
