/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchConditionOption, written from its callers in this repository.
 */
package com.zalmevel.common.component.search.item;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * One option of a select item in a search form.
 */
@Data
@NoArgsConstructor
public class WeaSearchConditionOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String content;
    private boolean disabled;

    public WeaSearchConditionOption(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
