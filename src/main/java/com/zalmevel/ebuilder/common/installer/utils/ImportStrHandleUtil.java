/*
 * Rewrites rows of imported table data so that old ids become the new ids from a merged id map.
 * replaceColumnInfo copies each row into a ConcurrentHashMap, so its loop can put and remove
 * entries while iterating the entry set. Each value that is not null and not an ignored field is
 * mapped directly through ImportUtils.getNewValue; failing that, in text of 20 or more characters,
 * every pattern match that parses as a mapped Long is replaced. Unmappable values are dropped from
 * the row, and rows come back as case-insensitive maps.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.common.ei.consts.EiConst;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportStrHandleUtil {
    private static final Logger logger = LoggerFactory.getLogger(ImportStrHandleUtil.class);

    /**
     * Returns new row maps in the same order; the input maps are copied first and left unchanged.
     */
    public static List<Map<String, Object>> replaceColumnInfo(List<Map<String, Object>> maps, Map<Object, Object> mergedIdMap, List<String> ignoreFieldList, Pattern pattern, String tableName) {
        //重新构造可修改的list和map
        List<Map<String, Object>> newMaps = new CopyOnWriteArrayList<>(maps.stream().map(ConcurrentHashMap::new).collect(Collectors.toList()));
        for (int i = 0; i < newMaps.size(); i++) {
            Map<String, Object> data = newMaps.get(i);
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                // Fields in EiConst.IGNORE_FIELDS, matched ignoring case, and null values are left
                // as they are.
                if (!ImportUtils.containIgnoreCase(Arrays.asList(EiConst.IGNORE_FIELDS), key) && Objects.nonNull(value)) {
                    //从ID映射中获取新值
                    Object targetObj = ImportUtils.getNewValue( mergedIdMap, value, null);
                    if (Objects.nonNull(targetObj)) {
                        data.put(key, targetObj);
                    } else {
                        //字段内容长度小于20，不做ID替换
                        if(com.zalmevel.common.ei.utils.Util.null2String(value).length()>=20){
                            // Example: if the pattern matches digit runs, value
                            // "refs:100,200;note=abcdefgh" with map {100L=900L} collects {100,
                            // 200}, replaces only 100 and stores "refs:900,200;note=abcdefgh";
                            // matches that do not parse as a Long are skipped.
                            Matcher matcher = pattern.matcher(value.toString());
                            Set<Long> ids = new HashSet<>();
                            while (matcher.find()) {
                                try {
                                    ids.add(Long.parseLong(matcher.group()));
                                }catch (Exception ignored){
                                    //do nothing
                                }
                            }
                            if(CollectionUtils.isNotEmpty(ids)){
                                Object tempValue = value;
                                for (Long id : ids) {
                                    Object targetNewId = mergedIdMap.get(id);
                                    if (Objects.nonNull(targetNewId)) {
                                        tempValue = StringUtils.replace(com.zalmevel.common.ei.utils.Util.null2String(tempValue), com.zalmevel.common.ei.utils.Util.null2String(id), com.zalmevel.common.ei.utils.Util.null2String(targetNewId));
                                    }
                                }
                                //最后看解析前后 是否一致，一致不处理，不一致需要处理
                                if(!StringUtils.equalsIgnoreCase(com.zalmevel.common.ei.utils.Util.null2String(tempValue), value.toString())){
                                    data.put(key, tempValue);
                                }
                            }else{
                                // Long text with no id-like match is removed from the row without
                                // a log entry, unlike the short-text case below.
                                data.remove(key);
                            }
                        }else{
                            //对于找不到映射关系的值，需要清理掉，同时记录日志
                            data.remove(key);
                            logger.error("replaceColumnInfo 动态表ID获取失败，表名:{},旧ID:{}，新ID:{}", tableName, value, targetObj);
                        }
                    }
                }
            }
        }
        // CaseInsensitiveMap lets callers look up columns regardless of key case.
        return newMaps.stream().map(CaseInsensitiveMap::new).collect(Collectors.toList());
    }
}
