/*
 * Persistent entity mapped to table ebdf_set_top_rule. It holds a condition as text, as SQL and as
 * negated SQL, along with the object id and list id it belongs to.
 */
package com.zalmevel.ebuilder.form.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
@TableName("ebdf_set_top_rule")
public class SetTopRuleEntity extends EBBaseEntity {
    private String conditionNegateSql;

    private String conditionText;

    private String conditionSql;

    private Long objId;

    private Long listId;
}
