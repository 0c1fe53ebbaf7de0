/*
 * Collects field mappings from three kinds of component config and rewrites two of them with
 * replacement mappings. fromFields reads a plain list of field maps. fromRichText and
 * replaceRichText both parse HTML with Jsoup and act on each span whose data-type is dataset,
 * reading its data-val as a braced dataset.field reference. fromFilterTree and replaceFilterTree
 * both walk a nested map tree through its datas lists and treat a node as a leaf when isParent
 * reads "false". The methods are static and share no state; replaceRichText returns rewritten
 * HTML, while replaceFilterTree edits the given maps in place.
 */
package com.zalmevel.ebuilder.coms.ei.reffields.util;

import com.zalmevel.ebuilder.common.functions.TriFunction;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.TreeWalker;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.FieldMappingDto;
import com.zalmevel.ebuilder.coms.ei.reffields.dto.MappingInfoDto;
import com.zalmevel.ebuilder.coms.ei.reffields.mapping.FieldMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 字段替换
 *
 */
public class FieldMappingUtil {

    /**
     * 从字段获取字段映射信息
     *
     * @param fields
     * @param toFieldMappings
     * @return
     */
    public static List<FieldMapping> fromFields(List<Map<String, Object>> fields, TriFunction<Integer, Map<String, Object>, FieldMapping, FieldMapping> toFieldMappings) {
        // A null list yields the immutable empty list, while any other input yields a fresh
        // ArrayList, even when that list ends up empty.
        if (fields == null) {
            return Collections.emptyList();
        }

        List<FieldMapping> fieldMappings = new ArrayList<>();
        // Zero-based position handed to the callback; the post-increment gives the first field 0
        // and the second 1.
        int index = 0;
        for (Map<String, Object> field : fields) {
            // Copies name, text and objId per field, then hands the mapping with the field's
            // position to toFieldMappings; a null field map is passed to MapUtils as is.
            fieldMappings.add(toFieldMappings.apply(index++, field, FieldMapping.builder()
                    .fieldName(MapUtils.getString(field, "name"))
                    .fieldShowName(MapUtils.getString(field, "text"))
                    .objId(MapUtils.getString(field, "objId"))
                    .build()));
        }
        // Whatever the callback returns is added as is, so the list has one entry per input field,
        // in input order.
        return fieldMappings;
    }

    /**
     * 根据富文本获取字段映射
     *
     * @param content 富文本
     * @return
     */
    public static List<FieldMapping> fromRichText(String content) {
        // Null or empty content gives the immutable empty list without parsing.
        if (Util.isEmpty(content)) {
            return Collections.emptyList();
        }

        // 获取dataset所有字段 { dataset.field }, xxx{dataset.field}xxx
        Document document = Jsoup.parse(content);
        // Only these spans are read; other markup in the content is ignored.
        Elements selectDataset = document.select("span[data-type=dataset]");
        List<FieldMapping> fieldMappings = new ArrayList<>();
        for (Element element : selectDataset) {
            String showName = element.text();
            String fieldName = element.attr("data-val");
            // References without a dot are skipped, since they have no dataset and field part to
            // split.
            if (Util.isEmpty(fieldName) || !fieldName.contains(".")) {
                continue;
            }
            // Drops the first and last characters, the braces, then splits on dots: data-val
            // "{orders.amount}" gives datasetName "orders" and fieldName "amount"; any brace still
            // left in the field part is stripped below.
            String[] fieldInfo = fieldName.substring(1, fieldName.length() - 1).split("\\.");
            // The span text is cut the same way, so "{Orders.Amount}" yields show name "Amount";
            // text shorter than two characters, or without a dot, leaves the show name null.
            String[] showNameInfo = showName.length() < 2 ? new String[0] : showName.substring(1, showName.length() - 1).split("\\.");
            // dataset.field
            FieldMapping fieldMapping = FieldMapping.builder()
                    .fieldName(fieldInfo[1].replace("}", ""))
                    .datasetName(fieldInfo[0])
                    .fieldShowName(showNameInfo.length > 1 ? showNameInfo[1] : null)
                    .build();
            fieldMappings.add(fieldMapping);
        }
        return fieldMappings;
    }


    /**
     * 根据映射信息替换富文本
     *
     * @param content              富文本
     * @param replaceInfo          字段映射信息
     * @param datasetIdFieldNameMap 数据集的字段映射信息
     * @param pageDatasetNameIdMap 页面数据集名称与id的映射
     * @return
     */
    public static String replaceRichText(
            String content,
            Map<String, MappingInfoDto> replaceInfo,
            Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap,
            Map<String, String> pageDatasetNameIdMap) {
        // Empty content gives an empty string, not null.
        if (Util.isEmpty(content)) {
            return "";
        }
        Document document = Jsoup.parse(content);
        Elements selectDataset = document.select("span[data-type=dataset]");
        for (Element element : selectDataset) {
            String showName = element.text();
            String fieldName = element.attr("data-val");
            if (Util.isEmpty(fieldName) || !fieldName.contains(".")) {
                continue;
            }
            // Parses each reference exactly as fromRichText does, so both methods see the same
            // dataset and field names.
            String[] fieldInfo = fieldName.substring(1, fieldName.length() - 1).split("\\.");
            String[] showNameInfo = showName.length() < 2 ? new String[0] : showName.substring(1, showName.length() - 1).split("\\.");
            // dataset.field
            // 基准数据集的字段名称
            String relFieldName = fieldInfo[1].replace("}", "");
            // 基准数据集的名称
            String relDatasetName = fieldInfo[0];
            // 展示名称, 基准展示名称
            String fieldShowName = showNameInfo.length > 1 ? showNameInfo[1] : "";
            // pageDatasetNameIdMap: 当前页面数据集名称 -> 页面数据集id
            if (pageDatasetNameIdMap.get(relDatasetName) != null && replaceInfo.get(pageDatasetNameIdMap.get(relDatasetName)) != null && replaceInfo.get(pageDatasetNameIdMap.get(relDatasetName)).getReplaceDataset() != null) {
                // The lookup runs from dataset name to page dataset id via pageDatasetNameIdMap,
                // then to its MappingInfoDto in replaceInfo; the field map is then picked by the
                // id inside that dto's dataset map.
                String id = MapUtils.getString(replaceInfo.get(pageDatasetNameIdMap.get(relDatasetName)).getDataset(), "id");
                Map<String, FieldMappingDto> fieldNameMap = datasetIdFieldNameMap.get(id);
                // With no field map for that id the span is left untouched, unlike the failed
                // lookups below, which remove it.
                if (Util.isNotEmpty(fieldNameMap)) {
                    boolean notMatched = true;
                    // 字段映射
                    FieldMappingDto fieldMappingDto = fieldNameMap.get(relFieldName);
                    if (fieldMappingDto != null && Objects.equals(relFieldName, fieldMappingDto.getFieldName()) && Util.isNotEmpty(fieldMappingDto.getReplaceField())) {
                        // Swaps the old show name for the replacement field's text and the old
                        // field name for its name, keeping braces and dataset part:
                        // "{Orders.Amount}" with replacement text "Total" becomes
                        // "{Orders.Total}".
                        showName = showName.replace(fieldShowName, MapUtils.getString(fieldMappingDto.getReplaceField(), "text"));
                        fieldName = fieldName.replace(relFieldName, MapUtils.getString(fieldMappingDto.getReplaceField(), "name"));
                        element.text(showName);
                        element.attr("data-val", fieldName);
                        notMatched = false;
                    }
                    // A field without a usable replacement, or whose stored fieldName differs from
                    // the key, is dropped from the output.
                    if (notMatched) {
                        element.remove();
                    }
                }
            } else {
                // If the dataset name has no page id, no mapping info, or no replacement dataset,
                // the reference is removed.
                element.remove();
            }
            // This sets the span's text whether or not it was removed; only spans still attached
            // appear in the output.
            element.text(showName);
        }
        // Returns just the body's inner HTML, so the html and head wrappers Jsoup adds while
        // parsing are not part of the result.
        return document.body().html();
    }


    /**
     * 从过滤树上获取字段映射信息
     *
     * @param filter
     * @return
     */
    @SuppressWarnings("unchecked")
    public static List<FieldMapping> fromFilterTree(Map<String, Object> filter) {
        // A null or empty filter gives the immutable empty list.
        if (Util.isEmpty(filter)) {
            return Collections.emptyList();
        }

        List<FieldMapping> fieldMappings = new ArrayList<>();
        TreeWalker.walk(filter, new TreeWalker.WalkerImpl<Map<String, Object>>() {
            @Override
            public Iterable<? extends Map<String, Object>> getChildren(Map<String, Object> map) {
                // Children come from the node's datas list.
                return MapUtils.getListMapObject(map, "datas");
            }

            @Override
            public void visitLeaf(Map<String, Object> map) {
                // Each leaf adds one mapping from its fieldName, text and objId; nodes that are
                // not leaves add nothing here.
                fieldMappings.add(FieldMapping.builder()
                        .fieldName(MapUtils.getString(map, "fieldName"))
                        .fieldShowName(MapUtils.getString(map, "text"))
                        .objId(MapUtils.getString(map, "objId"))
                        .build());
            }

            @Override
            public boolean isLeaf(Map<String, Object> map) {
                // Only a node whose isParent reads as the string "false" counts as a leaf.
                return "false".equals(MapUtils.getString(map, "isParent"));
            }
        });

        return fieldMappings;
    }

    /**
     * 使用映射信息替换过滤树
     *
     * @param filter
     * @param datasetIdFieldNameMap
     */
    public static void replaceFilterTree(Map<String, Object> filter, Map<String, Map<String, FieldMappingDto>> datasetIdFieldNameMap) {
        // Nothing is rewritten for a null or empty filter.
        if (Util.isEmpty(filter)) {
            return;
        }
        TreeWalker.walk(filter, new TreeWalker.WalkerImpl<Map<String, Object>>() {
            @Override
            public Iterable<? extends Map<String, Object>> getChildren(Map<String, Object> map) {
                return MapUtils.getListMapObject(map, "datas");
            }

            @Override
            public void visitLeaf(Map<String, Object> map) {
                // Leaves are looked up by their objId, so here the outer map is keyed by the
                // field's object id, then by fieldName.
                Map<String, FieldMappingDto> fieldNameMap = datasetIdFieldNameMap.get(MapUtils.getString(map, "objId"));
                FieldMappingDto fieldMappingDto = (FieldMappingDto) MapUtils.getObject(fieldNameMap, MapUtils.getString(map, "fieldName"));
                if (fieldMappingDto != null && fieldMappingDto.getReplaceField() != null) {
                    // Copies every replacement entry over the leaf, overwriting keys they share
                    // and keeping the rest; conditions are then reset to an empty map.
                    map.putAll(fieldMappingDto.getReplaceField());
                    // 重置conditions
                    map.put("conditions", new HashMap<>());
                } else {
                    // Without a replacement the leaf is emptied in place, so it stays in its
                    // parent's datas list as an empty map.
                    map.clear();
                }
            }

            @Override
            public boolean isLeaf(Map<String, Object> map) {
                return "false".equals(MapUtils.getString(map, "isParent"));
            }
        });
    }
}
