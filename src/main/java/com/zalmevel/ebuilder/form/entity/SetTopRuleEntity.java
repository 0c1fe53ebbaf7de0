package com.zalmevel.ebuilder.form.entity;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.Date;

@Data
public class SetTopRuleEntity extends EBBaseEntity {
    private String conditionNegateSql;

    private String conditionText;

    private String conditionSql;

    private Long objId;

    private Long listId;
}
