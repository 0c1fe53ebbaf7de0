/*
 * Adds two field names to the base node DTO: the field for the current level and the field for the
 * parent node.
 */
package com.zalmevel.ebuilder.form.view.mindmap.entity.dto;

import java.io.Serializable;

/**
 * Its superclass's fields are serialized only if that superclass is Serializable too.
 */
public class EbCommonViewMindMapNormalNodeDto extends EbCommonViewMindMapNodeDto implements Serializable {

    //当前层级字段
    private String curnodeField;
    //上级节点字段
    private String supnodeField;

    public String getCurnodeField() {
        return curnodeField;
    }
    public void setCurnodeField(String curnodeField) {
        this.curnodeField = curnodeField;
    }
    public String getSupnodeField() {
        return supnodeField;
    }
    public void setSupnodeField(String supnodeField) {
        this.supnodeField = supnodeField;
    }
}
