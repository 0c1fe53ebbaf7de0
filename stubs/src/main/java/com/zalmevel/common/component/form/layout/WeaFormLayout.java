/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaFormLayout, written from its callers in this repository.
 */
package com.zalmevel.common.component.form.layout;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * One cell of a form layout: a label over the item keys it shows.
 */
@Data
@NoArgsConstructor
public class WeaFormLayout implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private String groupId;
    private String[] items;
    private boolean hide;
    private int labelSpan;
    private String helpTip;

    public WeaFormLayout(String id, String label, String[] items) {
        this.id = id;
        this.label = label;
        this.items = items;
    }
}
