package com.zalmevel.ebuilder.form.entity;

import lombok.Data;
import java.util.Date;

@Data
public class SetTopRuleEntity {
    // AUTOFILLED
    private String conditionNegateSql;

    private String conditionText;

    private String conditionSql;

    private Long objId;

    private Long id;

    private Long listId;

    private String tenantKey;

    private Date createTime;

    private Integer deleteType;

    private Date updateTime;
}
