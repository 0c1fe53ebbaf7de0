/*
 * Holds extra settings for one form layout: the layout id, written to JSON as a string, and the
 * flag that decides whether the Excel browsing view is allowed.
 */
package com.zalmevel.ebuilder.form.common.entity.formlayout;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

/**
 * 表单布局类型的扩展配置
 */
public class LayoutTypeSet extends BaseEntity {

    /**
     * 表单布局id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long layoutId;

    /**
     * ceb表单是否允许Excel浏览视图 1:允许 2:不允许
     */
    private String isExcelView;

    /**
     * Java callers get a plain Long here, because only the JSON output turns the id into a string.
     */
    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * The flag is a String, so compare it with "1" or "2" as text; it is null when never set.
     */
    public String getIsExcelView() {
        return isExcelView;
    }

    public void setIsExcelView(String isExcelView) {
        this.isExcelView = isExcelView;
    }
}
