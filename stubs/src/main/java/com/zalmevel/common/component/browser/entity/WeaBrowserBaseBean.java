/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaBrowserBaseBean, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.entity;

import lombok.Data;

import java.io.Serializable;
import java.util.Map;

/**
 * What the front end needs to open a browser (selection dialog).
 */
@Data
@SuppressWarnings("rawtypes")
public class WeaBrowserBaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map browserDialogProps;
    private String quickSearchName;
    private boolean hasAdvanceSearch;
}
