package com.zalmevel.ebuilder.form.client.service.entity;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import lombok.Data;

import java.util.Map;

@Data
public class RefreshTreeDTO {

    private Map<String, Object> conditionMap;
    private ConditionTreeDto conditionTreeDto;
    /**
     * Nullable. The hand-written getter below takes the place of Lombok's and maps null to false.
     */
    private Boolean isOverrideFilter;

    /** Whether the refresh condition replaces the tree's own filter (false when unset). */
    public boolean getIsOverrideFilter() {
        return Boolean.TRUE.equals(isOverrideFilter);
    }
}
