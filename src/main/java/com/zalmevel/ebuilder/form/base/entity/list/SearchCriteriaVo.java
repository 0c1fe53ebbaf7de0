/*
 * Holds the search criteria returned for a list, split into quick-search and advanced-search
 * entries, each a list of ListSearchCriteria.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.zalmevel.ebuilder.form.common.entity.list.ListSearchCriteria;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.util.List;

@ApiModel("查询条件返回模型")
public class SearchCriteriaVo implements Serializable {

    @ApiModelProperty("快捷搜索")
    private List<ListSearchCriteria> quickSearch;

    @ApiModelProperty("高级搜索")
    private List<ListSearchCriteria> advanceSearch;

    public List<ListSearchCriteria> getQuickSearch() {
        return quickSearch;
    }

    public void setQuickSearch(List<ListSearchCriteria> quickSearch) {
        this.quickSearch = quickSearch;
    }

    public List<ListSearchCriteria> getAdvanceSearch() {
        return advanceSearch;
    }

    public void setAdvanceSearch(List<ListSearchCriteria> advanceSearch) {
        this.advanceSearch = advanceSearch;
    }

    /**
     * Leaves both lists null, unlike sibling entities that default to empty lists.
     */
    public SearchCriteriaVo() {
    }

    /**
     * Stores the two given lists by reference without copying them, so later changes to the
     * caller's lists show up here, and a null argument stays null.
     */
    public SearchCriteriaVo(List<ListSearchCriteria> quickSearch, List<ListSearchCriteria> advanceSearch) {
        this.quickSearch = quickSearch;
        this.advanceSearch = advanceSearch;
    }
}
