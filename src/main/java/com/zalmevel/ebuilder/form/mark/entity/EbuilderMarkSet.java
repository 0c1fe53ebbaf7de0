package com.zalmevel.ebuilder.form.mark.entity;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

import java.util.Map;

/**
 * A mark (serial number) set on a form object: the field it fills, the mark definition it follows, whether
 * it is in use, and its place in the list (table ebdf_markset).
 */
@Data
@TableName("ebdf_markset")
public class EbuilderMarkSet extends EBBaseEntity {

    private Long objId;

    private Long targetId;

    private Long markFieldId;

    private Long markDefId;

    private Long workflowId;

    /**
     * `use` is quoted because USE is a MySQL keyword. The backticks go into the generated SQL as
     * written.
     */
    @TableField("`use`")
    private Integer use;

    private String contentChange;

    private String codeEmptyUpdate;

    private String conditionData;

    private Long conditionId;

    private Integer forbidEdit;

    private String remarks;

    private Long remarksLabelid;

    private String markSourceType;

    private Integer showOrder;

    /**
     * Fields marked exist = false are not columns. MyBatis-Plus leaves them out of insert, update
     * and select.
     */
    @TableField(exist = false)
    private Map<String, Object> data;

    @TableField(exist = false)
    private String type;

    @TableField(exist = false)
    private String elogMarkOrder;

    @TableField(exist = false)
    private String showName;

    @TableField(exist = false)
    private Boolean isSystem;
}
