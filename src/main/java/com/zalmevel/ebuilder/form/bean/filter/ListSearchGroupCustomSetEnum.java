/*
 * Defines the fixed custom dimensions for the left side of a list's category panel; each carries a
 * negative id, a description, a label id and a JSON condition string built from its own constant
 * name. The static methods read such a condition back, as text or as a map, first unwrapping it
 * when its type is pluginAdvice, then using the sysOptionKey entry. Any exception makes them
 * answer null or false.
 */
package com.zalmevel.ebuilder.form.bean.filter;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonFormat;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Map;

/**
 * 自定义维度, 用于列表分类左部固定维度
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum ListSearchGroupCustomSetEnum {
    /**我关注的**/
    myFollow(-101, "我关注的", 197971L),
    /**共享给我的**/
    shareToMe(-102, "共享给我的", 197970L),
    /**
     * 我共享给别人的
     */
     shareToOther(-103, "我共享给别人的", 293201L),
     /**
      * 我评论的数据
      */
     myComment(-104, "我评论的数据", 293202L),
     /**
      * 我点赞的数据
      */
     myPraise(-105, "我点赞的数据", 293203L),
    /**
     * 我回复的数据
     */
     myReply(-106, "我回复的数据", 293204L);

    private final long id;
    private final String desc;
    private final long labelId;
    // 条件数据，{"sysOptionKey": "myFollow"}
    private final String conditionData;
    /**
     * This must stay a compile-time constant, because an enum constructor may only read static
     * fields that are constants.
     */
    private static final String conditionKey = "sysOptionKey";

    ListSearchGroupCustomSetEnum(long id, String desc, long labelId) {
        this.id = id;
        this.desc = desc;
        this.labelId = labelId;
        // For myFollow this yields the string {"sysOptionKey":"myFollow"}, which
        // getEnumByConditionData turns back into myFollow.
        JSONObject conditionData = new JSONObject();
        // sysOptionKey
        conditionData.put(conditionKey, this.name());
        this.conditionData = conditionData.toJSONString();
    }

    /**
     * 根据条件数据获取枚举
     * @param conditionData 条件数据
     * @return 枚举
     */
    public static ListSearchGroupCustomSetEnum getEnumByConditionData(String conditionData) {
        // A parse failure or any later exception gives null rather than an error.
        try {
            return getEnumByConditionData(JSONObject.parseObject(conditionData));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 根据条件数据获取枚举
     * @param conditionData 条件数据
     * @return 枚举
     */
    public static ListSearchGroupCustomSetEnum getEnumByConditionData(Map<String, Object> conditionData) {
        try {
            // A plugin advice wraps the real condition. For example,
            // {"type":"pluginAdvice","customParams":"{\"sysOptionKey\":\"myPraise\"}"} is replaced
            // by its inner map, which resolves to myPraise.
            if (isPluginAdvice(conditionData)) {
                conditionData = rebuildConditionData(conditionData);
            }
            if (!conditionData.containsKey(conditionKey)) {
                return null;
            }
            // valueOf throws for a value that matches no constant name exactly, for example
            // "MyFollow"; the catch then returns null.
            return ListSearchGroupCustomSetEnum.valueOf(conditionData.get(conditionKey).toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 重构条件数据
     * @param conditionData 条件数据
     * @return conditionData
     */
    private static Map<String, Object> rebuildConditionData(Map<String, Object> conditionData) {
        // customParams may arrive as JSON text or as an already built object. The object is
        // serialized and parsed again, so both paths give a JSONObject.
        Object customParamsObj = conditionData.get("customParams");
        JSONObject customParams;
        if (customParamsObj instanceof String) {
            customParams = JSONObject.parseObject(Util.null2String(customParamsObj));
        } else {
            customParams = JSONObject.parseObject(JSONObject.toJSONString(customParamsObj));
        }
        return customParams;
    }

    /**
     * 判断条件数据是否是自定义维度
     * @param conditionData 条件数据
     * @return boolean
     */
    public static boolean checkSysOption(String conditionData) {
        try {
            return checkSysOption(JSONObject.parseObject(conditionData));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断条件数据是否是自定义维度
     * @param conditionData 条件数据
     * @return boolean
     */
    public static boolean checkSysOption(Map<String, Object> conditionData) {
        try {
            if (isPluginAdvice(conditionData)) {
                conditionData = rebuildConditionData(conditionData);
            }
            // This only tests that the key is present, so a value naming no constant still counts
            // here, while getEnumByConditionData returns null for it.
            return conditionData.containsKey(conditionKey);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 判断是否是插件建议
     * @param conditionData 条件数据
     * @return boolean
     */
    public static boolean isPluginAdvice(Map<String, Object> conditionData) {
        // The comparison is exact and case-sensitive. A map without a type entry is not treated as
        // a plugin advice.
        try {
            String type = Util.null2String(conditionData.get("type"));
            return type.equals("pluginAdvice");
        } catch (Exception e) {
            return false;
        }
    }

    public long getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public long getLabelId() {
        return labelId;
    }

    public String getConditionData() {
        return conditionData;
    }
}
