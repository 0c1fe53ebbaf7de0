/*
 * Holds a filter id, a display name and a list of ListFilterSet entries, and is passed as one unit
 * to the save methods of EbCommonListFilterSetService.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;

import io.swagger.annotations.ApiModel;

import java.util.List;

@ApiModel
public class EbCommonListFilterSetRequest {

    private List<ListFilterSet> listFilterSets;

    /**
     * Jackson writes this Long as a JSON string, for example 9007199254740993 goes out as
     * "9007199254740993", so JavaScript clients keep every digit; reading is unaffected.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long filterId;

    private String showName;

    public List<ListFilterSet> getListFilterSets() {
        return listFilterSets;
    }

    public void setListFilterSets(List<ListFilterSet> listFilterSets) {
        this.listFilterSets = listFilterSets;
    }

    public Long getFilterId() {
        return filterId;
    }

    public void setFilterId(Long filterId) {
        this.filterId = filterId;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }
}
