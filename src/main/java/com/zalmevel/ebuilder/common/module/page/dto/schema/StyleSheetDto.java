/*
 * Holds one stylesheet entry of a page schema, an href and a CSS rule string, both null until set,
 * with nothing here requiring either one.
 */
package com.zalmevel.ebuilder.common.module.page.dto.schema;

import java.io.Serializable;

public class StyleSheetDto implements Serializable {
    private String href;
    private String cssRule;

    public String getHref() {
        return href;
    }

    public String getCssRule() {
        return cssRule;
    }

    public void setHref(final String href) {
        this.href = href;
    }

    public void setCssRule(final String cssRule) {
        this.cssRule = cssRule;
    }

}
