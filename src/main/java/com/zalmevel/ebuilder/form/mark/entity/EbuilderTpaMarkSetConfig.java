package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.sql.Timestamp;

@Data
public class EbuilderTpaMarkSetConfig extends EBBaseEntity {
    private Long belongId;

    private Integer opened;

    private Long objId;
}
