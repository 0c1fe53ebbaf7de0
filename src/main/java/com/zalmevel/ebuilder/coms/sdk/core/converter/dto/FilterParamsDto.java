package com.zalmevel.ebuilder.coms.sdk.core.converter.dto;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentPluginPackage;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.PageFilter;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Input of the condition converters: every filter source of one component query. */
@Data
public class FilterParamsDto {

    private String compId;

    private Long pageId;

    private String tenantKey;

    private Long employeeId;

    private Dataset dataset;

    private BaseConfig config;

    private ComponentPluginPackage componentPluginPackage;

    /** The filter of the component config. */
    private FilterTree filterTree;

    /** The filter of the dataset group. */
    private FilterTree groupFilter;

    /** The filters handed down by the page. */
    private PageFilter pageFilter;

    /** The search (filter form) conditions. */
    private List<FilterListFilter> filterListFilters;

    private Map<String, Object> searchConditions;

    private Map<String, String> fieldFilter;

    /** Names of the placeholder fields of an SQL dataset, gathered while converting. */
    private List<String> placeholderFieldNames = new ArrayList<>();

    /**
     * Whether the dataset is a dataset group, whose own filter comes in groupFilter.
     */
    private boolean dataSetGroup;

    /**
     * Boolean, so it can be null when unset as well as false.
     */
    private Boolean remoteInvocation;

    private NestedStopWatch stopWatch;
}
