package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.util.List;

@Data
public class FilterDefaultSetEntityMul {
    // AUTOFILLED
    private List<ListGroupSetEntityMul> listGroupSets;

    private Integer enableShowCountNum;

    private Integer showCountNumType;

    private String enableShowCountNumLimit;

    private String optionOrderConfig;
}
