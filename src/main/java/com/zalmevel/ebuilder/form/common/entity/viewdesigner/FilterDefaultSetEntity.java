/*
 * Holds the default settings of one list filter: field info, default type and start and end
 * values, option sets, group sets, date-menu and count-display switches, and tile and
 * custom-filter options. It is Serializable, and so are its ListGroupSetEntity elements;
 * FilterDefaultSetEntityMul mirrors these properties by name.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

@Data
public class FilterDefaultSetEntity implements Serializable {
    private Map<String, Object> fieldInfo;

    private Long listFilterId;

    private String optionEnable;

    private String defaultType;

    private String startValue;

    private String endValue;

    private String startValueSpan;

    /**
     * Same element type as dateMenuGroup; both hold ListFilterSet items.
     */
    private List<ListFilterSet> listFilterSets;

    private List<ListGroupSetEntity> listGroupSets;

    /**
     * Boxed, so it stays null when never set.
     */
    private Boolean multiSelect;

    private String showDateStyle;

    private String isCurrentMax;

    private String isDateMenu;

    private Integer enableTime;

    private String startDefaultLabel;

    private String conditionTypeValue;

    private List<ListFilterSet> dateMenuGroup;

    private Integer enableShowCountNum;

    private ShowCountNumType showCountNumType;

    private Integer enableShowCountNumLimit;

    private String enableFilter;

    private Boolean isOptionTile;

    private Integer enableBrowserFilter;

    private String tileOptionAllConfig;

    private String tileOptionNoGroupConfig;

    private String enableCustomFilter;

    private String customFilterOptions;

    private String optionOrderConfig;
}
