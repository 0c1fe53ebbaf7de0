package com.zalmevel.ebuilder.form.base.utils;

import lombok.Data;

@Data
public class SearchParamUtil {

    private String commonSearchFields;
    private String searchParams;
}
