/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaFormLayout, written from its callers in this repository.
 */
package com.zalmevel.common.component.form.layout;

import lombok.Data;

import java.io.Serializable;

/**
 * One cell of a form layout: a label over the item keys it shows.
 */
@Data
public class WeaFormLayout implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String label;
    private String groupId;
    private String[] items;
}
