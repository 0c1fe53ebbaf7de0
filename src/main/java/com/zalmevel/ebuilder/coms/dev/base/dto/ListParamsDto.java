/*
 * Parameters for a list data query: paging, component config, filter and sort strings, a condition
 * tree, and flags for counting and statistics. Lombok generates the accessors. The nested builder
 * fills one instance in place. pageNo and pageSize are primitive ints and default to 0. onlyCount
 * defaults to false, while every other Boolean flag defaults to null.
 */
package com.zalmevel.ebuilder.coms.dev.base.dto;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.Map;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class ListParamsDto {
    private Long        pageId;
    private String      compId;
    private Map<String, Object>      componentConfig;
    /**
     * These are primitive, so an unset page number or page size reads as 0, never null.
     */
    private int pageNo;
    private int         pageSize;

    private String      filterList;
    private String pageFilter;
    private String permissionType;
    /**
     * For a primitive boolean field named isSubList, Lombok generates isSubList() and
     * setSubList(), without a second is.
     */
    private boolean        isSubList;
    private String mainListData;

    private ConditionTreeDto conditionTreeDto;
    private String eventId;
    private String tableuid;

    private String sortParams;

    private Boolean countWithDetailTable;
    /**
     * This is the only Boolean with a default. queryCount, countWithDetailTable, queryStatData and
     * approvalList stay null unless set, and unboxing them unchecked throws NullPointerException.
     */
    private Boolean onlyCount = false;
    private Boolean queryCount;
    private String digitalPanelKey;
    private String parentCompId;
    private String otherParams;

    private String dsQueryCustomParams;
    // 获取统计数据
    private Boolean queryStatData;
    /**
     * approvalList has no builder method, so only its Lombok setter assigns it.
     */
    private Boolean approvalList;

    /**
     * Lombok keeps the underscores in the accessor names, giving getWev_performance_trace and
     * setWev_performance_trace.
     */
    private Integer wev_performance_trace;


    public static ListDataParamsBuilder builder() {
        return new ListDataParamsBuilder();
    }

    public static class ListDataParamsBuilder {

        /**
         * This instance is created with the builder, so build returns the same object on every
         * call. Builder calls made after build change a dto that was already returned.
         */
        private final ListParamsDto listParamsDto = new ListParamsDto();

        /**
         * The constructor is package-private, so code outside this package gets a builder only
         * through ListParamsDto.builder().
         */
        ListDataParamsBuilder() {
        }

        public ListDataParamsBuilder pageId(final Long pageId) {
            listParamsDto.pageId = pageId;
            return this;
        }

        public ListDataParamsBuilder compId(final String compId) {
            listParamsDto.compId = compId;
            return this;
        }

        /**
         * The map is stored by reference, so changes the caller makes to it later show in the
         * built dto.
         */
        public ListDataParamsBuilder componentConfig(final Map<String, Object>componentConfig) {
            listParamsDto.componentConfig = componentConfig;
            return this;
        }

        public ListDataParamsBuilder pageNo(final int pageNo) {
            listParamsDto.pageNo = pageNo;
            return this;
        }

        public ListDataParamsBuilder pageSize(final int pageSize) {
            listParamsDto.pageSize = pageSize;
            return this;
        }

        public ListDataParamsBuilder filterList(final String filterList) {
            listParamsDto.filterList = filterList;
            return this;
        }

        public ListDataParamsBuilder pageFilter(final String pageFilter) {
            listParamsDto.pageFilter = pageFilter;
            return this;
        }

        public ListDataParamsBuilder permissionType(final String permissionType) {
            listParamsDto.permissionType = permissionType;
            return this;
        }

        /**
         * This writes the field directly, so it bypasses the Lombok setter named setSubList.
         */
        public ListDataParamsBuilder isSubList(final boolean isSubList) {
            listParamsDto.isSubList = isSubList;
            return this;
        }

        public ListDataParamsBuilder mainListData(final String mainListData) {
            listParamsDto.mainListData = mainListData;
            return this;
        }

        public ListDataParamsBuilder conditionTreeDto(final ConditionTreeDto conditionTreeDto) {
            listParamsDto.conditionTreeDto = conditionTreeDto;
            return this;
        }

        public ListDataParamsBuilder eventId(final String eventId) {
            listParamsDto.eventId = eventId;
            return this;
        }

        public ListDataParamsBuilder tableuid(final String tableuid) {
            listParamsDto.tableuid = tableuid;
            return this;
        }

        public ListDataParamsBuilder sortParams(final String sortParams) {
            listParamsDto.sortParams = sortParams;
            return this;
        }

        public ListDataParamsBuilder countWithDetailTable(final Boolean countWithDetailTable) {
            listParamsDto.countWithDetailTable = countWithDetailTable;
            return this;
        }

        /**
         * Passing null here replaces the false default with null.
         */
        public ListDataParamsBuilder onlyCount(final Boolean onlyCount) {
            listParamsDto.onlyCount = onlyCount;
            return this;
        }

        public ListDataParamsBuilder queryCount(final Boolean queryCount) {
            listParamsDto.queryCount = queryCount;
            return this;
        }

        public ListDataParamsBuilder digitalPanelKey(final String digitalPanelKey) {
            listParamsDto.digitalPanelKey = digitalPanelKey;
            return this;
        }

        public ListDataParamsBuilder parentCompId(final String parentCompId) {
            listParamsDto.parentCompId = parentCompId;
            return this;
        }

        public ListDataParamsBuilder otherParams(final String otherParams) {
            listParamsDto.otherParams = otherParams;
            return this;
        }

        public ListDataParamsBuilder dsQueryCustomParams(final String dsQueryCustomParams) {
            listParamsDto.dsQueryCustomParams = dsQueryCustomParams;
            return this;
        }

        public ListDataParamsBuilder queryStatData(final Boolean queryStatData) {
            listParamsDto.queryStatData = queryStatData;
            return this;
        }
        public ListDataParamsBuilder wev_performance_trace(final Integer wev_performance_trace) {
            listParamsDto.wev_performance_trace = wev_performance_trace;
            return this;
        }

        /**
         * This does no validation, so required values such as pageId and compId may still be null
         * in the result.
         */
        public ListParamsDto build() {
            return listParamsDto;
        }
    }
}
