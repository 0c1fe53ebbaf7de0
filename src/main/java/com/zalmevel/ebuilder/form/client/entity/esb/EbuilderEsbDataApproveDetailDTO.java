/*
 * Pairs a form field id with a workflow field id, each optionally inside a sub form, and carries a
 * value string. All five fields are plain Strings with no checks, so ids arrive as text and may be
 * null.
 */
package com.zalmevel.ebuilder.form.client.entity.esb;

import java.io.Serializable;

public class EbuilderEsbDataApproveDetailDTO implements Serializable {

    private String ebFieldId;
    private String wfFieldId;
    private String subFormId;
    private String wfSubFormId;
    private String value;

    public String getWfSubFormId() {
        return wfSubFormId;
    }

    public void setWfSubFormId(String wfSubFormId) {
        this.wfSubFormId = wfSubFormId;
    }

    public String getEbFieldId() {
        return ebFieldId;
    }

    public void setEbFieldId(String ebFieldId) {
        this.ebFieldId = ebFieldId;
    }

    public String getWfFieldId() {
        return wfFieldId;
    }

    public void setWfFieldId(String wfFieldId) {
        this.wfFieldId = wfFieldId;
    }

    public String getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(String subFormId) {
        this.subFormId = subFormId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
