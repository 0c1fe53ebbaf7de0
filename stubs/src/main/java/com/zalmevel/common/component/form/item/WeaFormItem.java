/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaFormItem, written from its callers in this repository.
 */
package com.zalmevel.common.component.form.item;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One item (field) of a form component.
 */
@Data
@NoArgsConstructor
public class WeaFormItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String itemType;
    private Object value;
    private boolean required;
    private boolean readOnly;
    private List<WeaFormOption> options;
    private Map<String, Object> otherParams;
    private boolean disable;
    private WeaBrowserBean browserBean;

    public WeaFormItem(WeaFormItemType itemType) {
        this.itemType = itemType.name();
    }
}
