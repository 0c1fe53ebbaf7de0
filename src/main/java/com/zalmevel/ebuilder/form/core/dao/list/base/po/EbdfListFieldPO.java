/*
 * Maps one column of a list view to ebdf_list_field. It records the source field and its type, the
 * display name and order, and flags for edit, mobile, sub-form and personal columns. It also links
 * the column to its view, object and sub-form.
 */
package com.zalmevel.ebuilder.form.core.dao.list.base.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import java.util.List;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_field")
public class EbdfListFieldPO extends EBBaseEntity {

    private String canNotLink;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long complexId;
    private String componentKey;
    private String conversionSet;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    private String fieldName;
    private Integer fieldType;
    private Integer isEditField;
    private Integer isMobile;
    private Integer isSubForm;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private Integer personalColumn;
    private String showName;
    private Integer showOrder;
    /**
     * exist = false keeps subFieldList out of every SQL statement MyBatis-Plus generates. It is
     * never loaded from the table and has to be filled in memory.
     */
    @TableField(exist = false)
    private List<ListField> subFieldList;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;
}
