/*
 * Maps an ebdf_view_designer row: a view's name, type and name label, its object and page ids, and
 * a compStr text column.
 */
package com.zalmevel.ebuilder.form.core.dao.viewdesigner.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_view_designer")
public class ViewDesignerPO extends EBBaseEntity {

    private String compStr;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long pageId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewId;
    private String viewName;
    private String viewType;
    /**
     * Serialized as a JSON string, like the other three Long ids in this class.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long viewNameLabelId;
}
