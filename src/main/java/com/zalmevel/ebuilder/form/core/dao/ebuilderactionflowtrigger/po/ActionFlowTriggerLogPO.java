package com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_action_flow_trigger_log")
public class ActionFlowTriggerLogPO extends BaseEntity {
}
