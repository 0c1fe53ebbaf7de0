/*
 * Pairs a view id with a describe value typed as Object, so readers must check its runtime type
 * before casting.
 */
package com.zalmevel.ebuilder.form.base.entity.viewdescribe;

public class ViewDescribeDto {
    private Long viewId;
    private Object describe;

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }

    public Object getDescribe() {
        return describe;
    }

    public void setDescribe(Object describe) {
        this.describe = describe;
    }

}
