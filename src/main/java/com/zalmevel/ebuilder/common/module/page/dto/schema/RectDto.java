package com.zalmevel.ebuilder.common.module.page.dto.schema;

import lombok.Data;

import java.io.Serializable;

/**
 * Position and size of a page element on the layout grid.
 */
@Data
public class RectDto implements Serializable {
    private float x;

    private float y;

    private float w;

    private float h;
}
