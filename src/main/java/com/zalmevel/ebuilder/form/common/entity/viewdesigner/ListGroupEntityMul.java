package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import com.zalmevel.common.form.component.base.ComponentType;
import java.util.Map;

@Data
public class ListGroupEntityMul {
    private Map<String, Object> showName;

    private FilterDefaultSetEntityMul listFilterDefaultSets;

    private Integer thirdPartyFlag;

    private Long id;

    private Integer opened;

    private ComponentType componentKey;

    private Long fieldId;

    private Integer enableSimpleType;
}
