package com.zalmevel.ebuilder.form.common.entity.message;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.Date;

@Data
public class MessageTpaConfig extends EBBaseEntity {
    private String opened;

    private String belongId;
}
