package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The place of a component in a page layout grid: its item id (i), its width and whether its
 * height follows its content.
 */
@Data
@NoArgsConstructor
public class CompLayoutCfg {
    private Integer w;

    private String i;

    private Boolean autoHeight;

    /**
     * Sets only autoHeight; w and i stay null.
     */
    public CompLayoutCfg(boolean autoHeight) {
        this.autoHeight = autoHeight;
    }
}
