package com.zalmevel.ebuilder.coms.ei;

import org.springframework.stereotype.Component;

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
        if (existsDataSet == null || dataset == null) {
            return true;
        }
        String key = str(dataset.get("type")) + "_" + str(dataset.get("groupId")) + "_" + str(dataset.get("id"));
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
                if (FILE_KEYS.contains(str(entry.getKey())) && value != null && str(value).matches("\\d{6,}")) {
                    if (!imgIds.contains(str(value))) {
                        imgIds.add(str(value));
                    }
                } else {
                    collect(value, imgIds);
                }
            }
        } else if (node instanceof List) {
            for (Object item : (List<Object>) node) {
                collect(item, imgIds);
            }
        }
    }

    private static String str(Object o) {
        return o == null ? "" : o.toString();
    }
}
