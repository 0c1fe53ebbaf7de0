package com.zalmevel.ebuilder.form.entity.datasource;

import lombok.Data;

@Data
public class ViewDataSource {
    // AUTOFILLED
    private Long dsTableId;

    private String dsSourceType;
}
