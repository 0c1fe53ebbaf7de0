/*
 * Holds one custom tip setting: SQL, action, target database id, custom API and target id.
 */
package com.zalmevel.ebuilder.form.common.entity.tips;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class CustomTips extends EBBaseEntity {
    private String tipsSql;

    /**
     * Primitive, so it defaults to false and Lombok names the getter isTipsEnable.
     */
    private boolean tipsEnable;

    private String tipsAction;

    private Long databaseTarget;

    private String tipsCustomApi;

    private Long targetId;
}
