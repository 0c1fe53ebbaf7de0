package com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_add_data_limit_msg_log")
public class AddDataLimitMsgLogPO extends BaseEntity {
}
