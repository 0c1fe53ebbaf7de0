/*
 * MyBatis-Plus persistence object for table ebdf_view_describe that holds one text description for
 * a view, keyed by view_id, plus a label id. It also inherits whatever EBBaseEntity declares.
 */
package com.zalmevel.ebuilder.form.base.dao.viewdescribe.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

import java.io.Serializable;

/**
 * 视图描述
 */
@TableName(value = "ebdf_view_describe")
public class ViewDescribePO extends EBBaseEntity implements Serializable {
    @TableField(value = "view_id")
    private Long viewId;

    /**
     * The Java property is describe, but the column is view_describe, so column-based query
     * conditions must use view_describe.
     */
    @TableField(value = "view_describe")
    private String describe;

    /**
     * Written to JSON as a string so that clients parsing numbers as doubles keep every digit of
     * the 64-bit id.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewDescribeLabelId;

    public Long getViewId() {
        return viewId;
    }

    public void setViewId(Long viewId) {
        this.viewId = viewId;
    }


    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
