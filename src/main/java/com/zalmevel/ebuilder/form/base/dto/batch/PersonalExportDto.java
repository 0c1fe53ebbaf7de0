/*
 * Lombok-generated bean for remembered per-user export settings of a list: the object and list
 * ids, the data state, the field range, the chosen fields, and whether to remember them. Generated
 * equals and hashCode also compare the EBBaseEntity state.
 */
package com.zalmevel.ebuilder.form.base.dto.batch;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.list.personalization.FieldExportRange;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/**
 * 导出记住,数据状态为空表示不生效,无需判断,否则数据状态为表单所有的时候需要直接取全部的字段
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class PersonalExportDto extends EBBaseEntity {
    /**
     * Both ids are emitted as JSON strings so 64-bit values keep full precision in clients.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    /*
     * 数据状态
     */
    private DataOperateType dataOperateType;

    /**
     * 字段范围
     */
    private FieldExportRange exportFieldRange;

    /**
     * 所选字段
     */
    private List<String> exportFields;

    /**
     * Primitive, so it defaults to false and cannot be null, unlike every other field here.
     */
    private boolean remember;
}
