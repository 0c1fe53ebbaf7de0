/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaBrowserBean, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * A browser (selection dialog) of a module and type, e.g. ("hrm", "resource").
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class WeaBrowserBean extends WeaBrowserBaseBean {

    private static final long serialVersionUID = 1L;

    private String module;
    private String type;
    private boolean multiple;
    private boolean showCheckStrictly;
    private Map<String, Object> requestHeaderParams;
    private Map<String, Map<String, String>> browserSearchAdvancedProps;
    private Map<String, Object> browserTableProps;
    private Map<String, Object> noneTabProps;
    /** Parameters the front end passes back when it asks for the browser's props, data, completion, chosen data, history and condition data. */
    private Map<String, Object> propParams;
    private Map<String, Object> dataParams;
    private Map<String, Object> completeParams;
    private Map<String, Object> destDataParams;
    private Map<String, Object> historyParams;
    private Map<String, Object> conditionDataParams;
    private Map<String, Object> commonParams;
    private Map<String, Object> cardDetailDialogParams;
    /** Switches of the associative (type-ahead) input, by name. */
    private Map<String, ?> browserAssociativeProps;
    private boolean disabledTabCache;

    public WeaBrowserBean(String module, String type) {
        this.module = module;
        this.type = type;
    }

    public WeaBrowserBean(String module, String type, boolean multiple) {
        this(module, type);
        this.multiple = multiple;
    }
}
