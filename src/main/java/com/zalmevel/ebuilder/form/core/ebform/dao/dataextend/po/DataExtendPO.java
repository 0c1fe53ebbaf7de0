/*
 * Maps an ebdf_data_extend row pairing a dataId and an objId, both sent to JSON as strings, with a
 * rightType text. Equals and hashCode also cover the inherited fields.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.dataextend.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_data_extend")
public class DataExtendPO extends EBBaseEntity {

    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String rightType;
}
