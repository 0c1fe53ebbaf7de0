/*
 * One ebdf_button_tpa_config row: an opened flag per belongId and button type within a form
 * object, with an order.
 */
package com.zalmevel.ebuilder.form.sdk.dao.button.po;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
@TableName("ebdf_button_tpa_config")
public class ButtonTpaConfigPO extends EBBaseEntity {
    private Long objId;

    private Integer opened;

    private Long belongId;

    private Integer showOrder;

    private String buttonType;
}
