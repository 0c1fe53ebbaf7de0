package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;

/**
 * An application bound to a scene (sceneId), with the id of its input parameter.
 */
@Data
public class ButtonEsbList {
    private Long sceneId;

    private Long id;

    private String applicationName;

    private Long applicationId;

    private Integer applicationType;

    private Long inputParamId;
}
