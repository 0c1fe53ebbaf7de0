/*
 * Maps one ebdf_list_tpa_setting row through MyBatis-Plus. Lombok generates the accessors,
 * toString, and an equals and hashCode that include EBBaseEntity's fields.
 */
package com.zalmevel.ebuilder.form.core.dao.list.base.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_tpa_setting")
public class ListTpaSettingPO extends EBBaseEntity {

    private String commonSearchType;
    private String fixedCol;
    private Integer fixedColCount;
    private Integer hasMerge;
    private String hiddenFieldsForOther;
    private Integer hideFilterField;
    /**
     * Serialized as a JSON string, unlike the Integer flags here, so a large id reaches a
     * JavaScript client intact.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    private Integer manualFilter;
    private String mergeColumnInfo;
    private Integer needOtherCustom;
    private Integer noneOfShow;
    private Integer searchRelationEnable;
}
