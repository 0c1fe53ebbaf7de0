package com.zalmevel.ebuilder.coms.ei;

import com.alibaba.fastjson.JSON;
import com.zalmevel.ebuilder.common.packing.handle.context.EbCrossServiceWhereRelationContext;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.springframework.stereotype.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Helpers of the export and import of component configs. */
@Component
public class EBExportAndImportUtil {

    /** Keys whose numeric values are file (image) ids. */
    private static final Set<String> FILE_KEYS = new HashSet<>(Arrays.asList("path", "url", "fileId", "imgId", "imageId", "src"));

    /**
     * Whether the dataset of a component still exists, from the known datasets keyed
     * "type_groupId_id"; a dataset not checked yet counts as existing.
     */
    public static boolean isExistDataSet(Map<String, Boolean> existsDataSet, Map<String, Object> dataset) {
        // Without the map or the dataset nothing can disprove it, so it counts as existing.
        if (existsDataSet == null || dataset == null) {
            return true;
        }
        // Missing parts become "", so type "form", groupId null and id 12 give "form__12".
        String key = str(dataset.get("type")) + "_" + str(dataset.get("groupId")) + "_" + str(dataset.get("id"));
        // Only an explicit FALSE means missing. An absent key or TRUE both count as existing.
        return !Boolean.FALSE.equals(existsDataSet.get(key));
    }

    /** Adds the ids of the files (images) a component config refers to, each once. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void findResourceByExport(String type, Map config, List<String> imgIds) {
        if (config == null || imgIds == null) {
            return;
        }
        collect(config, imgIds);
    }

    @SuppressWarnings("unchecked")
    private static void collect(Object node, List<String> imgIds) {
        if (node instanceof Map) {
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) node).entrySet()) {
                Object value = entry.getValue();
                // A value counts as a file id only under a file key and with six or more digits
                // only: "123456" does, "12345" or "abc123456" does not. Any other value under a
                // file key is searched deeper.
                if (FILE_KEYS.contains(str(entry.getKey())) && value != null && str(value).matches("\\d{6,}")) {
                    // The contains check keeps each id once, in order of first discovery.
                    if (!imgIds.contains(str(value))) {
                        imgIds.add(str(value));
                    }
                } else {
                    // Nested maps and lists are searched recursively, and any other value ends the
                    // search there.
                    collect(value, imgIds);
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                collect(item, imgIds);
            }
        }
    }

    /**
     * The cross-service condition of an export from the exported components: the ids of the e-builder forms
     * (datasets of type FORM) that the cached component configs (column "config" of each cached table) use
     * are added to the condition "ebdf_obj.id", each once.
     */
    @SuppressWarnings("unchecked")
    public void setCrossWhereConditionFromComps(EbCrossServiceWhereRelationContext relationContext) {
        if (relationContext == null) {
            return;
        }
        Map<String, List<String>> condition = relationContext.getCrossWhereCondition();
        // A new map ignores key case, so "EBDF_OBJ.ID" and "ebdf_obj.id" are the same key.
        if (condition == null) {
            condition = new CaseInsensitiveMap();
        }
        // The list starts from the ids already in the condition, so they are kept and new ones are
        // appended after them.
        List<String> objIds = new ArrayList<>(condition.getOrDefault("ebdf_obj.id", new ArrayList<>()));
        Map<String, Map<String, List<String>>> cache = relationContext.getAllModuleInitCacheColumn();
        if (cache != null) {
            for (Map<String, List<String>> columns : cache.values()) {
                if (columns == null) {
                    continue;
                }
                for (Map.Entry<String, List<String>> column : columns.entrySet()) {
                    // Only the column named "config", in any letter case, is parsed.
                    if (!"config".equalsIgnoreCase(column.getKey()) || column.getValue() == null) {
                        continue;
                    }
                    for (String config : column.getValue()) {
                        try {
                            // A null config is passed as null and adds nothing.
                            collectFormDatasets(config == null ? null : JSON.parse(config), objIds);
                        } catch (RuntimeException e) {
                            // not a JSON config: nothing to take from it
                        }
                    }
                }
            }
        }
        // The condition is put back and set even when nothing was found, so afterwards the context
        // always holds it.
        condition.put("ebdf_obj.id", objIds);
        relationContext.setCrossWhereCondition(condition);
    }

    @SuppressWarnings("unchecked")
    private static void collectFormDatasets(Object node, List<String> objIds) {
        if (node instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) node;
            Object dataset = map.get("dataset");
            if (dataset instanceof Map) {
                Map<Object, Object> ds = (Map<Object, Object>) dataset;
                String type = str(ds.get("type"));
                String id = str(ds.get("id"));
                // The type is matched ignoring case, against the enum name or "form". An empty id
                // or one already held is skipped.
                if ((SourceType.FORM.name().equalsIgnoreCase(type) || "form".equalsIgnoreCase(type)) && !id.isEmpty()
                        && !objIds.contains(id)) {
                    objIds.add(id);
                }
            }
            // Recursion also enters the dataset map and every other value, so nested components
            // add their forms too.
            for (Object value : map.values()) {
                collectFormDatasets(value, objIds);
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                collectFormDatasets(item, objIds);
            }
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
