/*
 * Maps the fields and datasets of a statistics card whose panels are held twice in the config:
 * "panelList" entries carry the field, and "panels" entries carry the dataset. getDatasets reports
 * the datasets found on "panels", and getMapping turns each "panelList" entry into a field mapping
 * that points at that entry's "field". replaceMapping first trims "panels" to the length of
 * "panelList". It then applies the dataset and field replacement to both lists. Last, it rewrites
 * the display text in "showFields" and in the first highlighted span of "mainContent" and
 * "minorContent".
 */
package com.zalmevel.ebuilder.coms.ei.reffields.impl;

import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.CollectionUtil;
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
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 统计卡片
 *
 */
public class StatsCard implements ComponentMapping {

    /**
     * Template whose "%s" takes "*" for wildcard reads, or a concrete position for a mapping's
     * index.
     */
    private static final  String panelListPath = "$.panelList[%s].field";
    private static final JsonPath panelListField = JsonPath.compile(String.format(panelListPath,"*"), new Predicate[0]);
    /**
     * Reads every element of "panelList".
     */
    private static final JsonPath panelList = JsonPath.compile(String.format("$.panelList[%s]","*"), new Predicate[0]);
    /**
     * Reads every element of "panels", even though the name mentions fields.
     */
    private static final JsonPath panelsField = JsonPath.compile(String.format("$.panels[%s]","*"), new Predicate[0]);

    @Override
    public List<DatasetMapping> getDatasets(LayoutComponentEntity component) {
        // An absent "panels" key yields an empty list, so the result is then empty.
        List<Map<String, Object>> panels = MapUtils.getListMapObject(component.getConfigMap(), "panels",Collections.emptyList());

        // Panels whose dataset is missing or empty are skipped; each remaining one yields a
        // DatasetMapping that sets only the dataset, with no index.
        return panels.stream()
                .map(f -> MapUtils.<String, Object>getMapObject(f, "dataset"))
                .filter(Util::isNotEmpty)
                .map(dataset -> DatasetMapping.builder()
                        .dataset(dataset)
                        .build()
                ).collect(Collectors.toList());
    }

    @Override
    public ComponentMappingInfo getMapping(LayoutComponentEntity component) {
        Map<String, Object> configMap = component.getConfigMap();
        DocumentContext context = JsonPath.parse(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);

        ComponentMappingInfo componentMappingInfo = ComponentMappingInfo.builder()
                .fieldMappings(new ArrayList<>())
                .compName(MapUtils.getObject(configMap,"name"))
                .build();
        List<FieldMapping> fieldMappings = componentMappingInfo.getFieldMappings();

        // An empty list is supplied as the fallback when the read yields nothing.
        List<Map<String, Object>> fields = Util.getValue(context.read(panelList), Collections.emptyList());
        for (Map<String, Object> field : fields) {
            // Each panel gets an "objId" taken from its dataset's id before the panels are handed
            // to fromFields.
            field.put("objId",MapUtils.getString(MapUtils.getMapObject(field,"dataset"),"id"));
        }
        List<FieldMapping> fieldMappingList = FieldMappingUtil.fromFields(fields, (index, field, fieldMapping) -> {
            // The index points at the panel's field, e.g. position 2 gives "$.panelList[2].field".
            fieldMapping.setIndex(String.format(panelListPath, index));
            return fieldMapping;
        });
        fieldMappings.addAll(fieldMappingList);

        return componentMappingInfo;
    }

    @Override
    public void replaceMapping(ReplaceMappingDto replaceMappingDto) {
        Map<String, Object> configMap = replaceMappingDto.getComponent().getConfigMap();
        DocumentContext context = JsonPath.parse(configMap, FieldsPathConfigurations.DEFAULT_CONFIG);

        List<Map<String, Object>> panelList = Util.getValue(context.read(StatsCard.panelList), Collections.emptyList());
        List<Map<String, Object>> panels = Util.getValue(context.read(panelsField), Collections.emptyList());
        //这里就可能存在panelList的size小于panels的size
        if(panels.size()>panelList.size())
        {
            // With 2 entries in panelList and 3 in panels, panels keeps its first 2. The trimmed
            // list is written back so both lists stay the same length.
            panels = panels.subList(0,panelList.size());
            configMap.put("panels",panels);
        }

        Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap = replaceMappingDto.getDatasetIdFieldNameMap();

        // Walks the panelList entries and then the panels entries, so both copies of a panel
        // receive the same replacement.
        Iterable<Map<String, Object>> concat = CollectionUtil.concat(panelList, panels);

        for (Map<String, Object> panel : concat) {
            String name = MapUtils.getString(panel, "name");
            Map<String, Object> oldDataset = MapUtils.getMapObject(panel, "dataset");
            String oldObjId = MapUtils.getString(oldDataset, "id");

            // The field table is looked up by the old dataset id, and the field within it by the
            // panel's "name".
            Map<String, FieldMappingDto> fieldNameMap = datasetIdFieldNameMap.get(oldObjId);

            FieldMappingDto fieldMappingDto = MapUtils.getJavaBean(fieldNameMap, name);

            MappingInfoDto mappingInfoDto = replaceMappingDto.getReplaceInfo().get(oldObjId);

            // Without a known field, replacement info or replacement dataset, the panel is left
            // exactly as it was.
            if(fieldMappingDto==null || mappingInfoDto==null || mappingInfoDto.getReplaceDataset()==null)
                continue;

            //修改dataset
            oldDataset.putAll(mappingInfoDto.getReplaceDataset());
            //去掉数据，直接使用datasetid设计
            oldDataset.remove("data");

            //修改field
            Map<String, Object> replaceField = fieldMappingDto.getReplaceField();
            // The dataset has already been changed at this point, so a panel with no replacement
            // field keeps its old field under the new dataset.
            if(replaceField==null)
                continue;
            // The id is saved first because merging the replacement field's properties onto the
            // panel may overwrite "id"; it is put back afterwards.
            Object id = panel.get("id");
            //偷懒直接用field字段的就自己赋值到panel上
            panel.putAll(replaceField);
            panel.put("field",replaceField);
            panel.put("id",id);
            //直接用field
            Map<String, Object> field = MapUtils.getMapObject(panel,"field");
            if(field!=null)
                field.putAll(replaceField);
        }

        //备注 showFields： fieldContent  格式 ： dataset.text.field.text
        List<Map<String, Object>> showFields = MapUtils.getListMapObject(configMap, "showFields",Collections.emptyList());
        //mainContent和minorContent，自己天坑数据
        String mainContent = MapUtils.getString(configMap, "mainContent");
        String minorContent = MapUtils.getString(configMap, "minorContent");
        // Display text is rebuilt from the updated panels, e.g. dataset text "Sales" and field
        // text "Amount" give "Sales.Amount".
        for (int i = 0; i < panelList.size(); i++) {
            Map<String, Object> panel = panelList.get(i);
            String dsText = MapUtils.getString(MapUtils.getMapObject(panel, "dataset"), "text");
            String fieldText = MapUtils.getString(panel, "text");
            // A showFields list shorter than panelList simply leaves the extra panels without a
            // fieldContent update.
            if (showFields.size() > i) {
                Map<String, Object> showField = showFields.get(i);
                showField.put("fieldContent",dsText+"."+fieldText);
            }
            // The first panel drives mainContent and the second drives minorContent; later panels
            // only affect showFields.
            if(i==0){
                Document parse = Jsoup.parse(mainContent);
                // The attribute match is exact, so only spans whose style is literally
                // "user-select:all" are found, and only the first of them is rewritten.
                Elements selectDataset = parse.select("span[style=user-select:all]");
                Element first = selectDataset.first();
                if(first!=null){
                    String repeatOrder = MapUtils.getString(panel, "repeatOrder");
                    if (Util.isNotEmpty(repeatOrder)) {
                        // A repeatOrder of "2" turns the text into "Sales.Amount.2".
                        first.text(dsText+"."+fieldText+"."+repeatOrder);
                    }else
                        first.text(dsText+"."+fieldText);
                    // Stores the whole parsed document, which Jsoup wraps in html and body
                    // elements. When no span matches, the old value stays.
                    configMap.put("mainContent",parse.outerHtml());
                }
            }else if(i==1){
                Document parse = Jsoup.parse(minorContent);
                Elements selectDataset = parse.select("span[style=user-select:all]");
                Element first = selectDataset.first();
                if(first!=null){
                    String repeatOrder = MapUtils.getString(panel, "repeatOrder");
                    if (Util.isNotEmpty(repeatOrder)) {
                        first.text(dsText+"."+fieldText+"."+repeatOrder);
                    }else
                        first.text(dsText+"."+fieldText);
                    // Same handling as mainContent, applied to the second panel.
                    configMap.put("minorContent",parse.outerHtml());
                }
            }
        }
    }

    @Override
    public String type() {
        // The key under which this mapping is registered for the component type.
        return "StatsCard";
    }
}
