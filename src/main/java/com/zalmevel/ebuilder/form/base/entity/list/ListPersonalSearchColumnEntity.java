/*
 * A search column for personal list settings, built on ViewOrder with three added string fields.
 * The static factory copies a fixed set of inherited properties from a plain ViewOrder into a new
 * instance.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;

import java.io.Serializable;

public class ListPersonalSearchColumnEntity extends ViewOrder implements Serializable {

    private String type;

    private String fieldType;

    /**
     * Kept as a String, so any ordering by this value compares text rather than numbers.
     */
    private String orderIndex;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getOrderIndex() {
        return orderIndex;
    }

    public void setOrderIndex(String orderIndex) {
        this.orderIndex = orderIndex;
    }

    /**
     * Copies eight inherited properties: viewId, fieldId, fieldName, orderType, showOrder, objId,
     * isValid and subFormId. Any other ViewOrder property is not carried over, and type, fieldType
     * and orderIndex stay null. A null viewOrder throws NullPointerException on the first getter
     * call.
     */
    public static ListPersonalSearchColumnEntity orderToPersonal(ViewOrder viewOrder){
        ListPersonalSearchColumnEntity entity = new ListPersonalSearchColumnEntity();
        entity.setViewId(viewOrder.getViewId());
        entity.setFieldId(viewOrder.getFieldId());
        entity.setFieldName(viewOrder.getFieldName());
        entity.setOrderType(viewOrder.getOrderType());
        entity.setShowOrder(viewOrder.getShowOrder());
        entity.setObjId(viewOrder.getObjId());
        entity.setIsValid(viewOrder.getIsValid());
        entity.setSubFormId(viewOrder.getSubFormId());
        return entity;
    }

}
