/*
 * Static helpers that attach extra display data to values and turn dataset results into lists of
 * maps. getTransMap builds one map per input value, from a translation type's name to its result.
 * getMapList converts the data according to its source type.
 */
package com.zalmevel.ebuilder.coms.sdk.util;

import com.zalmevel.ebuilder.common.util.AvatarUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.coms.sdk.enums.TransType;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransUtils {

    private final static Logger LOGGER = LoggerFactory.getLogger(TransUtils.class);

    private TransUtils(){
    }

    public static Map<Object, Map<String, Object>> getTransMap(List<Object> values, List<TransType> transTypes) {
        // Returns null rather than an empty map when either list is null or empty.
        if(values == null || values.isEmpty() || transTypes == null || transTypes.isEmpty()){
            return null;
        }

        Map<Object, Map<String, Object>> transMap = new HashMap<>();

        values.forEach(value -> {
            // Duplicate values share one inner map, and every value gets an entry even if no type
            // produces anything for it.
            Map<String, Object> typeMap = transMap.computeIfAbsent(value, k -> new HashMap<>());

            for (TransType transType : transTypes) {
                try {
                    switch (transType) {
                        // 头像
                        case AVATAR: {
                            // The value's string form must parse as a long; a parse failure or any
                            // error from the avatar lookup is logged at warn level and leaves
                            // AVATAR out for that value. Other types add nothing.
                            String userAvatar = AvatarUtil.getAvatarDownloadUrl(Long.parseLong(String.valueOf(value)));
                            typeMap.put(transType.name(), userAvatar);
                            break;
                        }
                        default:
                            break;
                    }
                } catch (Exception e) {
                    LOGGER.warn("", e);
                }
            }
        });

        return transMap;
    }

    public static List<Map> getMapList(SourceType sourceType, Object data) {
        boolean isPureEBForm = SourceType.FORM == sourceType;
        if (isPureEBForm) {
            // Form data is always rebuilt through a JSON round trip.
            return JSONUtil.parseToList(JSONUtil.stringify(data), Map.class);
        }
        try {
            // At run time the cast only checks that data is a List, and element types are not
            // checked. A non-list empty string becomes an empty list, and any other non-list value
            // goes through JSON conversion.
            return (List<Map>)data;
        } catch (Exception e) {
            //兼容下为""的情况
            if ("".equals(data)) {
                return Collections.emptyList();
            }
            return JSONUtil.parseToList(JSONUtil.stringify(data), Map.class);
        }
    }

}
