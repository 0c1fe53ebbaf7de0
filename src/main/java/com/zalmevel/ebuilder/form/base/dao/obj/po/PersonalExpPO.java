/*
 * Maps ebdf_personal_exp, an export setting per list and object: the data operation type, the
 * range of exported fields and the chosen fields as text.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.po;

import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.list.personalization.FieldExportRange;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_personal_exp")
public class PersonalExpPO extends EBBaseEntity {

    private DataOperateType dataOperateType;
    private FieldExportRange exportFieldRange;
    private String exportFields;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
}
