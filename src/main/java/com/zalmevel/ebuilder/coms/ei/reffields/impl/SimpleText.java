/*
 * Collects the dataset field references held in a text component's rich-text "content" setting and
 * rewrites them when datasets or fields are swapped. getMapping parses the content into field
 * mappings and tags each with the JSON path of the content and a readable location label.
 * replaceMapping rewrites the content through FieldMappingUtil, then rebuilds the "fieldShowTrans"
 * map so that its keys follow the renamed fields. Both methods change or read the component's own
 * config map directly.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.FieldMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.MappingInfoDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.FieldMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.util.FieldMappingUtil;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * 文本
 *
 */
public class SimpleText implements ComponentMapping {


    @Override
    public ComponentMappingInfo getMapping(LayoutComponentEntity component) {
        // The component's display name comes from the config key "name" and is reused inside the
        // location label below.
        ComponentMappingInfo componentMappingInfo = ComponentMappingInfo.builder()
                .compName(MapUtils.getObject(component.getConfigMap(),"name"))
                .build();
        String content = MapUtils.getString(component.getConfigMap(), "content");
        List<FieldMapping> mappings = FieldMappingUtil.fromRichText(content);
        // Built once and shared by every mapping: two localized labels joined with hyphens around
        // the component name.
        String indexDesc = SystemEnv.getHtmlLabelName(303891L, "\u6587\u672c\u7ec4\u4ef6") + "-" +
                componentMappingInfo.getCompName() + "-" + SystemEnv.getHtmlLabelName(54583L, "\u5185\u5bb9");
        for (FieldMapping mapping : mappings) {
            // Every reference sits in the single content string, so all mappings share the same
            // path.
            mapping.setIndex("$.content");
            mapping.setIndexDesc(indexDesc);
        }
        componentMappingInfo.setFieldMappings(mappings);
        return componentMappingInfo;
    }

    @Override
    public void replaceMapping(ReplaceMappingDto replaceMappingDto) {
        LayoutComponentEntity component = replaceMappingDto.getComponent();
        Map<String, MappingInfoDto> replaceInfo = replaceMappingDto.getReplaceInfo();
        Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap = replaceMappingDto.getDatasetIdFieldNameMap();
        Map<String, String> pageDatasetNameIdMap = replaceMappingDto.getPageDatasetNameIdMap();

        String content = MapUtils.getString(component.getConfigMap(), "content");
        // The rewritten rich text overwrites the old content in the live config map.
        String newContent = FieldMappingUtil.replaceRichText(content, replaceInfo, datasetIdFieldNameMap, pageDatasetNameIdMap);
        component.getConfigMap().put("content", newContent);

        Map<String, Object> fieldShowTransMap = MapUtils.getMapObject(component.getConfigMap(), "fieldShowTrans");
        // A missing or empty "fieldShowTrans" is left untouched.
        if(Util.isNotEmpty(fieldShowTransMap)){
            // When two old keys end up as the same new key, the merge function keeps the first
            // entry met.
            Map<String,Object> newFieldShowTransMap = fieldShowTransMap.entrySet().stream().map(entry -> {
                // Keys take the form "{dataset.field}": "{orders.amount}" loses its braces to
                // become "orders.amount", then splits into "orders" and "amount"; a key with no
                // dot has no split[1] and throws.
                String substring = entry.getKey().substring(1, entry.getKey().length() - 1);
                String[] split = substring.split("\\.");
                String datasetName = split[0];
                String fieldName = split[1];
                // The dataset name is resolved to an id on this page, and that id to its field
                // table; if either step finds nothing, the entry is dropped.
                if(pageDatasetNameIdMap.get(datasetName)!=null && datasetIdFieldNameMap.get(pageDatasetNameIdMap.get(datasetName))!=null){
                    Map<String, FieldMappingDto> fieldMappingDtoMap = datasetIdFieldNameMap.get(pageDatasetNameIdMap.get(datasetName));
                    // The field table is consulted under both the exact field name and its
                    // lower-cased form.
                    FieldMappingDto fieldMappingDto = Util.getValue(fieldMappingDtoMap.get(fieldName), fieldMappingDtoMap.get(fieldName.toLowerCase()));
                    if(fieldMappingDto!=null && fieldMappingDto.getReplaceField()!=null){
                        String newFieldName = MapUtils.getString(fieldMappingDto.getReplaceField(), "name");
                        // The dataset name is kept and only the field part takes the replacement's
                        // "name", so "{orders.amount}" can become "{orders.total}" with the same
                        // value.
                        return new AbstractMap.SimpleEntry<String, Object>(String.format("{%s.%s}",datasetName,newFieldName),entry.getValue());
                    }
                }
                // Null marks an entry with no replacement; the filter that follows removes it.
                return null;
            }).filter(Objects::nonNull).collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (first, second) -> first));

            // The old map is swapped for the rebuilt one, so entries without a replacement are
            // gone.
            component.getConfigMap().put("fieldShowTrans",newFieldShowTransMap);
        }
    }

    @Override
    public String type() {
        return "SimpleText";
    }
}
