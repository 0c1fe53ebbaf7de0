package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import java.util.List;
import java.util.Map;

@Data
public class FilterDefaultSetEntity {
    // AUTOFILLED
    private Map<String, Object> fieldInfo;

    private Long listFilterId;

    private String optionEnable;

    private String defaultType;

    private String startValue;

    private String endValue;

    private String startValueSpan;

    private List<ListFilterSet> listFilterSets;

    private List<ListGroupSetEntity> listGroupSets;

    private Integer enableTime;

    private String startDefaultLabel;

    private String conditionTypeValue;

    private List<ListFilterSet> dateMenuGroup;

    private Integer enableShowCountNum;

    private Integer showCountNumType;

    private String enableShowCountNumLimit;
}
