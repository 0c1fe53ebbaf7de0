package com.zalmevel.ebuilder.form.mark.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * A mark definition of the workflow mark service, as the form service reads it (table wfp_markdef).
 */
@Data
@TableName("wfp_markdef")
public class EbuilderMarkDefEntity extends EBBaseEntity {
    /**
     * This is the one column this class adds to EBBaseEntity's.
     */
    private Long workflowid;
}
