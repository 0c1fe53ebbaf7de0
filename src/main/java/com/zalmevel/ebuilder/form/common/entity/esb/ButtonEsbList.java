package com.zalmevel.ebuilder.form.common.entity.esb;

import lombok.Data;

/**
 * An ESB flow of an action as EsbListServiceImpl copies it into ButtonEsbListDto (by property name and type): its action
 * and its type, a text as the DTO's and ApplicationTypeEnum's ids, go with it.
 */
@Data
public class ButtonEsbList {
    /**
     * The copy into ButtonEsbListDto matches by name and type, so renaming or retyping a property
     * here stops it from copying.
     */
    private Long sceneId;

    private Long id;

    private String applicationName;

    private Long applicationId;

    private String applicationType;

    private Long inputParamId;

    private Long actionId;
}
