/*
 * Turns a raw field value from an install conflict into display text by running it through a list
 * of show configs, each handled according to its type, and joining every produced piece with "||".
 * A null config list counts as empty, and an empty list only renders Boolean values as localized
 * yes/no labels. For simpleJson configs the value is parsed with fastjson and each object is
 * rendered by jointSimpleJsonStr, which follows "~"-separated keys and dot paths.
 */
package com.zalmevel.ebuilder.common.installer.conflict.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.installer.conflict.bean.ConflictFieldShowConfig;
import com.zalmevel.ebuilder.common.installer.conflict.bean.ConflictFieldSimpleJsonRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConflictFieldShowUtil {

    private static final Logger logger = LoggerFactory.getLogger(ConflictFieldShowUtil.class);





    /**
     * Returns null when a value is present and any config has a blank type; otherwise returns the
     * joined pieces, which is an empty string when nothing matched.
     */
    public static String preBuildShowValue(List<ConflictFieldShowConfig> fieldShowConfigList,Object fieldVal){
        fieldShowConfigList=Optional.ofNullable(fieldShowConfigList).orElse(new ArrayList<>());
        if (Objects.nonNull(fieldVal) && fieldShowConfigList.stream().anyMatch(item->StringUtils.isBlank(item.getType()))){
            return null;
        }
        String yes = SystemEnv.getHtmlLabelName(98167L,"是");
        String no = SystemEnv.getHtmlLabelName(98168L,"否");
        List<String> showValueList=new ArrayList<>();
        // With no configs, a Boolean becomes the yes or no label and any other value gives an
        // empty string.
        if (CollectionUtils.isEmpty(fieldShowConfigList)){
            if (fieldVal instanceof Boolean){
                showValueList.add(( ((Boolean)fieldVal).booleanValue()?yes:no));
            }
            return String.join("||", showValueList);
        }

        String strVal = Util.null2String(fieldVal);
        for (ConflictFieldShowConfig config : fieldShowConfigList) {
            String type = config.getType();
            switch (type) {
                case "cusEnum":
                    // An enum item adds its label when its value is "empty" and the field value is
                    // blank, or when it equals the whole value ignoring case; otherwise, if a
                    // separator is set and present, the value is split and trimmed, and the labels
                    // of matching items are joined back with the separator into one piece. Example
                    // with separator ",", value "a, b" and items a, b, c: no whole match, parts
                    // "a" and "b" match, giving "A,B". StringUtils.split treats every character of
                    // the separator as a delimiter.
                    boolean existSeparator = StringUtils.isNotBlank(config.getSeparator());
                    List<String> mutilShowValList=new ArrayList<>();
                    Optional.ofNullable(config.getCusEnumList()).orElse(new ArrayList<>()).forEach(item -> {
                        if ("empty".equalsIgnoreCase(item.getValue()) && StringUtils.isBlank(strVal)) {
                            showValueList.add(SystemEnv.getHtmlLabelName(Util.getLongValue(item.getLabelId()),item.getShowValue()));
                        } else if (strVal.equalsIgnoreCase(item.getValue())){
                            showValueList.add(SystemEnv.getHtmlLabelName(Util.getLongValue(item.getLabelId()),item.getShowValue()));
                        }else if(existSeparator&& StringUtils.contains(strVal,config.getSeparator())){
                            String[] valArr = StringUtils.split(strVal, config.getSeparator());
                            boolean match = Arrays.stream(valArr).anyMatch(val -> StringUtils.equalsIgnoreCase(StringUtils.trim(val), item.getValue()));
                            if (match){
                                mutilShowValList.add(SystemEnv.getHtmlLabelName(Util.getLongValue(item.getLabelId()),item.getShowValue()));
                            }
                        }
                    });
                    if (CollectionUtils.isNotEmpty(mutilShowValList)){
                        showValueList.add(String.join(config.getSeparator(), mutilShowValList));
                    }
                    break;
                case "otherTable":
                    if (StringUtils.isNotBlank(config.getTableInfo())) {
                        // Each comma-separated table name becomes its own piece, so "t1,t2"
                        // contributes two "||"-separated entries.
                        String[] tableInfoList = config.getTableInfo().split(",");
                        for (String info : tableInfoList) {
                            showValueList.add(info);
                        }
                    }
                    break;
                case "boolean":
                    // Non-Boolean values count as yes only when their text is "1"; "0", "true" or
                    // blank all give no.
                    if (fieldVal instanceof Boolean){
                        showValueList.add(( ((Boolean)fieldVal).booleanValue()?yes:no));
                    }else{
                        showValueList.add(("1".equalsIgnoreCase(strVal)?yes:no));
                    }
                    break;
                case "simpleJson":
                    ConflictFieldSimpleJsonRule simpleJsonRule = config.getSimpleJsonRule();
                    if (Objects.nonNull(simpleJsonRule)) {
                        // showJsonKey is split on "~" into the keys rendered in order, and
                        // arraySplit joins the renderings of array elements.
                        String[] jsonKeyArr = Util.null2String(simpleJsonRule.getShowJsonKey()).split("~");
                        String arraySplit = Util.null2String(simpleJsonRule.getArraySplit());
                        try {
                            // An array yields one piece with each object element rendered and
                            // joined by arraySplit, skipping non-object elements; an object yields
                            // one piece unless its rendering is blank. Copying into
                            // CaseInsensitiveMap makes key lookups ignore case. A parse failure is
                            // logged and adds nothing, so the remaining configs still run.
                            Object jsonVal = JSON.parse(Util.null2String(fieldVal));
                            if (jsonVal instanceof JSONArray){
                                JSONArray valArr = (JSONArray) jsonVal;
                                List<String> jsonShowList=new ArrayList<>();
                                valArr.forEach(item->{
                                    if (item instanceof JSONObject){
                                        Map<String,Object> valMap=new CaseInsensitiveMap<>();
                                        valMap.putAll((JSONObject)item);
                                        jsonShowList.add(jointSimpleJsonStr(valMap,jsonKeyArr));
                                    }
                                });
                                if (CollectionUtils.isNotEmpty(jsonShowList)) {
                                    showValueList.add(String.join(arraySplit,jsonShowList));
                                }

                            }else if (jsonVal instanceof JSONObject) {
                                JSONObject valObj = (JSONObject) jsonVal;
                                Map<String,Object> valMap=new CaseInsensitiveMap<>();
                                valMap.putAll(valObj);
                                String jsonShowStr = jointSimpleJsonStr(valMap, jsonKeyArr);
                                if (StringUtils.isNotBlank(jsonShowStr)){
                                    showValueList.add(jsonShowStr);
                                }
                            }
                        }catch (Exception e){
                            logger.error(" fieldValue:{} json parse error config jsonKey:{} arrSplit:{} ",Util.null2String(fieldVal),jsonKeyArr,arraySplit,e);
                        }
                    }
                    break;
                case "hrm":
                    // hrm adds only a fixed marker, and file adds a marker followed by the value;
                    // string concatenation turns a null value into "file~null".
                    showValueList.add("hrm~");
                    break;
                case "file":
                    showValueList.add("file~"+fieldVal);
                    break;
            }
        }
        // Example: configs boolean then otherTable "t1,t2" with value "1" give the yes label
        // followed by "||t1||t2".
        return String.join("||",showValueList);
    }


    /**
     * Keys wrapped in "$...$" are appended as literal text; other keys are
     * dot-separated paths looked up case-insensitively in the JSON map.
     */
    private static String jointSimpleJsonStr(Map<String,Object> valMap,String[] jsonKeyArr){
        StringBuilder builder=new StringBuilder();
        for (String jsonKey : jsonKeyArr) {
            // A key like "$ - $" contributes " - " verbatim.
            if (jsonKey.startsWith("$") && jsonKey.endsWith("$")) {
                builder.append(jsonKey,1,jsonKey.length()-1);
            } else {
                // Walks the dot path through nested JSONObjects, re-wrapping each level
                // case-insensitively. The last non-null value found is kept, so a missing segment
                // leaves the previous level's value: for "dept.code" on {"dept":{"name":"HR"}} the
                // dept object itself is appended. A non-object step leaves the lookup on the
                // current map. Example: keys "name~$ - $~dept.name" on
                // {"Name":"Ann","dept":{"name":"HR"}} give "Ann - HR".
                String[] subKeyArr = jsonKey.split("\\.");
                Map<String,Object> subMap = valMap;
                Object val=null;
                for (int i = 0; i <subKeyArr.length ; i++) {
                    String key = subKeyArr[i];
                    Object subVal = subMap.get(key);
                    if (Objects.nonNull(subVal)){
                        val = subVal;
                    }
                    if (subVal instanceof JSONObject){
                        subMap=new CaseInsensitiveMap<>();
                        subMap.putAll((JSONObject)subVal);
                    }

                }
                builder.append(Util.null2String(val));

            }
        }
        return builder.toString();
    }



}
