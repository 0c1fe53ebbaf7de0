/*
 * Abstract base for custom action code tied to a form. It holds the operation type, form id and
 * form data id, and subclasses supply before and after hooks, each of which takes a
 * CustomJavaCodeDto.
 */
package com.zalmevel.ebuilder.form.client.customjavacode;

import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaCodeDto;

public abstract class EbuilderActionJavaCode {

    private String operateType;
    private Long formId;
    private Long formDataId;


    public EbuilderActionJavaCode() {

    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Long getFormDataId() {
        return formDataId;
    }

    public void setFormDataId(Long formDataId) {
        this.formDataId = formDataId;
    }

    /**
     * Implementations may throw any checked exception, which propagates to whoever calls the hook.
     */
    public abstract void before(CustomJavaCodeDto customJavaCodeDto) throws Exception;

    public abstract void after(CustomJavaCodeDto customJavaCodeDto) throws Exception;

}
