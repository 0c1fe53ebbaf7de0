/*
 * Holds mobile sizing values: a float height defaulting to 1 and an adaptive flag defaulting to
 * true, both primitives and never null.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema;

import java.io.Serializable;

public class MobileRectDto implements Serializable {
    private float h = 1;
    private boolean adaptive = true;

    public float getH() {
        return h;
    }

    public boolean isAdaptive() {
        return adaptive;
    }

    public void setH(final float h) {
        this.h = h;
    }

    public void setAdaptive(final boolean adaptive) {
        this.adaptive = adaptive;
    }

}
