package com.zalmevel.ebuilder.form.base.service;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public interface MultilangSetService {

    /**
     * 多语言同步数据
     *
     * @param defaultValue 默认值
     * @param tableField   表字段
     * @param easUserId    easUserId
     * @param tenantKey    租户
     * @param targetId     多语言标签ID
     * @return 返回结果
     */
    default String replaceMultilangsetData(String defaultValue, String tableField, Long easUserId, String tenantKey, Long targetId) {
        // The namespace "ebuilder_form" is fixed here, and the language comes from the user's
        // setting, not from a parameter.
        return I18nMultilangsetUtil.replaceMultilangsetData(defaultValue, "ebuilder_form", tableField,
                I18nLanguageUtil.getLangId(easUserId), tenantKey, targetId);
    }

    default Map<Long, String> getMultilingualForBatch(Map<Long, String> map, String tableField, Long easUserId, String tenantKey) {
        return I18nMultilangsetUtil.replaceMultilangsetData(map, "ebuilder_form", tableField,
                I18nLanguageUtil.getLangId(easUserId), tenantKey);
    }

    /**
     * A null langId means the name has no label, so the plain name is returned, not JSON.
     */
    default String packingMultilangsetJson(String name, Long langId, SimpleEmployee user) {
        if (langId == null) {
            return name;
        }
        // 语言ID为7时不以原名称作为默认值
        if (I18nLanguageUtil.getLangId(user.getEmployeeId()) == 7) {
            name = "";
        }
        // tableField is passed as an empty string.
        String newValue = replaceMultilangsetData(name, "", user.getEmployeeId(), user.getTenantKey(), langId);
        // The result is JSON with nameAlias and nameAliasLabelId, the same keys that
        // syncMultilangsetValue reads back.
        Map<String, Object> i18nMap = new HashMap<>(2);
        i18nMap.put("nameAlias", newValue);
        i18nMap.put("nameAliasLabelId", Util.null2String(langId));
        return JSONUtil.stringify(i18nMap);
    }

    default Map<String, Object> packingMultilangsetMap(String name, Long langId) {
        return packingMultilangsetMap(name, langId, null);
    }

    /**
     * Returns an empty immutable map when langId is null. Without a user, nameAlias stays the raw
     * name.
     */
    default Map<String, Object> packingMultilangsetMap(String name, Long langId, SimpleEmployee user) {
        if (langId == null) {
            return Collections.emptyMap();
        }
        String newValue = name;
        Map<String, Object> i18nMap = new HashMap<>(2);
        i18nMap.put("nameAlias", newValue);
        if (user != null) {
            // 语言ID为7时不以原名称作为默认值
            if (I18nLanguageUtil.getLangId(user.getEmployeeId()) == 7) {
                name = "";
            }
            newValue = replaceMultilangsetData(name, "", user.getEmployeeId(), user.getTenantKey(), langId);
        }
        // An empty translated value does not replace nameAlias, which keeps the raw name from line
        // 439.
        if (Util.isNotEmpty(newValue)) {
            i18nMap.put("nameAlias", newValue);
        }
        i18nMap.put("nameAliasLabelId", Util.null2String(langId));
        return i18nMap;
    }

    default Boolean hasBeenInternationalized(Long nameAliasLabelId) {
        // -1 is the "no label" marker, just like in EbBaseSelectService.isNotEmptyLong.
        return Util.isNotEmpty(nameAliasLabelId) && nameAliasLabelId != -1;
    }

    default Boolean syncMultilangsetDefaultValue(Map<String, String> sysnMap) {
        return I18nMultilangsetUtil.syncMultilangsetDefaultValue("ebuilder_form", "", sysnMap);
    }

    default Boolean syncMultilangsetMultilineDefaultValue(Map<String, String> sysnMap) {
        return I18nMultilangsetUtil.syncMultilangsetMultilineDefaultValue("ebuilder_form", "", sysnMap);
    }

    default Boolean syncMultilangsetValue(Map<String, Object> nameAliasMap) {
        return syncMultilangsetValue(nameAliasMap, false);
    }

    /**
     * 多语言默认同步
     *
     * @param nameAliasMap     map对象
     * @param isMultilineText 是否多行文本
     * @return 是否同步成功
     */
    default Boolean syncMultilangsetValue(Map<String, Object> nameAliasMap, boolean isMultilineText) {
        // Returns false when the map is empty or has no usable label id; nothing is synced in
        // either case.
        if (Util.isNotEmpty(nameAliasMap)) {
            String name = Util.null2String(nameAliasMap.get("nameAlias"));
            String nameLabelId = Util.null2String(nameAliasMap.get("nameAliasLabelId"));
            // The label id is parsed from its string form; a value that is missing or not a valid
            // label id fails this check.
            if (hasBeenInternationalized(Util.getLongValue(nameLabelId))) {
                Map<String, String> sysnMap = new HashMap<>();
                sysnMap.put(nameLabelId, name);
                return isMultilineText ? syncMultilangsetMultilineDefaultValue(sysnMap) : syncMultilangsetDefaultValue(sysnMap);
            }
        }
        return false;
    }
}
