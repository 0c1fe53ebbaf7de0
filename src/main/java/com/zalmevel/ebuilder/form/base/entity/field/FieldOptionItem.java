package com.zalmevel.ebuilder.form.base.entity.field;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One option of a select field: id and text.
 */
@Data
@NoArgsConstructor
public class FieldOptionItem {

    private String archive;
    private String content;
    private String extra;
    private String id;
    private String name;
    private String styleConfig;

    public FieldOptionItem(String id, String content) {
        this.id = id;
        this.content = content;
        this.name = content;
    }
}
