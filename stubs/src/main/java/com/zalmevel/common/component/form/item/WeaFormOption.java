/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaFormOption, written from its callers in this repository.
 */
package com.zalmevel.common.component.form.item;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

/**
 * One option of a form item.
 */
@Data
@NoArgsConstructor
public class WeaFormOption implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String content;

    public WeaFormOption(String id, String content) {
        this.id = id;
        this.content = content;
    }
}
