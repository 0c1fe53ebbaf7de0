package com.zalmevel.ebuilder.form.core.dao.button.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_button_action")
public class ButtonActionPO extends EBBaseEntity {
}
