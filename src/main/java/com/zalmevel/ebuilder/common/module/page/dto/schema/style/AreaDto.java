/*
 * Pairs font settings with background settings for one area. StyleDto uses this type for both its
 * title and its content, and either part may be null.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema.style;

import java.io.Serializable;

public class AreaDto implements Serializable {
    private FontDto font;

    private BackgroundDto background;

    public FontDto getFont() {
        return font;
    }

    public BackgroundDto getBackground() {
        return background;
    }

    public void setFont(FontDto font) {
        this.font = font;
    }

    public void setBackground(BackgroundDto background) {
        this.background = background;
    }
}
