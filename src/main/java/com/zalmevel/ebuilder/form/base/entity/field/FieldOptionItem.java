package com.zalmevel.ebuilder.form.base.entity.field;

import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * One option of a select field: id and text (id and name from SimpleItem).
 */
@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class FieldOptionItem extends SimpleItem {

    private String archive;
    private String content;
    private String extra;
    private String styleConfig;

    /**
     * content and name get the same text, so readers of either one see the option label.
     */
    public FieldOptionItem(String id, String content) {
        setId(id);
        this.content = content;
        setName(content);
    }
}
