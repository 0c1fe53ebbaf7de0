/*
 * Root of the style tree: a title area and a content area, each an AreaDto with font and
 * background, plus a ContainerStyleDto for the container. All three parts start null and are set
 * independently, and nothing here fills in defaults.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema.style;

import java.io.Serializable;

public class StyleDto implements Serializable {
    private AreaDto title;
    private AreaDto content;
    private ContainerStyleDto container;

    public AreaDto getTitle() {
        return title;
    }

    public AreaDto getContent() {
        return content;
    }

    public ContainerStyleDto getContainer() {
        return container;
    }

    public void setTitle(AreaDto title) {
        this.title = title;
    }

    public void setContent(AreaDto content) {
        this.content = content;
    }

    public void setContainer(ContainerStyleDto container) {
        this.container = container;
    }
}
