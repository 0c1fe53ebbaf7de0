package com.zalmevel.ebuilder.form.core.dao.button.po;

import com.baomidou.mybatisplus.annotation.TableName;
import com.zalmevel.common.base.entity.base.BaseEntity;
import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
@TableName("ebdf_button")
public class ButtonPO extends BaseEntity {

    private String enable;

    private Long nameLabelId;

    private Integer showOrder;

    private String tipsMessage;

    private Long tipsMessageLabelId;
}
