package com.zalmevel.ebuilder.form.core.dao.list.toprule.po;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A list's pinned-row rule as the core layer reads it: the rule table that SetTopRuleEntity writes (ebdf_set_top_rule;
 * the name ebdf_set_top_rule_base named a table nothing writes, so the component's query never saw a saved rule).
 */
@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_set_top_rule")
public class SetTopRuleBasePO extends EBBaseEntity {

    /**
     * Only the rule text is mapped here. The SQL columns that SetTopRuleEntity writes to the same
     * table stay unread.
     */
    private String conditionText;
    /**
     * Sent as a JSON string, so an id above 2^53 keeps every digit in a JavaScript client.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
}
