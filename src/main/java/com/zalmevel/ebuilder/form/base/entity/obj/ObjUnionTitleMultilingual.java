/*
 * Adds three values to ObjMultilingual. formPageName and showDataName are typed Object and keep
 * whatever type they were set with. associatedApproval is a boxed Boolean that is null until set,
 * so unboxing it unchecked throws NullPointerException.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

/**
 * ObjUnionTitleMultilingual
 *
 * @description 联合组成国际化
 */
public class ObjUnionTitleMultilingual extends ObjMultilingual {
    //联合页面名称
    private Object formPageName;

    //联合表单名称
    private Object showDataName;

    //是否关联审批
    private Boolean associatedApproval;

    public Object getFormPageName() {
        return formPageName;
    }

    public void setFormPageName(Object formPageName) {
        this.formPageName = formPageName;
    }

    public Object getShowDataName() {
        return showDataName;
    }

    public void setShowDataName(Object showDataName) {
        this.showDataName = showDataName;
    }

    public Boolean getAssociatedApproval() {
        return associatedApproval;
    }

    public void setAssociatedApproval(Boolean associtedApproval) {
        this.associatedApproval = associtedApproval;
    }
}
