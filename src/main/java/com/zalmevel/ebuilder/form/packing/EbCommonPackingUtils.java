/*
 * Packing helpers that read object id lists out of a nested config map, reshape lists of maps, and
 * build an obj_id SQL filter from id strings. The two getters read config.table.ebdf_obj and
 * config.table.ebdf_attach, and buildObjWhere turns such ids into the clause that the packing
 * controller sends back.
 */
package com.zalmevel.ebuilder.form.packing;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;

/**
 * 打包迁移公共方法
 */
public class EbCommonPackingUtils {

    /**
     * Returns an empty list when config or its "table" entry is absent, but null when "table"
     * exists and has no "ebdf_obj" key. The casts fail if the values are not a Map and a List;
     * element types are not checked.
     */
    public static List<String> getEbdfObjId(Map<String, Object> config) {
        List<String> ebdfObjId = new ArrayList<>();
        if (config != null) {
            Map<String, Object> tableConfig = (Map<String, Object>) config.get("table");
            if (tableConfig != null) {
                ebdfObjId = (List<String>) tableConfig.get("ebdf_obj");
            }
        }
        return ebdfObjId;
    }

    /**
     * Same lookup as getEbdfObjId, but it reads the "ebdf_attach" key.
     */
    public static List<String> getEbdfObjIdForAttach(Map<String, Object> config) {
        List<String> ebdfObjId = new ArrayList<>();
        if (config != null) {
            Map<String, Object> tableConfig = (Map<String, Object>) config.get("table");
            if (tableConfig != null) {
                ebdfObjId = (List<String>) tableConfig.get("ebdf_attach");
            }
        }
        return ebdfObjId;
    }

    /**
     * Converts through JSON text with fastjson, so the output maps have String keys and
     * JSON-derived value types.
     */
    public static <K,V> List<Map<String, Object>> convert2Map(List<Map<K,V>> maps){
        return JSON.parseObject(JSON.toJSONString(maps),new TypeReference<List<Map<String, Object>>>(){}, new Feature[0]);
    }

    /**
     * Null or empty maps are dropped. Each remaining map is copied into a case-insensitive map, so
     * get("ID") finds a key stored as "id".
     */
    public static <K,V> List<Map<K,V>> buildCaseIgnoreMap(List<Map<K,V>> maps){
        List<Map<K,V>> caseIgnoreMap = new ArrayList<>();
        if(CollectionUtils.isNotEmpty(maps)){
            for(Map<K,V> map : maps){
                if(MapUtils.isEmpty(map)){
                    continue;
                }
                CaseInsensitiveMap<K,V> caseInsensitiveMap = new CaseInsensitiveMap();
                caseInsensitiveMap.putAll(map);
                caseIgnoreMap.add(caseInsensitiveMap);
            }
        }
        return caseIgnoreMap;
    }

    /**
     * 构建obj过滤sql
     * @param objIds
     * @return
     */
    public static String buildObjWhere(List<String> objIds){
        // The buffer keeps its open parenthesis here. The closing one comes either from replacing
        // the trailing comma or from the null fallback below.
        StringBuffer sb = new StringBuffer("obj_id in (");
        if(CollectionUtils.isNotEmpty(objIds)){
            for(String objId : objIds){
                // only numeric ids are put into the sql
                if(objId == null || !objId.trim().matches("-?\\d+")){
                    continue;
                }
                sb.append(objId.trim()).append(",");
            }
            // With no valid id the result is "obj_id in (null)", which matches no row; for ids
            // "1","a","2" the result is "obj_id in (1,2)".
            if(sb.lastIndexOf(",") >= 0){
                // Replaces everything from the last comma to the end with the closing parenthesis.
                sb.replace(sb.lastIndexOf(","),sb.length(),")");
            }
        }
        // Covers both a null or empty list and a list with no numeric id, which gives "obj_id in
        // (null)".
        if(sb.charAt(sb.length() - 1) == '('){
            sb.append("null)");
        }
        return sb.toString();
    }
}
