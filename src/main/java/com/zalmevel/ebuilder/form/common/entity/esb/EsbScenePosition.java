/*
 * Links a button and a trigger position to an ESB scene id; Lombok @Data supplies the accessors.
 */
package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class EsbScenePosition extends EBBaseEntity {
    private Long buttonId;

    private String triggerPosition;

    private Long esbSceneId;
}
