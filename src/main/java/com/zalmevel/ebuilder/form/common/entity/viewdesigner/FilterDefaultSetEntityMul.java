package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.util.List;
import java.util.Map;

/**
 * The multilingual subset of FilterDefaultSetEntity: the same names, but group sets are
 * ListGroupSetEntityMul, whose names are maps.
 */
@Data
public class FilterDefaultSetEntityMul {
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
}
