/*
 * Holds one sort key for a mind-map node, made of a field id and a direction flag.
 */
package com.zalmevel.ebuilder.form.base.request.mindmap;

/**
 * 脑图节点的排序请求体
 *
 */
public class MindMapOrderFieldRequest {
    private Long fieldId;
    /**
     * This is a primitive, so absent input gives false; getIsAsc and setIsAsc expose it as the
     * property isAsc.
     */
    private boolean isAsc;

    public Long getFieldId() {
        return fieldId;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public boolean getIsAsc() {
        return isAsc;
    }

    public void setIsAsc(boolean isAsc) {
        this.isAsc = isAsc;
    }
}
