package com.zalmevel.ebuilder.form.view.list.dao.list.po;

import lombok.Data;

@Data
public class EbCommonListFilterSetPO {
    // AUTOFILLED
    private Long filterId;

    private String name;

    private Double minNum;

    private Double maxNum;

    private Integer showOrder;

    private String dateScope;

    private String optKey;
}
