/*
 * Maps one row of table ebdf_flow_event_mapping. Each row links a form data record and a sub-form
 * to two request ids: the initial one and the new one.
 */
package com.zalmevel.ebuilder.form.workflowtrigger.dao.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.base.entity.base.BaseEntity;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@JsonInclude(JsonInclude.Include.NON_NULL)
@TableName("ebdf_flow_event_mapping")
public class FlowTriggerIdMappingPO extends BaseEntity {

    /**
     * Each id is written to JSON as a string. The class-level NON_NULL setting leaves unset fields
     * out of the output.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long formDataId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long newId; // 新请求id
    @JsonSerialize(using = ToStringSerializer.class)
    private Long oldId; // 初始请求id
}
