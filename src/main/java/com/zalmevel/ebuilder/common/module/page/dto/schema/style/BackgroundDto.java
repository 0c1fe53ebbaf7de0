/*
 * Holds a background colour and a background image as plain strings, with no parsing or checks,
 * and either may be null. AreaDto holds one of these beside a FontDto.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema.style;

import java.io.Serializable;

public class BackgroundDto implements Serializable {
    private String backgroundColor;

    private String backgroundImage;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
}
