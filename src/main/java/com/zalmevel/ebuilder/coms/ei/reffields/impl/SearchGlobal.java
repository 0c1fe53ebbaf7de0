/*
 * Handles a global search component, which reports no field mappings. replaceMapping first swaps
 * the dataset of each searchList entry whose dataset id has an entry in the replace info. It then
 * rewrites each common filter under searchConditions whose objId and name map to a replacement
 * field. A rewritten filter takes on the replacement field's entries but keeps its own id. It also
 * gets fieldName and fieldId copied from the replacement's name and id.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.FieldMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.MappingInfoDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SearchGlobal implements ComponentMapping{
    @Override
    public ComponentMappingInfo getMapping(LayoutComponentEntity component) {
        return null;
    }

    @Override
    public void replaceMapping(ReplaceMappingDto replaceMappingDto) {

        Map<String, Object> configMap = replaceMappingDto.getComponent().getConfigMap();


        Map<String, MappingInfoDto> replaceInfo = replaceMappingDto.getReplaceInfo();


        // 处理searchList
        List<Map<String, Object>> searchList = MapUtils.getListMapObject(configMap, "searchList", Collections.emptyList());

        for (Map<String, Object> search : searchList) {
            Map<Object, Object> dataset = MapUtils.getMapObject(search, "dataset");
            String oldObjId = MapUtils.getString(dataset, "id");
            // Skips empty datasets and ids that have no entry in the replace info.
            if (Util.isEmpty(dataset) || replaceInfo.get(oldObjId) == null) {
                continue;
            }

            MappingInfoDto mappingInfoDto = replaceInfo.get(oldObjId);
            // Merges the replacement dataset's entries over the search's dataset in place.
            dataset.putAll(
                    mappingInfoDto.getReplaceDataset()
            );
        }


        // 处理searchConditions
        List<Map<Object, Object>> commonFilters = MapUtils.getListMapObject(MapUtils.getMapObject(configMap, "searchConditions"), "commonFilters", Collections.emptyList());
        for (Map<Object, Object> commonFilter : commonFilters) {
            String objId = MapUtils.getString(commonFilter, "objId");
            // Filters are matched through their own objId. When that id has no field-name table,
            // the filter is left untouched.
            Map<String, FieldMappingDto> fieldNameMap = replaceMappingDto.getDatasetIdFieldNameMap().get(objId);
            if (fieldNameMap == null) {
                continue;
            }

            FieldMappingDto fieldMappingDto = fieldNameMap.get(MapUtils.getString(commonFilter, "name"));

            Map<String, Object> replaceField = fieldMappingDto == null ? null : fieldMappingDto.getReplaceField();
            if (replaceField == null) {
                continue;
            }

            // 保存一份原来的ID呀
            String filterId = MapUtils.getString(commonFilter, "id");

            // 替换为新的字段属性

            commonFilter.putAll(replaceField);

            // putAll may have overwritten "id" with the replacement field's id, so the saved value
            // is put back. For example, a filter with id f1 mapped to a field with id 42 keeps id
            // f1 and gets fieldId 42.
            commonFilter.put("id", filterId);

            // fieldName and fieldId always follow the replacement field's name and id.
            commonFilter.put("fieldName", MapUtils.getString(replaceField, "name"));
            commonFilter.put("fieldId", MapUtils.getString(replaceField, "id"));


        }

    }

    @Override
    public String type() {
        return "SearchGlobal";
    }
}
