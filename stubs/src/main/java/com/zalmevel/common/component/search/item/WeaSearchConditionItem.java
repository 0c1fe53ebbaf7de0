/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchConditionItem, written from its callers in this repository.
 */
package com.zalmevel.common.component.search.item;

import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One item (field) of a search form.
 */
@Data
@NoArgsConstructor
public class WeaSearchConditionItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private WeaSearchConditionItemType itemType;
    private Boolean multiple;
    private Boolean condition;
    private boolean required;
    private boolean readOnly;
    private Object value;
    private List<WeaSearchConditionOption> options;
    private Map<String, Object> otherParams;
    private WeaBrowserBean browserBean;
    /** The browser of a share (permission) item. */
    private WeaBrowserBean shareBrowserBean;
    /** Parameters of a plugin item (the front-end component it loads). */
    private Map<String, Object> pluginParams;
    private String templateId;
    private String placeholder;

    public WeaSearchConditionItem(WeaSearchConditionItemType itemType) {
        this.itemType = itemType;
    }
}
