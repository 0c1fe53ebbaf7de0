/*
 * One ordering entry of a view: the object, the field by name and id, orderType, showOrder,
 * isValid and a subform id.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview;

import lombok.Data;

@Data
public class ViewOrder {
    private Long objId;

    private String fieldName;

    private Long fieldId;

    private Long viewId;

    private Integer orderType;

    private Integer showOrder;

    private Boolean isValid;

    private String subFormId;

    private Integer thirdPartyFlag;
}
