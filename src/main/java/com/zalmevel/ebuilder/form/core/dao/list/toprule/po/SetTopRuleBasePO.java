package com.zalmevel.ebuilder.form.core.dao.list.toprule.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_set_top_rule_base")
public class SetTopRuleBasePO extends BaseEntity {
}
