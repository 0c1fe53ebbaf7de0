/*
 * Maps one ebdf_list_statistics row for MyBatis-Plus. It holds the list, field, join object and
 * sub-form ids, together with the statistics settings kept as strings.
 */
package com.zalmevel.ebuilder.form.core.dao.list.statistics.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_list_statistics")
public class ListStatisticsPO extends EBBaseEntity {

    private String conditionData;
    /**
     * The four Long ids here (fieldId, joinObjId, listId, subFormId) serialize to JSON strings.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;
    private String formType;
    /**
     * isRichtext and statisticsEnable are Strings, not booleans or Integers, so code reading them
     * compares text values.
     */
    private String isRichtext;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long joinObjId;
    private String joinType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    private String statisticsEnable;
    private String statisticsType;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;
}
