package com.zalmevel.ebuilder.form.common.entity.list;

import lombok.Data;
import java.util.Date;

@Data
public class ListOrder {
    // AUTOFILLED
    private Long fieldId;

    private Long subFormId;

    private Long coverFieldId;

    private Long listId;

    private String componentKey;

    private String single;

    private String orderType;

    private Long id;

    private String fieldName;

    private Long objId;

    private String type;

    private String coverFieldName;

    private Integer isValid;

    private Integer showOrder;

    private Date createTime;

    private Date updateTime;
}
