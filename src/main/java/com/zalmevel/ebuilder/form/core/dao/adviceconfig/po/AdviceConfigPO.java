/*
 * Row of table ebdf_advice_config on top of the common EBBaseEntity columns; Lombok generates the
 * accessors, and its equals and hashCode include the base entity's fields.
 */
package com.zalmevel.ebuilder.form.core.dao.adviceconfig.po;

import com.zalmevel.ebuilder.form.common.entity.adviceconfig.enums.AdviceConfigTypeEnum;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_advice_config")
public class AdviceConfigPO extends EBBaseEntity {

    private AdviceConfigTypeEnum adviceType;
    private String beanName;
    private String businessId;
    private String dubboGroup;
}
