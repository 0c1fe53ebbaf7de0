/*
 * A sort order on a list field, possibly in a sub-form, with a cover field and an order type.
 * Lombok's getSubFormId, getFieldName and setFieldName fulfil OrderWithDetailForm.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class ListOrder extends EBBaseEntity implements OrderWithDetailForm {
    private Long fieldId;

    /**
     * The Long return type satisfies the interface's getSubFormId, which returns Object.
     */
    private Long subFormId;

    private Long coverFieldId;

    private Long listId;

    private String componentKey;

    private String single;

    private String orderType;

    private String fieldName;

    private Long objId;

    private String type;

    private String coverFieldName;

    private Integer isValid;

    private Integer showOrder;
}
