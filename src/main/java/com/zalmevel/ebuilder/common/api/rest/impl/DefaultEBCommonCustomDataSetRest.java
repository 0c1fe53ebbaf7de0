/*
 * Implements the custom data set contract without any lookup. Each method ignores its query,
 * including a null one, and returns a new empty collection.
 */
package com.zalmevel.ebuilder.common.api.rest.impl;

import com.zalmevel.ebuilder.common.api.dto.FieldsQueryDto;
import com.zalmevel.ebuilder.common.api.dto.OptionsQueryDto;
import com.zalmevel.ebuilder.common.api.rest.EBCommonCustomDataSetRest;
import com.zalmevel.ebuilder.datasource.api.entity.FieldOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultEBCommonCustomDataSetRest implements EBCommonCustomDataSetRest {
    @Override
    public Map<String, List<FieldOption>> getFieldOptions(OptionsQueryDto optionsQueryDto) {
        // A new HashMap on each call, so a caller that adds entries does not affect what other
        // callers receive.
        return new HashMap<>();
    }

    @Override
    public List<Map<String, Object>> getFields(FieldsQueryDto fieldsQueryDto) {
        return new ArrayList<>();
    }
}
