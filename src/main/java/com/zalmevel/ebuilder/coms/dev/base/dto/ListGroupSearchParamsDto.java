/*
 * Parameters for a grouped list search, carried as a serializable traceable DTO. Lombok generates
 * getters and setters. The nested Builder writes straight to the private fields of one instance it
 * creates up front. Fields start with defaults: the PC terminal, filtersName "searchConditions",
 * isInit false and countGroup true. A builder that never touches these fields keeps those values.
 */
package com.zalmevel.ebuilder.coms.dev.base.dto;

import com.zalmevel.ebuilder.common.dto.TraceableDto;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;

import java.io.Serializable;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ListGroupSearchParamsDto extends TraceableDto implements Serializable {
    private Long                    pageId;
    private String                  compId;
    /**
     * config and fieldFilter have no builder method, so only their Lombok setters assign them.
     */
    private String                  config;
    private String                  filter;
    private String                  pageFilter;
    private TerminalType            terminalType    = TerminalType.PC;
    private String                  fieldFilter;
    private String                  filtersName     = "searchConditions";
    private String                  optionStatFilter;
    /**
     * Because this is a boxed Boolean, Lombok names its accessors getIsInit and setIsInit.
     */
    private Boolean                 isInit          = false;
    private Long                    refPluginPackageId;
    private Boolean                 countGroup      = true;
    private Integer wev_performance_trace;


    public ListGroupSearchParamsDto() {
        // Passes false to TraceableDto, the same flag that SearchConditionDto's second constructor
        // names createStopWatch.
        super(false);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        /**
         * This instance is created with the builder, so every build call returns this one object.
         * A builder call made after build changes a dto that was already returned.
         */
        private final ListGroupSearchParamsDto listGroupSearchParamsDto = new ListGroupSearchParamsDto();

        public Builder pageId(Long pageId) {
            listGroupSearchParamsDto.pageId = pageId;
            return this;
        }

        public Builder compId(String compId) {
            listGroupSearchParamsDto.compId = compId;
            return this;
        }

        public Builder filter(String filter) {
            listGroupSearchParamsDto.filter = filter;
            return this;
        }

        /**
         * Passing null here replaces the PC default with null.
         */
        public Builder terminalType(TerminalType terminalType) {
            listGroupSearchParamsDto.terminalType = terminalType;
            return this;
        }

        public Builder filtersName(String filtersName) {
            listGroupSearchParamsDto.filtersName = filtersName;
            return this;
        }

        public Builder pageFilter(String pageFilter) {
            listGroupSearchParamsDto.pageFilter = pageFilter;
            return this;
        }

        public Builder optionStatFilter(String optionStatFilter) {
            listGroupSearchParamsDto.optionStatFilter = optionStatFilter;
            return this;
        }

        /**
         * Passing null here replaces the false default, so a reader that unboxes it throws
         * NullPointerException.
         */
        public Builder isInit(Boolean isInit) {
            listGroupSearchParamsDto.isInit = isInit;
            return this;
        }

        public Builder refPluginPackageId(Long refPluginPackageId) {
            listGroupSearchParamsDto.refPluginPackageId = refPluginPackageId;
            return this;
        }

        /**
         * Passing null here replaces the true default with null.
         */
        public Builder countGroup(Boolean countGroup) {
            listGroupSearchParamsDto.countGroup = countGroup;
            return this;
        }
        public Builder wev_performance_trace(Integer wev_performance_trace) {
            listGroupSearchParamsDto.wev_performance_trace = wev_performance_trace;
            return this;
        }

        public ListGroupSearchParamsDto build() {
            return listGroupSearchParamsDto;
        }
    }
}
