package com.zalmevel.ebuilder.form.mark.entity;

import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

/**
 * Whether a mark set is opened to third-party apps (table ebdf_markset_tpa_config).
 */
@Data
@TableName("ebdf_markset_tpa_config")
public class EbuilderTpaMarkSetConfig extends EBBaseEntity {
    private Long belongId;

    private Integer opened;

    private Long objId;
}
