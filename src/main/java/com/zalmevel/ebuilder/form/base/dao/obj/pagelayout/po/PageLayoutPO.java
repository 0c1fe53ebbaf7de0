/*
 * Maps rows of ebdf_page_layout, a named layout of a form object for a terminal type, with Lombok
 * accessors and an equality that also compares the base entity's fields.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.EqualsAndHashCode;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_page_layout")
public class PageLayoutPO extends EBBaseEntity {

    private Integer isDefault;
    private String layoutDescribe;
    /**
     * Long ids are written to JSON as strings, so clients that read numbers as doubles keep every
     * digit.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long layoutDescribeLabelId;
    private String layoutName;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long layoutNameLabelId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    private String terminalType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long appId;

    /**
     * Sets only object, name and terminal type for a new layout; every other field stays null.
     */
    public PageLayoutPO(Long objId, String layoutName, String terminalType) {
        this.objId = objId;
        this.layoutName = layoutName;
        this.terminalType = terminalType;
    }
}
