package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import lombok.Data;
import java.util.List;
import java.util.Map;

/**
 * A filter's default settings as the designer sends and reads them: the properties of FilterDefaultSetEntity, which the list's
 * filters copy to and from it by name (the default type and values, the option sets ...).
 */
@Data
public class FilterDefaultSetEntityMul {
    /**
     * The element type is ListGroupSetEntityMul where FilterDefaultSetEntity holds
     * ListGroupSetEntity. This is the only property whose type differs between the two classes.
     */
    private List<ListGroupSetEntityMul> listGroupSets;

    private Integer enableShowCountNum;

    private ShowCountNumType showCountNumType;

    private Integer enableShowCountNumLimit;

    private String optionOrderConfig;

    private Map<String,  Object> fieldInfo;

    private String startValueSpan;

    private Boolean multiSelect;

    private String tileOptionAllConfig;

    private String tileOptionNoGroupConfig;

    private String enableFilter;

    private String enableCustomFilter;

    private String customFilterOptions;

    private Integer enableBrowserFilter;

    private Long listFilterId;

    private String optionEnable;

    /**
     * defaultType, optionEnable and isDateMenu are text here, though ListFilterEntity declares
     * them as int.
     */
    private String defaultType;

    private String startValue;

    private String endValue;

    private List<ListFilterSet> listFilterSets;

    private String showDateStyle;

    private String isCurrentMax;

    private String isDateMenu;

    private Integer enableTime;

    private String startDefaultLabel;

    private String conditionTypeValue;

    private List<ListFilterSet> dateMenuGroup;

    private Boolean isOptionTile;
}
