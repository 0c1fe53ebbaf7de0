/*
 * Maps an ebdf_relate_view_references row, tying a fieldId and its fieldModule text to a formId
 * and a listId.
 */
package com.zalmevel.ebuilder.form.core.dao.relateview.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_relate_view_references")
public class RelateViewReferencesPO extends EBBaseEntity {

    /**
     * The three Long ids are written to JSON as strings through ToStringSerializer, while
     * fieldModule stays plain text.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    private String fieldModule;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long formId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
}
