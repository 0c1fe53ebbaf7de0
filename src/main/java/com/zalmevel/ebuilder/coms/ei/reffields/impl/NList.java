/*
 * Maps and replaces the dataset and field references in a list component's configuration.
 * getDatasets exposes the single "dataset" entry at "$.dataset". getMapping reads the list, table,
 * card-layout and order field arrays through compiled JsonPaths and turns each entry into a field
 * mapping tagged with its path. replaceMapping looks up the old dataset id in the replace info and
 * swaps in the replacement dataset. It then rewrites or drops entries in those four arrays through
 * replaceFields, and finally swaps the dataset of every showTrans rule. Both mapping methods
 * remove "fieldUsage" from the configuration, so calling either one changes the component.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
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
import java.util.stream.Collectors;

public class NList implements ComponentMapping {

    /**
     * Deep scan that collects every "field" object under cardLayout.grid, however deeply nested.
     */
    private static final JsonPath cardLayout = JsonPath.compile("$.cardLayout.grid..field");
    private static final JsonPath listField = JsonPath.compile("$.listField");
    private static final JsonPath tableField = JsonPath.compile("$.tableField");
    /**
     * Deep scan that matches showTrans at any depth, so rule lists anywhere in the configuration
     * are included.
     */
    private static final JsonPath showTrans = JsonPath.compile("$..showTrans");
    private static final JsonPath orderField = JsonPath.compile("$.order");
    @Override
    public List<DatasetMapping> getDatasets(LayoutComponentEntity component) {
        // Reports exactly one dataset, with "$.dataset" as its location in the configuration.
        return Lists.newArrayList(
                DatasetMapping
                        .builder()
                        .dataset(MapUtils.getMapObject(component.getConfigMap(), "dataset"))
                        .index("$.dataset")
                        .build()
        );
    }

    @SuppressWarnings("DuplicatedCode")
    @Override
    public ComponentMappingInfo getMapping(LayoutComponentEntity component) {


        Map<String, Object> configMap = component.getConfigMap();

        // 获取当前的数据集
        Map<String, Object> dataset = MapUtils.getMapObject(configMap, "dataset");

        String type = MapUtils.getString(dataset, "type");
        String id = MapUtils.getString(dataset, "id");

        // A "mock" dataset type marks a virtual form. Its dataset id is later copied into the
        // objId of every remaining mapping.
        boolean isMock = "mock".equals(type);

        // The context wraps configMap, so the reads below return the configuration's own values.
        DocumentContext context = JsonPath.parse(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);

        ComponentMappingInfo componentMappingInfo = ComponentMappingInfo
                .builder()
                .fieldMappings(new ArrayList<>())
                .compName(MapUtils.getObject(configMap, "name"))
                .build();

        List<FieldMapping> fieldMappings = componentMappingInfo.getFieldMappings();

        // 移除fieldUsage属性
        configMap.remove("fieldUsage");

        // 列表字段
        List<Map<String, Object>> listFields = context.read(listField);
        listFields = Util.getValue(listFields, Collections.emptyList());
        // Each field map yields one mapping that points at its own array slot; index 2 gives
        // "$.listField[2]".
        fieldMappings.addAll(FieldMappingUtil.fromFields(listFields, (index, field, fieldMapping) -> {
            fieldMapping.setIndex(String.format("$.listField[%s]", index));
            return fieldMapping;
        }));
        // 表格字段
        List<Map<String, Object>> tableFields = context.read(tableField);
        tableFields = Util.getValue(tableFields, Collections.emptyList());
        fieldMappings.addAll(FieldMappingUtil.fromFields(tableFields, (index, field, fieldMapping) -> {
            fieldMapping.setIndex(String.format("$.tableField[%s]", index));
            return fieldMapping;
        }));
        // 卡片布局
        List<Map<String, Object>> cardLayoutFields = context.read(cardLayout);
        cardLayoutFields = Util.getValue(cardLayoutFields, Collections.emptyList());
        fieldMappings.addAll(FieldMappingUtil.fromFields(cardLayoutFields, (index, field, fieldMapping) -> {
            // Keeps the deep-scan form and appends the position in the scanned result; index 0
            // gives "$.cardLayout.grid..field[0]".
            fieldMapping.setIndex(String.format("$.cardLayout.grid..field[%s]", index));
            return fieldMapping;
        }));
        //排序字段
        List<Map<String, Object>> orders = context.read(orderField);
        orders = Util.getValue(orders, Collections.emptyList());
        fieldMappings.addAll(FieldMappingUtil.fromFields(orders, (index, field, fieldMapping) -> {
            fieldMapping.setIndex(String.format("$.order[%s]", index));
            return fieldMapping;
        }));


        // 移除属性名为null的字段
        componentMappingInfo.getFieldMappings().removeIf(f-> f.getFieldName() == null);


        // 如果是虚拟的表单, 则设置objId为id
        if (isMock) {
            for (FieldMapping fieldMapping : componentMappingInfo.getFieldMappings()) {
                fieldMapping.setObjId(id);
            }
        }



        return componentMappingInfo;
    }

    @Override
    public void replaceMapping(ReplaceMappingDto replaceMappingDto) {

        LayoutComponentEntity component = replaceMappingDto.getComponent();
        Map<String, Object> configMap = component.getConfigMap();

        // Removed before anything else, so "fieldUsage" is gone even when the method returns early
        // below.
        configMap.remove("fieldUsage");

        // The field maps read through this context are the configuration's own objects, so the
        // clear and putAll calls in replaceFields edit the component directly.
        DocumentContext context = JsonPath.parse(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);

        Map<String, MappingInfoDto> replaceInfo = replaceMappingDto.getReplaceInfo();
        Map<Object, Object> dataset = MapUtils.getMapObject(configMap, "dataset");
        String oldObjId = MapUtils.getString(dataset, "id");

        // 数据集信息
        MappingInfoDto mappingInfoDto = replaceInfo.get(oldObjId);
        // Nothing beyond "fieldUsage" changes unless the old dataset id has a replacement dataset.
        // An id absent from the replace info ends the method here.
        if (mappingInfoDto == null || mappingInfoDto.getReplaceDataset() == null) {
            return;
        }

        // 当前列表数据集切换
        dataset.putAll(mappingInfoDto.getReplaceDataset());
        // The replacement's entries overwrite the old ones in place. Any "data" key is then
        // dropped, whichever side it came from.
        dataset.remove("data");


        // 字段信息
        Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap = replaceMappingDto.getDatasetIdFieldNameMap();

        // 列表字段
        List<Map<String, Object>> listFields = context.read(listField);
        listFields = Util.getValue(listFields, Collections.emptyList());

        // 表格字段
        List<Map<String, Object>> tableFields = context.read(tableField);
        tableFields = Util.getValue(tableFields, Collections.emptyList());

        // 卡片布局
        List<Map<String, Object>> cardLayoutFields = context.read(cardLayout);
        cardLayoutFields = Util.getValue(cardLayoutFields, Collections.emptyList());

        //排序
        List<Map<String, Object>> orders = context.read(orderField);
        orders = Util.getValue(orders, Collections.emptyList());

        // Field lookups are keyed by the old dataset id, not the id of the replacement just merged
        // in.
        Map<String, FieldMappingDto> fieldNameMap = datasetIdFieldNameMap.get(oldObjId);

        // 列表字段处理
        replaceFields(fieldNameMap, listFields);

        // 表格字段处理
        replaceFields(fieldNameMap, tableFields);

        // 卡片布局处理
        replaceFields(fieldNameMap, cardLayoutFields);

        // 排序字段处理
        replaceFields(fieldNameMap, orders);


        // 逻辑联动处理

        List<List<Map<String, Object>>> showTransList = context.read(showTrans);
        showTransList = Util.getValue(showTransList, Collections.emptyList());
        // showTrans可能是个null
        showTransList = showTransList.stream().filter(Util::isNotEmpty).collect(Collectors.toList());

        // Each showTrans value is a list of rule maps. Each rule's ruleConfig.dataSet is swapped
        // independently of the list's own dataset, using the same replace info.
        for (List<Map<String, Object>> maps : showTransList) {
            if (maps == null) {
                continue;
            }

            for (Map<String, Object> map : maps) {
                // 处理 dataSet
                Map<String, Object> ruleConfig = MapUtils.getMapObject(map, "ruleConfig");
                Map<Object, Object> dataSet = MapUtils.getMapObject(ruleConfig, "dataSet");

                String id = MapUtils.getString(dataSet, "id");


                // A rule is left as it is when its dataset id has no entry or the entry carries no
                // replacement dataset.
                MappingInfoDto dto = replaceMappingDto.getReplaceInfo().get(id);
                if (dto == null || dto.getReplaceDataset() == null) {
                    continue;
                }

                dataSet.putAll(dto.getReplaceDataset());
                // Mirrors the main dataset swap: merge the replacement, then drop "data".
                dataSet.remove("data");

            }
        }

    }

    /**
     * Edits the given field maps against the name-to-mapping table: a field whose name maps to a
     * replacement gets that replacement's entries merged over its own. A non-system field with no
     * mapping is cleared and removed from the list. fieldNameMap must be non-null, because it is
     * dereferenced for every field.
     */
    private static void replaceFields(Map<String, FieldMappingDto> fieldNameMap, List<Map<String, Object>> listFields) {
        // 列表字段处理
        Iterator<Map<String, Object>> iterator = listFields.iterator();
        while (iterator.hasNext()) {
            Map<String, Object> field = iterator.next();
            String name = MapUtils.getString(field, "name");
            FieldMappingDto fieldMappingDto = fieldNameMap.get(name);

            // 系统字段(id为-1、-3)不清空
            boolean isNotSysField = !Sets.newHashSet("-1","-3").contains(MapUtils.getString(field,"id"));

            // 如果没有映射到新的字段, 删除此字段
            if (fieldMappingDto == null) {
                // clear empties the map object itself, not just its slot in the list.
                if(field != null && isNotSysField){
                    field.clear();
                }
                // A system field ("id" of -1 or -3) with no mapping for its name stays in the list
                // unchanged.
                if(isNotSysField)
                    iterator.remove();
                continue;
            }

            Map<String, Object> replaceField = fieldMappingDto.getReplaceField();
            if (replaceField == null) {
                if(field != null && isNotSysField){
                    field.clear();
                }
                iterator.remove();
                continue;
            }

            // Replacement entries overwrite keys with the same name; keys present only in the old
            // field are kept.
            field.putAll(replaceField);

        }
    }

    @Override
    public String type() {
        return "NList";
    }
}
