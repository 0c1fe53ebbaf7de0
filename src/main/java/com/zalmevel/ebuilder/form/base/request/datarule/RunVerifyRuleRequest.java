/*
 * Bundles a verify-rule run: the verify rule ids as one string, the form data to check and the
 * form id.
 */
package com.zalmevel.ebuilder.form.base.request.datarule;

import com.zalmevel.common.form.data.FormData;

public class RunVerifyRuleRequest {

    /**
     * @Fields verifyIds:校验规则ID
     */
    private String verifyIds;

    /**
     * @Fields formData:表单数据
     */
    private FormData formData;

    /**
     * Form id held as a String here, unlike the Long objId in the other request classes, so it is
     * passed on with no numeric conversion.
     */
    private String objId;

    public String getVerifyIds() {
        return verifyIds;
    }

    public void setVerifyIds(String verifyIds) {
        this.verifyIds = verifyIds;
    }

    public FormData getFormData() {
        return formData;
    }

    public void setFormData(FormData formData) {
        this.formData = formData;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }
}
