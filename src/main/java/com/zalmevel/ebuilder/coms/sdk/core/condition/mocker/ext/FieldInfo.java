/*
 * Gathers one field's identity into a single shape from three sources (filter tree, condition
 * tree, query field), so code such as DataKeyProvider can find a field's row key without knowing
 * where the field came from.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker.ext;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import lombok.Data;

/** The identity of a field, whatever structure it comes from (filter tree, condition tree, query field). */
@Data
public class FieldInfo {

    private String id;

    private String name;

    /**
     * Only filter trees and query fields fill it; from a condition tree it stays null.
     */
    private String shortKey;

    private String objId;

    /**
     * Boxed, so it is null when the source has no value or there was no source.
     */
    private Boolean mainField;

    /**
     * A null source gives an empty FieldInfo with every property null, never a null result.
     */
    public static FieldInfo from(FilterTree filterTree) {
        FieldInfo info = new FieldInfo();
        if (filterTree != null) {
            info.setId(filterTree.getId());
            info.setName(filterTree.getFieldName());
            info.setShortKey(filterTree.getShortKey());
            info.setObjId(filterTree.getObjId());
            info.setMainField(filterTree.getMainField());
        }
        return info;
    }

    /**
     * The id comes from getConditionId, and shortKey is not set.
     */
    public static FieldInfo from(ConditionTreeDto conditionTreeDto) {
        FieldInfo info = new FieldInfo();
        if (conditionTreeDto != null) {
            info.setId(conditionTreeDto.getConditionId());
            info.setName(conditionTreeDto.getFieldName());
            info.setObjId(conditionTreeDto.getObjId());
            info.setMainField(conditionTreeDto.getMainField());
        }
        return info;
    }

    /**
     * Copies the same five properties as the filter-tree variant, so both sources give comparable
     * infos.
     */
    public static FieldInfo from(QueryField queryField) {
        FieldInfo info = new FieldInfo();
        if (queryField != null) {
            info.setId(queryField.getId());
            info.setName(queryField.getName());
            info.setShortKey(queryField.getShortKey());
            info.setObjId(queryField.getObjId());
            info.setMainField(queryField.getMainField());
        }
        return info;
    }
}
