/*
 * Pulls file and image references out of entity JSON config text, swaps them through an old-to-new
 * mapping on import, and turns entity beans into JSON for export. getImageIds runs three regex
 * passes through handlePattern over the config, config_pc and config_mobile columns, then adds
 * thumbnail and icon. findStaticImageFile and parseUrlFileId collect other reference forms. On
 * import, modifyFileIds first rewrites the mapping keys with handleFileMapping, then does plain
 * string replacement over six fixed columns. getEntityJson drops the ignored fields and renames
 * camelCase keys through getColumnName.
 */
package com.zalmevel.ebuilder.common.packing;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBPackingUtil {
    private static final Logger log = LoggerFactory.getLogger(EBPackingUtil.class);

    /**
     * Entity fields left out of the exported JSON.
     */
    public static List<String> ignoreColumnList = Arrays.asList("createTime", "updateTime", "creator", "showOrder", "tenantKey", "deleteType",
            "id", "isSys", "ecodeIdPc", "ecodeIdMobile", "nameLabelId", "belongModule", "moduleGroupId", "moduleScope", "disabled",
            "labelId", "ecodeId", "remarkLabelId", "returnValueLabelId");

    public static List<String> fileNameList = Arrays.asList("style.json","theme.json","pageTemplate.json","function.json","component.json","comptmpl.json");

    /**
     * The result keeps first-seen order. Regex ids are deduplicated by handlePattern, but
     * thumbnail and icon are appended without a contains check, so either can repeat an id already
     * found. A zero value counts as absent.
     */
    public static List<Long> getImageIds(JSONObject styleObj) {
        LinkedList<Long> list = new LinkedList<>();
        getImageIdsByJson(Util.null2String(styleObj.get("config")), list);
        getImageIdsByJson(Util.null2String(styleObj.get("config_pc")), list);
        getImageIdsByJson(Util.null2String(styleObj.get("config_mobile")), list);
        Long thumbnail = Util.getLongValue(styleObj.get("thumbnail"),0L);
        if(thumbnail!=0){
            list.add(thumbnail);
        }
        Long icon = Util.getLongValue(styleObj.get("icon"),0L);
        if(icon!=0){
            list.add(icon);
        }
        return list;
    }
    public static Set<String> findStaticImageFile(String config) {
        Set<String> staticFiles = new HashSet<>();
        // 定义正则表达式模式
        String pattern = "/visitstatic[^)\",;\\\\]+";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(config);
        while (matcher.find()) {
            String group = matcher.group();
            if(!staticFiles.contains(group)){
                staticFiles.add(group);
            }
        }
        return staticFiles;
    }

    private static void getImageIdsByJson(String config, LinkedList<Long> list) {
        // An empty config skips all three regex passes.
        if ("".equals(config)) {
            return;
        }
        //匹配url的fileId
        handlePattern(config, list, "(url)\\([-A-Za-z0-9+&/?=]+fileId=[0-9]+&[-A-Za-z0-9+&/?=]+\\)", "fileId=");
        // For "imgUrl":"456 the match ends at the last digit, so no '&' is found and the whole
        // tail 456 is taken. The same holds for "path".
        handlePattern(config, list, "(\"imgUrl\":\")([0-9]+)", "\"imgUrl\":\"");
        handlePattern(config, list, "(\"path\":\")([0-9]+)", "\"path\":\"");
    }

    private static void handlePattern(String config, LinkedList<Long> list, String pattern, String key) {
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(config);
        while (matcher.find()) {
            String group = matcher.group();
            // The key is located inside the matched group, not the config. endIndex is relative to
            // the substring that starts at beginIndex, hence beginIndex + endIndex below.
            int beginIndex = group.indexOf(key) + key.length();
            int endIndex = group.substring(beginIndex).indexOf("&");
            Long imageId;
            if (endIndex != -1) {
                imageId = Util.getLongValue(group.substring(beginIndex, beginIndex + endIndex));
            } else {
                imageId = Util.getLongValue(group.substring(beginIndex));
            }
            // A linear scan that dedupes across every pass sharing the same list.
            if (!list.contains(imageId)) {
                list.add(imageId);
            }
        }
    }

    /**
     * Reads the digits straight from capture group 2. Any exception, including a null config, is
     * logged and swallowed, so fileIds may be left partly filled.
     */
    public static void parseUrlFileId(String config, Set<Long> fileIds) {
        try {
            String pattern = "(url)\\([-A-Za-z0-9+&/?=]+fileId=([0-9]+)&[-A-Za-z0-9+&/?=]+\\)";
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher matcher = compiledPattern.matcher(config);
            while (matcher.find()) {
                String imageId = matcher.group(2);
                fileIds.add(Util.getLongValue(imageId));
            }
        } catch (Exception e) {
            log.error("parseUrlFileId failed", e);
        }
    }

    /**
     * replace data by match key-value
     */
    public static String replaceFileMap(String replaceStr, Map<String, Object> fileMapping) {
        // Keys are applied in keySet order, each on the output of the previous one. With keys "12"
        // and "123", replacing "12" first turns "123" into its mapped value followed by "3", so
        // the result can depend on map order. Empty keys are skipped, since replacing "" would
        // insert text between every character.
        if (fileMapping == null || fileMapping.size() == 0)
            return replaceStr;
        for (String key : fileMapping.keySet()) {
            if (!"".equals(key)) {
                replaceStr = replaceStr.replace(key, Util.null2String(fileMapping.get(key)));
            }
        }
        return replaceStr;
    }

    public static Map<String, Object> modifyFileIds(Map<String, Object> entityMap, Map<String, Object> fileMapping) {
        if (fileMapping == null || fileMapping.size() == 0)
            return entityMap;
        // Mutates the caller's mapping before any replacement is made.
        handleFileMapping(fileMapping);
        //replace data
        modifyByColumnName(entityMap, fileMapping, "config");
        modifyByColumnName(entityMap, fileMapping, "thumbnail");
        modifyByColumnName(entityMap, fileMapping, "cover");
        modifyByColumnName(entityMap, fileMapping, "config_pc");
        modifyByColumnName(entityMap, fileMapping, "config_mobile");
        modifyByColumnName(entityMap, fileMapping, "icon");
        return entityMap;
    }

    public static void handleFileMapping(Map<String, Object> fileMapping) {
        Map<String, Object> map = new HashMap<>();
        Iterator<Map.Entry<String, Object>> iterator = fileMapping.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> next = iterator.next();
            String key = next.getKey();
            // A key such as "123_abc" is cut at its first underscore to "123". Entries are
            // collected in a separate map and removed through the iterator, so the map is not
            // changed while being walked.
            if (key.contains("_")) {
                String newKey = key.substring(0, key.indexOf("_"));
                map.put(newKey, fileMapping.get(key));
                iterator.remove();
            }
        }
        // Added after the loop. If several keys share a prefix, the last one seen wins, and a
        // trimmed key overwrites an existing key with the same text.
        fileMapping.putAll(map);
    }

    public static void modifyByColumnName(Map<String, Object> entityMap, Map<String, Object> fileMapping, String columnName) {
        String str = Util.null2String(entityMap.get(columnName));
        for (String key : fileMapping.keySet()) {
            if (!"".equals(key)) {
                str = str.replace(key, Util.null2String(fileMapping.get(key)));
            }
        }
        // When the column ends up empty it is not written back, so absent columns are not added to
        // the entity.
        if (!"".equals(str))
            entityMap.put(columnName, str);
    }

    /**
     * Map values are kept as nested objects, collections are joined with commas (for example
     * ["a","b"] becomes "a,b"), and other values are stringified, with empty ones left out. Keys
     * in ignoreColumnList never appear.
     */
    public static JSONObject getEntityJson(Object entity) {
        JSONObject obj = new JSONObject();
        Map<String, Object> entityMap = JSONUtil.convertBeanToMap(entity);
        for (String key : entityMap.keySet()) {
            if (ignoreColumnList.contains(key)) {
                continue;
            }
            Object value = entityMap.get(key);
            if (value instanceof Map) {
                obj.put(getColumnName(key), value);
            } else if (value instanceof Collection) {
                obj.put(getColumnName(key), String.join(",", (Collection<String>) value));
            } else {
                if (!"".equals(Util.null2String(value)))
                    obj.put(getColumnName(key), Util.null2String(value));
            }
        }
        return obj;
    }

    public static String getColumnName(String name) {
        if (name == null || "".equals(name))
            return "";
        String columnName = "";
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Each ASCII capital becomes '_' plus its lowercase letter, the +32 being the ASCII
            // case offset. For example, "configPC" becomes "config_p_c", which is then
            // special-cased to "config_pc". A leading capital gives a leading underscore: "Name"
            // becomes "_name".
            if (c <= 'Z' && c >= 'A') {
                columnName += "_" + (char) (c + 32);
            } else {
                columnName += c;
            }
        }
        if ("config_p_c".equals(columnName)) {
            columnName = "config_pc";
        }
        return columnName;
    }

    public static void removeEmptyValue(Map<String, Object> entityMap) {
        if (Util.isEmpty(entityMap)) {
            return;
        }
        // Removing through the iterator lets entries be dropped in place without a
        // ConcurrentModificationException.
        Iterator<Map.Entry<String, Object>> it = entityMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Object> entry = it.next();
            if (Util.isEmpty(entry.getValue())) {
                it.remove();
            }
        }
    }
}
