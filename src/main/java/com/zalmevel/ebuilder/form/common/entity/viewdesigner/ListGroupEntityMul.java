package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.util.Map;

@Data
public class ListGroupEntityMul {
    /**
     * The show name as a map, unlike ListGroupEntity's String and ListFilterEntityMul's Object.
     */
    private Map<String, Object> showName;

    private FilterDefaultSetEntityMul listFilterDefaultSets;

    private Integer thirdPartyFlag;

    private Long id;

    private Integer opened;

    private String componentKey;

    private Long fieldId;

    private Integer enableSimpleType;
}
