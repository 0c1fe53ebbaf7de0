package com.zalmevel.ebuilder.form.entity.base;

import lombok.Data;

@Data
public class PageResponse<T> {
    private String records;
}
