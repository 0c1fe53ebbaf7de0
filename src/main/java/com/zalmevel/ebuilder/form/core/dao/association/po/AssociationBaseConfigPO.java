/*
 * Row of ebdf_association_base_config extending EBBaseEntity, with Lombok accessors and an
 * equality that includes the base fields.
 */
package com.zalmevel.ebuilder.form.core.dao.association.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_association_base_config")
public class AssociationBaseConfigPO extends EBBaseEntity {

    /**
     * Jackson writes this id as a JSON string, so values beyond 2^53 keep all their digits in
     * JavaScript clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    private String associationSettingStyle;
    private Integer showAssociationSetting;
}
