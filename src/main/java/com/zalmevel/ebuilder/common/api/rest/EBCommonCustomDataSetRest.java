/*
 * Declares two lookups: option lists in a string-keyed map, taken from an options query, and rows
 * of field data as maps, taken from a fields query.
 */
package com.zalmevel.ebuilder.common.api.rest;

import com.zalmevel.ebuilder.common.api.dto.FieldsQueryDto;
import com.zalmevel.ebuilder.common.api.dto.OptionsQueryDto;
import com.zalmevel.ebuilder.datasource.api.entity.FieldOption;

import java.util.List;
import java.util.Map;

public interface EBCommonCustomDataSetRest {
    Map<String, List<FieldOption>> getFieldOptions(OptionsQueryDto optionsQueryDto);

    List<Map<String, Object>> getFields(FieldsQueryDto fieldsQueryDto);
}
