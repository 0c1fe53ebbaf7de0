/*
 * Holds a container's background colour and its border as unchecked strings, each null until set.
 * StyleDto holds one as its container part.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema.style;

public class ContainerStyleDto {
    private String backgroundColor;

    private String border;

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getBorder() {
        return border;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBorder(String border) {
        this.border = border;
    }
}
