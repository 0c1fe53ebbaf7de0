package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;

@Data
public class EsbScenePosition {
    // AUTOFILLED
    private Long buttonId;

    private String triggerPosition;

    private Long esbSceneId;
}
