/*
 * Maps an ebdf_add_data_limit_msg_log row: a message's content and its send result, both text,
 * plus the EBBaseEntity fields.
 */
package com.zalmevel.ebuilder.form.core.ebform.dao.datalimit.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_add_data_limit_msg_log")
public class AddDataLimitMsgLogPO extends EBBaseEntity {

    private String msgContent;
    private String msgSendResult;
}
