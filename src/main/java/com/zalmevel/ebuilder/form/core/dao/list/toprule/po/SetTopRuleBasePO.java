package com.zalmevel.ebuilder.form.core.dao.list.toprule.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_set_top_rule_base")
public class SetTopRuleBasePO extends EBBaseEntity {

    private String conditionText;
    /**
     * listId goes to JSON as a string, so JavaScript clients keep digits past 2^53.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
}
