/*
 * Gives the form and workflow item constants their upper-case codes, "EBUILDERFORM" and
 * "EBUILDERWORKFLOW", which getMoudleCode returns.
 */
package com.zalmevel.ebuilder.form.base.contants;

public enum EbdfItemCode {

    ebuilderForm("EBUILDERFORM"),ebuilderWorkflow("EBUILDERWORKFLOW");

    private String moudleCode;

    EbdfItemCode(String moudleCode) {
        this.moudleCode = moudleCode;
    }

    public String getMoudleCode() {
        return moudleCode;
    }
}
