package com.zalmevel.ebuilder.form.view.nlist.entity;

import lombok.Data;

@Data
public class EbListConfig {
    // AUTOFILLED
    private Long ebListId;

    private String searchConditions;

    private String order;
}
