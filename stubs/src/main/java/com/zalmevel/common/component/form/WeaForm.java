/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaForm, written from its callers in this repository.
 */
package com.zalmevel.common.component.form;

import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A form component: items by key and their layout.
 */
@Data
public class WeaForm implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, WeaFormItem> items = new LinkedHashMap<>();
    /** Rows of layout cells. */
    private List<List<WeaFormLayout>> layout = new ArrayList<>();
    private Map<String, Object> data = new LinkedHashMap<>();
}
