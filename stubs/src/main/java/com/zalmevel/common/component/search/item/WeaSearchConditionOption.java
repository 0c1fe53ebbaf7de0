/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaSearchConditionOption, written from its callers in this repository.
 */
package com.zalmevel.common.component.search.item;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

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
    /** Label and value of a cascader option, and its child options. */
    private String label;
    private String value;
    private List<WeaSearchConditionOption> children;
    /** The options of the parent select that show this option (linked selects). */
    private Object parentOptionIds;

    public WeaSearchConditionOption(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
