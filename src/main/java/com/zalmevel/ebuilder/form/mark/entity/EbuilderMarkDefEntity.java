package com.zalmevel.ebuilder.form.mark.entity;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class EbuilderMarkDefEntity extends EBBaseEntity {
    private Long workflowid;
}
