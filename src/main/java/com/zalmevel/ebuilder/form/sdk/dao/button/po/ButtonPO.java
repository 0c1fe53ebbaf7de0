package com.zalmevel.ebuilder.form.sdk.dao.button.po;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class ButtonPO extends EBBaseEntity {
    private String buttonKey;
}
