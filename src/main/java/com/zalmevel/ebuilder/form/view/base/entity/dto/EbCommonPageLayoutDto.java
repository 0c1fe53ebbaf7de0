/*
 * Extends the page-layout entity with a view name and watermark settings, a plain bean that is set
 * and read only through its accessors.
 */
package com.zalmevel.ebuilder.form.view.base.entity.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;

public class EbCommonPageLayoutDto extends PageLayoutEntity {

    /**
     * 视图名称
     */
    private String name;

    /**
     * Kept as an int rather than a boolean, so any value, not only 0 or 1, can be stored.
     */
    private int isSysWartermark;
    /**
     * Held as raw text; nothing here parses or checks it.
     */
    private String wartermarkConfig;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIsSysWartermark() {
        return isSysWartermark;
    }

    public void setIsSysWartermark(int isSysWartermark) {
        this.isSysWartermark = isSysWartermark;
    }

    public String getWartermarkConfig() {
        return wartermarkConfig;
    }

    public void setWartermarkConfig(String wartermarkConfig) {
        this.wartermarkConfig = wartermarkConfig;
    }
}
