/*
 * Pairs one target id with the list of FormFieldAuth entries that apply to it, as a plain holder
 * read and written only through its getters and setters.
 */
package com.zalmevel.ebuilder.form.base.entity.field;

import com.zalmevel.ebuilder.form.common.entity.field.FormFieldAuth;

import java.util.List;

public class FieldAuthVo {

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public List<FormFieldAuth> getFormFieldAuths() {
        return formFieldAuths;
    }

    public void setFormFieldAuths(List<FormFieldAuth> formFieldAuths) {
        this.formFieldAuths = formFieldAuths;
    }

    private Long targetId;

    private List<FormFieldAuth> formFieldAuths;
}
