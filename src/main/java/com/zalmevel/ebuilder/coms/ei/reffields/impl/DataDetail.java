/*
 * Extracts and rewrites the field references held in the rich-text content of each panel in a
 * data-detail component's configuration. getMapping reads all panels[*].content strings through
 * one compiled JsonPath. It parses each non-empty string with FieldMappingUtil.fromRichText and
 * tags every mapping with its panel's concrete path. replaceMapping reads the same list and
 * rewrites each non-empty string with FieldMappingUtil.replaceRichText, using the DTO's maps. It
 * then writes each result back at that path. In both methods the position i in the read list
 * serves as the panel index.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.configs.FieldsPathConfigurations;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.FieldMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.util.FieldMappingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataDetail implements ComponentMapping{

    /**
     * Path template for a panel's content. %s is filled with "*" to read every panel, or with a
     * number such as 2 to get "$.panels[2].content" for tagging and writing.
     */
    private static final String path = "$.panels[%s].content";
    /**
     * Compiled once and shared by both methods. Reading it yields the content strings of the
     * panels.
     */
    private static final JsonPath panelsContentField = JsonPath.compile(String.format(path, "*"));


    @Override
    public ComponentMappingInfo getMapping(LayoutComponentEntity component) {
        Map<String, Object> configMap = component.getConfigMap();


        // 获取所有的内容配置
        List<String> contents = panelsContentField.read(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);
        // Falls back to an empty list when the read yields nothing, so the loop simply runs zero
        // times.
        contents = Util.getValue(contents, Collections.emptyList());


        // Starts with a mutable empty list so the loop can append to it. The component name taken
        // from the "name" entry is reused in every mapping's description.
        ComponentMappingInfo componentMappingInfo = ComponentMappingInfo
                .builder()
                .fieldMappings(new ArrayList<>())
                .compName(MapUtils.getObject(configMap, "name"))
                .build();

        List<FieldMapping> fieldMappings = componentMappingInfo.getFieldMappings();

        for (int i = 0; i < contents.size(); i++) {
            String content = contents.get(i);
            // Blank content produces no mappings for that panel.
            if (Util.isEmpty(content)) {
                continue;
            }

            // 富文本解析
            List<FieldMapping> mappings = FieldMappingUtil.fromRichText(content);

            for (FieldMapping mapping : mappings) {
                // For i = 1 this stores "$.panels[1].content", the same path replaceMapping later
                // writes to.
                mapping.setIndex(String.format(path, i));
                // Builds a readable location from two localized labels placed around the component
                // name, joined by hyphens.
                mapping.setIndexDesc(
                        SystemEnv.getHtmlLabelName(303890L, "数据明细组件")
                                + "-" + componentMappingInfo.getCompName()
                                + "-" + SystemEnv.getHtmlLabelName(54583L, "内容")
                );
            }

            fieldMappings.addAll(
                    mappings
            );
        }


        return componentMappingInfo;
    }

    @Override
    public void replaceMapping(ReplaceMappingDto replaceMappingDto) {


        Map<String, Object> configMap = replaceMappingDto.getComponent().getConfigMap();

        // The context wraps configMap itself, so context.set below edits the component's
        // configuration in place.
        DocumentContext context = JsonPath.parse(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);

        // 获取所有的内容配置
        List<String> contents = panelsContentField.read(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);
        contents = Util.getValue(contents, Collections.emptyList());

        // 富文本替换

        for (int i = 0; i < contents.size(); i++) {
            String content = contents.get(i);
            if (Util.isEmpty(content)) {
                continue;
            }

            // Rewrites this panel's field references using the replace info and the
            // dataset-id/field-name and page dataset name/id maps carried by the DTO.
            content = FieldMappingUtil.replaceRichText(content,
                    replaceMappingDto.getReplaceInfo(),
                    replaceMappingDto.getDatasetIdFieldNameMap(),
                    replaceMappingDto.getPageDatasetNameIdMap()
            );

            // Stores the rewritten text back into panel i.
            context.set(String.format(path, i), content);

        }

    }

    @Override
    public String type() {
        return "DataDetail";
    }

}
