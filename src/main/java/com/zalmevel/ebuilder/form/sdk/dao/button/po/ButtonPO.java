/*
 * One ebdf_button row: a form object's button with its key, enable value as text, name and tips
 * label ids, and list position.
 */
package com.zalmevel.ebuilder.form.sdk.dao.button.po;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
@TableName("ebdf_button")
public class ButtonPO extends EBBaseEntity {
    private Long objId;

    private String buttonKey;

    private String enable;

    private Long nameLabelId;

    private Integer showOrder;

    private String tipsMessage;

    private Long tipsMessageLabelId;
}
