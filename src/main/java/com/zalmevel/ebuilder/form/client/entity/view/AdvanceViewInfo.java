/*
 * Adds two things to BaseViewInfo: the advanced view category and the id of the page that created
 * the view. Both are set and read only through plain accessors.
 */
package com.zalmevel.ebuilder.form.client.entity.view;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

public class AdvanceViewInfo extends BaseViewInfo {

    private static final long serialVersionUID = -7441167043393079874L;
    /**
     * 高级视图分类(日历、甘特图、占用视图等)
     */
    private AdvanceViewTypeEnum advanceViewTypeEnum;
    /**
     * 创建视图的页面id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;

    public AdvanceViewTypeEnum getAdvanceViewTypeEnum() {
        return advanceViewTypeEnum;
    }

    public void setAdvanceViewTypeEnum(AdvanceViewTypeEnum advanceViewTypeEnum) {
        this.advanceViewTypeEnum = advanceViewTypeEnum;
    }

    /**
     * The ToStringSerializer on this field makes Jackson write the id as a JSON string, which
     * keeps large long values exact for clients that parse numbers as doubles.
     */
    public Long getPageId() {
        return pageId;
    }

    public void setPageId(Long pageId) {
        this.pageId = pageId;
    }

}
