/*
 * Holds text styling for an area as four strings: colour, size, style and weight. Values are
 * stored and returned exactly as given, with no parsing, defaults or validation, and each stays
 * null until set. AreaDto pairs one FontDto with a BackgroundDto.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema.style;

import java.io.Serializable;

public class FontDto implements Serializable {
    private String color;

    private String fontSize;

    private String fontStyle;

    private String fontWeight;

    public String getColor() {
        return color;
    }

    public String getFontSize() {
        return fontSize;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }
}
