/*
 * Works on page dataset definitions held as nested maps and on layout components, in two
 * directions. getMappings asks each component type's ComponentMapping which fields of which data
 * objects the page refers to, merges those references per object and field, and returns one
 * MappingInfoDto per distinct data source. replace takes such entries completed with replacement
 * datasets and fields and rewrites the page datasets in place. It then lets each component's
 * ComponentMapping rewrite its own configuration, using lookup maps built while rewriting the
 * datasets. Neither method keeps state between calls.
 */
package com.zalmevel.ebuilder.coms.ei.reffields;

import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.FieldMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.MappingInfoDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.MappingReplaceDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.RefQueryParams;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.ReplaceParams;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.BaseMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.ComponentMappingInfo;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.DatasetMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.FieldMapping;
import com.zalmevel.ebuilder.coms.ei.reffields.util.FieldMappingUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * @ClassName RefFieldManager
 * @Description 管理器
 **/
public class RefFieldManager {


    /**
     * 替换流程新旧对象绑定
     *
     */
    public static void replace(ReplaceParams replaceParams){
        MappingReplaceDto mappingReplaceDto = replaceParams.getMappingReplace();
        // With no datasets the dataset loop does nothing, and only the component step below runs.
        List<Map<String,Object>> datasets = (List<Map<String,Object>>) Util.getValue(
            replaceParams.getDatasets(), new ArrayList<>()
        );

        Map<String,Object> mainDataset = mappingReplaceDto.getMainDataset();

        List<MappingInfoDto> mappingInfoDtos = mappingReplaceDto.getMappingInfo();
        // With no mapping info there is nothing to replace, so both datasets and components are
        // left untouched.
        if(mappingInfoDtos == null || mappingInfoDtos.size() == 0){
            return;
        }
        // Keys are the id inside each entry's dataset, which matches the datasource.id of page
        // datasets. If two entries share an id, the first one is kept.
        Map<String, MappingInfoDto> objIdMapping = mappingInfoDtos
            .stream()
            .collect(
                Collectors.toMap(
                    m->MapUtils.getString(m.getDataset(),"id"),
                    Function.identity(),(a,b)->a
                )
            );
        /// 对象分表ID, 字段名称,字段映射信息
        Map<String, Map<String,FieldMappingDto>> objIdFieldNameFieldMappingMap = new HashMap<>();
        // Builds a map from objId to field name to field mapping. Every key of objIdMapping gets
        // an inner map, even an empty one, and the dataset loop relies on this when it looks up
        // fields for a dataset it kept. A repeated field name keeps the later mapping.
        for (Map.Entry<String, MappingInfoDto> entry : objIdMapping.entrySet()) {
            MappingInfoDto mappingInfoDto = entry.getValue();
            Map<String,FieldMappingDto> fieldNameMappingMap = new HashMap<>();
            objIdFieldNameFieldMappingMap.put(entry.getKey(),fieldNameMappingMap);
            List<FieldMappingDto> fieldMappings = mappingInfoDto.getFieldMappings();
            for (FieldMappingDto fieldMapping : fieldMappings) {
                fieldNameMappingMap.put(fieldMapping.getFieldName(),fieldMapping);
            }
        }
        // 页面分表的名称对应的ID, 不做维护，因为可能存在复数分表对应的objId一致的情况
        Map<String,String> pageDatasetNameIdMap = new HashMap<>();
        // 替换分表对应的字段
        Iterator<Map<String,Object>> iterator = datasets.iterator();
        while(iterator.hasNext()){
            Map<String,Object> dataset = iterator.next();
            String dsId = MapUtils.getString(MapUtils.getMapObject(dataset,"datasource"),"id");
            // The name is recorded before the removal check, so components can still resolve the
            // names of datasets dropped below. A repeated name keeps the last datasource id.
            pageDatasetNameIdMap.put(MapUtils.getString(dataset,"name"), dsId);
            MappingInfoDto mappingInfoDto = objIdMapping.get(dsId);
            // 如果不存在定义的替换对象和替换字段，则删除这个分表的信息
            if(mappingInfoDto == null || mappingInfoDto.getReplaceDataset() == null  ){
                iterator.remove();
                continue;
            }
            // The whole datasource map is swapped for the replacement, while the dataset's own
            // name and other keys stay as they are.
            dataset.put("datasource",mappingInfoDto.getReplaceDataset());
            Map<String, FieldMappingDto> fieldMappingDtoMap = objIdFieldNameFieldMappingMap.get(dsId);
            List<Map<Object,Object>> oldFields = MapUtils.getListMapObject(
                dataset,"fields",Collections.emptyList()
            );
            Iterator<Map<Object, Object>> oldFieldsIterator = oldFields.iterator();
            while (oldFieldsIterator.hasNext()){
                // Each kept field map is cleared and refilled in place, so the list keeps its
                // order and its objects, and only fields that have a replacement survive. For
                // example, fields a and b with only a mapped leave one entry holding a's
                // replacement.
                Map<Object, Object> next = oldFieldsIterator.next();
                FieldMappingDto fieldMappingDto = fieldMappingDtoMap.get(MapUtils.getString(next,"name"));
                if(fieldMappingDto == null ||fieldMappingDto.getReplaceField() == null){
                    oldFieldsIterator.remove();
                    continue;
                }
                next.clear();
                next.putAll(fieldMappingDto.getReplaceField());
            }
            // The filter tree is rewritten after the fields and receives the mappings for every
            // objId, not only this dataset's.
            FieldMappingUtil.replaceFilterTree(MapUtils.getMapObject(dataset, "filter"), objIdFieldNameFieldMappingMap);
        }

        List<LayoutComponentEntity> comps = replaceParams.getComps();
        // Components are handled only after all datasets are rewritten. Without components the
        // method ends with the datasets already changed.
        if(Util.isEmpty(mappingInfoDtos) || Util.isEmpty(comps)){
            return;
        }
        for (LayoutComponentEntity comp : comps) {
            ComponentMapping impl = ComponentMappingFactory.getImpl(comp.getType());
            // Components whose type has no registered implementation, or whose config map is
            // empty, are left unchanged.
            if(impl == null || Util.isEmpty(comp.getConfigMap())){
                continue;
            }
            // Every implementation receives the same shared maps. pageDatasetNameIdMap holds the
            // datasource ids from before replacement, so a component can turn its dataset names
            // into objIds and look them up in replaceInfo.
            impl.replaceMapping(
                ReplaceMappingDto
                    .builder()
                    .component(comp)
                    .replaceInfo(objIdMapping)
                    // 页面的分表名称和objId对应关系
                    .pageDatasetNameIdMap(pageDatasetNameIdMap)
                    // objId 对应的Prop名称映射
                    .datasetIdFieldNameMap(objIdFieldNameFieldMappingMap)
                    .mainDataset(mainDataset)
                    .build()
            );
        }
    }

    /**
     * Returns one entry for each distinct data source used by the page or its components, each
     * with the fields components refer to. A data source with no referenced fields still appears,
     * with an empty list.
     */
    public static List<MappingInfoDto> getMappings(RefQueryParams refQueryParams){

        List<Map<String,Object>> datasets = (List<Map<String,Object>>) Util.getValue(
            refQueryParams.getDatasets(), new ArrayList<>()
        );
        List<LayoutComponentEntity> comps =(List<LayoutComponentEntity>) Util.getValue(
            refQueryParams.getComps(),new ArrayList<>()
        );
        // 对象分表ID, 字段信息信息
        Map<String, Object> datasetIdFieldsMap = new HashMap<>();
        // 分表名称 与 分表信息的map
        Map<String, Map<String,Object>> datasetNameMap = new HashMap<>();
        // Each page dataset is indexed under both its id and its name, so a field mapping's
        // dataset name resolves whichever of the two it holds. If one dataset's id equals
        // another's name, the later put wins. Field lists are stored per datasource id for the
        // show-name fallback at the end.
        for (Map<String, Object> dataset : datasets) {
            datasetNameMap.put(MapUtils.getString(dataset,"id"),dataset);
            datasetNameMap.put(MapUtils.getString(dataset,"name"),dataset);
            Map<Object, Object> datasource = MapUtils.getMapObject(dataset, "datasource");
            datasetIdFieldsMap.put(MapUtils.getString(datasource,"id"),MapUtils.getListMapObject(datasource, "fields"));
        }
        List<ComponentMappingInfo> allCompsMapping = new ArrayList<>();
        for (LayoutComponentEntity comp : comps) {
            ComponentMapping impl = ComponentMappingFactory.getImpl(comp.getType());
            // 组件实现缺失
            if(impl == null) continue;
            // 获取这个组件的关联属性内容
            ComponentMappingInfo compMappingInfo = impl.getMapping(comp);
            // A component may report no field mappings and still contribute datasets below.
            if(compMappingInfo != null) {
                compMappingInfo.setCompId(comp.getId());
                compMappingInfo.setType(comp.getType());
                allCompsMapping.add(compMappingInfo);
            }
            // 关联分表的组件单独特殊处理一下
            List<DatasetMapping> datasetMappings = (List<DatasetMapping>) Util.getValue(
                impl.getDatasets(comp), Collections.emptyList()
            );
            // Datasets that a component brings are appended after the two index maps were built.
            // Their names are therefore not resolvable, and their ids have no entry in
            // datasetIdFieldsMap, so no field text is found for them.
            for (DatasetMapping datasetMapping : datasetMappings) {
                datasets.add(datasetMapping.getDataset());
            }
        }

        for (ComponentMappingInfo componentMappingInfo : allCompsMapping) {
            // Sets each field mapping's objId to the datasource id of the page dataset it names.
            for (FieldMapping fieldMapping : componentMappingInfo.getFieldMappings()) {
                Map<String, Object> dataset = datasetNameMap.get(fieldMapping.getDatasetName());
                if(dataset == null){
                    continue;
                }
                // FieldMappings whose dataset is not found keep whatever objId they already had,
                // and are left out of the grouping below if that objId is null.
                fieldMapping.setObjId(MapUtils.getString(MapUtils.getMapObject(dataset,"datasource"),"id"));
            }
        }

        // 使用Java Stream API来处理列表
        Map<String, List<FieldMappingDto>> objIdMappings = allCompsMapping.stream()
            // 扁平化所有 FieldMapping 对象列表
            .flatMap(mp -> mp.getFieldMappings().stream().filter(f->f.getFieldName() != null && f.getObjId() != null))
            // 先按 objId 分组，再进行后续分组
            .collect(
                // 为每个 objId 创建一个嵌套分组
                Collectors.groupingBy(
                    FieldMapping::getObjId,
                    Collectors.collectingAndThen(
                        // 按 fieldName 分组
                        Collectors.groupingBy(
                            FieldMapping::getFieldName,
                            Collectors.toList()
                        ),
                        // 转换内部分组结果为期望的格式
                        innerMap -> innerMap.entrySet().stream()
                            .map(entry -> {
                                // Field mappings are grouped first by objId, then by field name,
                                // and each field-name group collapses into one FieldMappingDto.
                                // Mappings without a field name or objId are dropped before
                                // grouping. Example: two components using field amount of object
                                // 7, with indexDesc Table and Chart, give one entry with indexDesc
                                // "Table; Chart" and the first non-null show name.
                                String fieldName = entry.getKey();
                                List<FieldMapping> fms = entry.getValue();
                                // 使用 joining 拼接 indexDesc
                                String mergedDesc = fms.stream()
                                    .map(BaseMapping::getIndexDesc)
                                    .collect(Collectors.joining("; "));
                                // 获取第一个非空的 fieldShowName
                                String fieldShowName = fms.stream()
                                    .map(FieldMapping::getFieldShowName)
                                    .filter(Objects::nonNull)
                                    .findFirst()
                                    .orElse(null);
                                // 创建结果对象
                                return FieldMappingDto.builder()
                                    .indexDesc(mergedDesc)
                                    .fieldName(fieldName)
                                    .fieldShowName(fieldShowName)
                                    .build();
                            })
                            .collect(Collectors.toList())
                    )
                )
            );
        // 保证按ID去重
        datasets = new ArrayList<>(datasets.stream().map(dataset -> {
            // A dataset that wraps a datasource is replaced by that datasource map, and entries
            // without one are kept as given. Entries are then deduplicated by id, keeping the
            // first. The list is built from a HashMap's values, so it does not keep the input
            // order.
            if (dataset.containsKey("datasource")) {
                dataset = MapUtils.getMapObject(dataset, "datasource");
            }
            return dataset;
        }).collect(
            Collectors.toMap(dataset -> dataset.get("id"), dataset -> dataset, (a, b) -> a)
        ).values());

        List<MappingInfoDto> result = new ArrayList<>();

        for (Map<String, Object> dataset : datasets) {
            // The datasource id is the key into both the grouped field mappings and the field
            // lists recorded from page datasets.
            List<FieldMappingDto> fieldMappingDtos = objIdMappings.getOrDefault(Util.null2String(dataset.get("id")), Collections.emptyList());
            List<Map<String, Object>> fields = MapUtils.getListMapObject(
                    datasetIdFieldsMap, Util.null2String(dataset.get("id")), Collections.emptyList()
            );
            // Maps field definitions by name; a repeated name keeps the first.
            Map<String, Map<String, Object>> nameMap = fields.stream()
                    .collect(Collectors.toMap(f -> MapUtils.getString(f, "name"), f -> f, (a, b) -> a));
            // 补全缺失的字段显示名称
            for (FieldMappingDto fieldMappingDto : fieldMappingDtos) {
                // A non-empty show name taken from a component is kept. Otherwise the datasource
                // field's text is used, and failing that the field name: field f1 with text Amount
                // shows Amount, while an unknown field f2 shows f2.
                if(Util.isNotEmpty(fieldMappingDto.getFieldShowName())){
                    continue;
                }
                Map<String, Object> field = nameMap.get(fieldMappingDto.getFieldName());
                String text = MapUtils.getString(field, "text");
                fieldMappingDto.setFieldShowName(text);
                if(fieldMappingDto.getFieldShowName() == null){
                    fieldMappingDto.setFieldShowName(fieldMappingDto.getFieldName());
                }
            }
            // Each result holds the datasource map rather than the page dataset wrapper, so its id
            // matches the key that replace reads from each entry's dataset.
            result.add(MappingInfoDto.builder().dataset(dataset).fieldMappings(fieldMappingDtos).build());
        }

        return result;
    }


}
