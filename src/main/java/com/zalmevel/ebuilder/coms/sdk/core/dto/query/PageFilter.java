/*
 * Carries a page's filter input: a FilterTree, a filterIsNull flag, an override flag and a list of
 * EsbFilter entries.
 */
package com.zalmevel.ebuilder.coms.sdk.core.dto.query;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * 分页过滤条件
 *
 */
@Getter
@Setter
public class PageFilter implements Serializable {
    private FilterTree filter;

    private Boolean filterIsNull;

    /**
     * Keeps the JSON key isOverrideFilter, which Jackson would otherwise name overrideFilter.
     */
    @JsonProperty("isOverrideFilter")
    private boolean isOverrideFilter;

    private List<EsbFilter> esbFilter;

}
