package com.zalmevel.ebuilder.form.core.dao.system.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_slow_log")
public class SlowLogPO extends EBBaseEntity {

    private String executeMethod;
}
