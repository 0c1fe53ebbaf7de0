package com.zalmevel.ebuilder.form.sdk.dao.button.po;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.sql.Timestamp;

@Data
public class ButtonTpaConfigPO extends EBBaseEntity {
    private Long objId;

    private Integer opened;
}
