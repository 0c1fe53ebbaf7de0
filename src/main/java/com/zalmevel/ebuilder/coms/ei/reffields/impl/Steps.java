/*
 * Handles field references in a step-bar component, found in four places: rich-text step
 * descriptions, each step's display condition, the sort fields, and the dataset-level "stepFilter"
 * tree. getDatasets reports the component's single dataset, and only when that dataset has an id.
 * getMapping gathers mappings from the four places in a fixed order, giving each a JSON path and a
 * localized location label. replaceMapping rewrites the same four places in the same order,
 * working on the live config map through one JsonPath context. During that pass, sort fields that
 * have no replacement are removed.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.google.common.collect.Lists;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.ComponentMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.configs.FieldsPathConfigurations;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.FieldMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.MappingInfoDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.DatasetMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.FieldMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.util.FieldMappingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 步骤条
 *
 */
public class Steps implements ComponentMapping {

    /**
     * Template for one step's description; "*" reads them all, while a number addresses one step
     * for writing back or indexing.
     */
    private static final  String stepPath = "$.stepSetting[%s].description";
    private static final JsonPath stepDesc = JsonPath.compile(String.format(stepPath,"*"), new Predicate[0]);

    /**
     * Template for one step's display condition object.
     */
    private static final  String stepFilterPath = "$.stepSetting[%s].condition";
    private static final JsonPath stepFilter = JsonPath.compile(String.format(stepFilterPath,"*"), new Predicate[0]);

    /**
     * The compiled path is used for reading, and the matching string below is used as the index of
     * the mappings.
     */
    private static final  JsonPath dsFilter = JsonPath.compile("$.stepFilter", new Predicate[0]);
    private static final  String dsFilterPath = "$.stepFilter";

    /**
     * Compiled for reading; the string form below serves as the index of each sort mapping.
     */
    private static final  JsonPath sortField = JsonPath.compile("$.sortField[*]", new Predicate[0]);
    private static final  String sortFieldPath = "$.sortField[*]";


    @Override
    public List<DatasetMapping> getDatasets(LayoutComponentEntity component) {
        Map<String, Object> dataset = MapUtils.getMapObject(component.getConfigMap(), "dataset");

        // Only a dataset with a non-empty id counts; otherwise the component reports no datasets.
        if(Util.isNotEmpty(MapUtils.getString(dataset,"id"))){
            return Lists.newArrayList(DatasetMapping.builder().dataset(dataset)
                    .index("$.dataset")
                    .indexDesc(SystemEnv.getHtmlLabelName(303892L, "\u6b65\u9aa4\u6761\u7ec4\u4ef6") + "-" +
                            SystemEnv.getHtmlLabelName(94024L, "\u57fa\u7840\u8bbe\u7f6e")
                            + "-" + SystemEnv.getHtmlLabelName(55058L, "\u6570\u636e\u6e90"))
                    .build());
        }
        return Collections.emptyList();
    }


    @Override
    public ComponentMappingInfo getMapping(LayoutComponentEntity component) {

        Map<String, Object> configMap = component.getConfigMap();
        DocumentContext context = JsonPath.parse(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);
        //1、读取步骤描述中的字段
        List<String> descriptions = context.read(stepDesc);

        List<FieldMapping> fieldMappings = new ArrayList<>();
        ComponentMappingInfo componentMappingInfo = ComponentMappingInfo.builder().fieldMappings(fieldMappings)
                .compName(MapUtils.getObject(component.getConfigMap(),"name"))
                .build();
        // The description position becomes the index, e.g. position 0 gives
        // "$.stepSetting[0].description", while the label counts steps from 1.
        for (int i = 0; i < descriptions.size(); i++) {
            String description = descriptions.get(i);
            List<FieldMapping> mappings = FieldMappingUtil.fromRichText(description);
            for (FieldMapping mapping : mappings) {
                mapping.setIndex(String.format(stepPath,i));
                mapping.setIndexDesc(SystemEnv.getHtmlLabelName(303892L, "\u6b65\u9aa4\u6761\u7ec4\u4ef6") + "-" + componentMappingInfo.getCompName() + "-" + SystemEnv.getHtmlLabelName(116796L, "\u6b65\u9aa4\u8bbe\u7f6e")+"-"+
                        SystemEnv.getHtmlLabelName(116888L, "\u6b65\u9aa4") + (i+1) + "-" + SystemEnv.getHtmlLabelName(54249L, "\u63cf\u8ff0"));
            }
            fieldMappings.addAll(mappings);
        }

        List<Map<String, Object>> filters = context.read(stepFilter);

        // Only the "conditions" subtree of each step's condition is parsed. The index still points
        // at the whole condition object, and the label adds the condition's "conditionsText".
        for (int i = 0; i < filters.size(); i++) {
            Map<String, Object> filter = filters.get(i);
            List<FieldMapping> mappings = FieldMappingUtil.fromFilterTree(MapUtils.getMapObject(filter, "conditions"));
            for (FieldMapping mapping : mappings) {
                mapping.setIndex(String.format(stepFilterPath,i));
                mapping.setIndexDesc(SystemEnv.getHtmlLabelName(303892L, "\u6b65\u9aa4\u6761\u7ec4\u4ef6") + "-" + componentMappingInfo.getCompName() + "-" +  SystemEnv.getHtmlLabelName(116796L, "\u6b65\u9aa4\u8bbe\u7f6e")+"-"+
                        SystemEnv.getHtmlLabelName(116888L, "\u6b65\u9aa4") + (i+1) + "-" + SystemEnv.getHtmlLabelName(261899L, "\u663e\u793a\u6761\u4ef6")+"-"+MapUtils.getString(filter, "conditionsText"));
            }
            fieldMappings.addAll(mappings);
        }

        // Each sort field becomes one mapping built straight from its "name", "text" and "objId".
        // All of them share the wildcard path rather than a per-element one.
        List<Map<String, Object>> sortFields = Util.getValue(context.read(sortField), Collections.emptyList());
        for (Map<String, Object> field : sortFields) {
            fieldMappings.add(FieldMapping.builder()
                    .fieldName(MapUtils.getString(field,"name"))
                    .fieldShowName(MapUtils.getString(field,"text"))
                    .objId(MapUtils.getString(field, "objId"))
                    .index(sortFieldPath)
                    .indexDesc(SystemEnv.getHtmlLabelName(303892L, "\u6b65\u9aa4\u6761\u7ec4\u4ef6") + "-" + componentMappingInfo.getCompName() + "-" +  SystemEnv.getHtmlLabelName(96961L, "\u6392\u5e8f\u8bbe\u7f6e"))
                    .build());
        }

        // Every reference in the dataset-level filter tree gets the same path and label.
        Map<String, Object> dsFilterTree = context.read(dsFilter);
        List<FieldMapping> mappings = FieldMappingUtil.fromFilterTree(dsFilterTree);
        String indexDesc = SystemEnv.getHtmlLabelName(303892L, "\u6b65\u9aa4\u6761\u7ec4\u4ef6") + "-" + componentMappingInfo.getCompName() + "-" +
                SystemEnv.getHtmlLabelName(53857L, "\u6570\u636e\u8fc7\u6ee4");
        for (FieldMapping mapping : mappings) {
            mapping.setIndex(dsFilterPath);
            mapping.setIndexDesc(indexDesc);
        }
        fieldMappings.addAll(mappings);

        return componentMappingInfo;
    }

    @Override
    public void replaceMapping(ReplaceMappingDto replaceMappingDto) {
        LayoutComponentEntity component = replaceMappingDto.getComponent();
        Map<String, MappingInfoDto> replaceInfo = replaceMappingDto.getReplaceInfo();
        Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap = replaceMappingDto.getDatasetIdFieldNameMap();
        Map<String, String> pageDatasetNameIdMap = replaceMappingDto.getPageDatasetNameIdMap();

        Map<String, Object> configMap = component.getConfigMap();
        DocumentContext context = JsonPath.parse(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);

        //1、步骤描述替换
        List<String> descriptions = context.read(stepDesc);
        // Strings cannot be changed in place, so each rewritten description is written back
        // through the context at its own position.
        for (int i = 0; i < descriptions.size(); i++) {
            String description = descriptions.get(i);
            String newRichText = FieldMappingUtil.replaceRichText(description, replaceInfo, datasetIdFieldNameMap,pageDatasetNameIdMap);
            context.set(String.format(stepPath,i),newRichText, new Predicate[0]);
        }

        //2、步骤条件替换
        List<Map<String, Object>> filters = context.read(stepFilter);
        // Only the field table is passed here, not the dataset replacement info; the tree is
        // handed over as the live "conditions" map.
        for (Map<String, Object> filter : filters) {
            FieldMappingUtil.replaceFilterTree(MapUtils.getMapObject(filter, "conditions"),datasetIdFieldNameMap);
        }

        //3、排序字段替换
        List<Map<String, Object>> sortFields = Util.getValue(context.read(sortField), Collections.emptyList());
        // An explicit iterator allows sort fields to be removed while the loop walks them.
        Iterator<Map<String, Object>> iterator = sortFields.iterator();

        while (iterator.hasNext()){
            Map<String, Object> next = iterator.next();
            // The sort field's "objId" selects the dataset's field table and its "name" selects
            // the entry, e.g. "ds1" and "amount".
            FieldMappingDto fieldMappingDto = (FieldMappingDto) MapUtils.getObject(MapUtils.getMapObject(datasetIdFieldNameMap, MapUtils.getString(next, "objId")), MapUtils.getString(next, "name"));
            if(fieldMappingDto!=null && fieldMappingDto.getReplaceField()!=null){
                // The replacement field's properties are merged over the existing sort entry.
                next.putAll(fieldMappingDto.getReplaceField());
            }else {
                // A sort field with no replacement is dropped. The shortened list is written back
                // to "$.sortField" after each removal.
                iterator.remove();
                context.set("$.sortField", sortFields, new Predicate[0]);
            }
        }

        //4、过滤条件替换
        FieldMappingUtil.replaceFilterTree(context.read(dsFilter),datasetIdFieldNameMap);

    }

    @Override
    public String type() {
        // The key under which this mapping is registered for the component type.
        return "Steps";
    }
}
