package com.zalmevel.ebuilder.form.entity.datasource;

import lombok.Data;

@Data
public class ViewDataSource {
    private Long dsTableId;

    private String dsSourceType;
}
