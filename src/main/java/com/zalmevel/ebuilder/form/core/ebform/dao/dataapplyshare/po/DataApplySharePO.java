/*
 * Maps an ebdf_data_apply_share row. It links a data id of an object to an applyFrom and an
 * applyTo id, with an Integer status.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_data_apply_share")
public class DataApplySharePO extends EBBaseEntity {

    /**
     * Has no ToStringSerializer, so unlike applyTo it is written to JSON as a number.
     */
    private Long applyFrom;
    private Integer applyStatus;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long applyTo;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
}
