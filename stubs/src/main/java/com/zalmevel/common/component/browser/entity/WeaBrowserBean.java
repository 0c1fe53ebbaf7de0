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

    public WeaBrowserBean(String module, String type) {
        this.module = module;
        this.type = type;
    }

    public WeaBrowserBean(String module, String type, boolean multiple) {
        this(module, type);
        this.multiple = multiple;
    }
}
