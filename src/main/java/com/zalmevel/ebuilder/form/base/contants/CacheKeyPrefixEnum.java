/*
 * Builds cache-key strings. Each key is the constant's name, then optionally ":" and the package
 * implementation version, which the static block reads once, then ":" and the data key. Each
 * constant is also tagged with a CacheKeyDataEnum kind, so getByDataKey can collect every prefix
 * scoped by a given id kind. getIndex builds a composite data part from several values and can
 * append the current language id. VERSION is a public mutable static shared by all constants, so
 * changing it alters every key built after the change.
 */
package com.zalmevel.ebuilder.form.base.contants;

import com.zalmevel.ebuilder.form.common.utils.Util;

@Deprecated
public enum CacheKeyPrefixEnum {
    appRest(CacheKeyDataEnum.appId),
    appDataCount(CacheKeyDataEnum.appId),
    objDao(CacheKeyDataEnum.objId), virtualFormDao(CacheKeyDataEnum.objId), getOtherPropertiesByFieldId(CacheKeyDataEnum.objId),
    fieldDao(CacheKeyDataEnum.objId),
    checkObj(CacheKeyDataEnum.objId), getWFSql(CacheKeyDataEnum.objId), getMainFieldsByObjId(CacheKeyDataEnum.objId), getDetailFieldsByObjId(CacheKeyDataEnum.objId),
    getButtons(CacheKeyDataEnum.objId),
    ebFormSDKGetFields(CacheKeyDataEnum.objId),
    getFieldsIdToNameMap(CacheKeyDataEnum.formId), formBaseSetting(CacheKeyDataEnum.formId),
    listFilterDao(CacheKeyDataEnum.listId),
    listFilterSetDao(CacheKeyDataEnum.listId),
    listDao(CacheKeyDataEnum.listId),
    checkList(CacheKeyDataEnum.listId),
    getListSearchCriteriasUs(CacheKeyDataEnum.listId),
    listFieldDao(CacheKeyDataEnum.listId),
    listStatisticsDao(CacheKeyDataEnum.listId),
    showFilters(CacheKeyDataEnum.listId),
    getViewOrder(CacheKeyDataEnum.listId), secondAuthDao(CacheKeyDataEnum.listId),
    physicalTableListDao(CacheKeyDataEnum.listId),
    PersonalCustomSort(CacheKeyDataEnum.listId), hasListPersonalTabs(CacheKeyDataEnum.listId),
    AiChatResponseTemplate(CacheKeyDataEnum.other),
    getListCount(CacheKeyDataEnum.other),
    approval(CacheKeyDataEnum.other),
    aiChatExample(CacheKeyDataEnum.other),
    formDao(CacheKeyDataEnum.formId), fieldDaoWithFormId(CacheKeyDataEnum.formId),
    objStruct(CacheKeyDataEnum.objId), remoteGetFields(CacheKeyDataEnum.objId), dataTableUidForObj(CacheKeyDataEnum.objId),
    listFilterDaoForObj(CacheKeyDataEnum.objId), checkObjHasDraftData(CacheKeyDataEnum.objId), classfication(CacheKeyDataEnum.objId),
    commentConfig(CacheKeyDataEnum.objId), commentRemind(CacheKeyDataEnum.objId), esearchExtend(CacheKeyDataEnum.objId),
    periodicDataFix(CacheKeyDataEnum.objId), NlistButton(CacheKeyDataEnum.objId),
    NListCompConfig(CacheKeyDataEnum.compId), NListCompConfigWithoutMerged(CacheKeyDataEnum.compId),
    fileRight(CacheKeyDataEnum.other);

    private String keyPrefix;
    private CacheKeyDataEnum cacheKeyDataType;
    public static String VERSION = "";

    // 缓存键带上当前包的实现版本，版本变更后旧缓存自然失效
    static {
        try {
            // If reading the version throws any exception, the catch resets VERSION to "", and
            // keys then carry no version part.
            VERSION = Util.emptyOr(CacheKeyPrefixEnum.class.getPackage().getImplementationVersion(), "");
        } catch (Exception e) {
            VERSION = "";
        }
    }

    CacheKeyPrefixEnum(String keyPrefix) {
        this.keyPrefix = keyPrefix;
    }

    CacheKeyPrefixEnum(CacheKeyDataEnum cacheKeyDataType) {
        // The prefix is the constant's own name, so renaming a constant changes its keys, and
        // entries written under the old name are no longer found.
        this.keyPrefix = name();
        this.cacheKeyDataType = cacheKeyDataType;
    }

    public String getKeyPrefix(boolean versionControl) {
        if (versionControl) {
            // If VERSION is set to V, the prefix of fieldDao is "fieldDao:V". With an empty
            // VERSION it is just "fieldDao".
            return keyPrefix + (Util.isEmpty(VERSION) ? "" : (":" + VERSION));
        }
        return keyPrefix;
    }

    public String getKeyPrefix() {
        return getKeyPrefix(true);
    }

    public String getKey(Object dataKey, boolean versionControl) {
        // A null data key is written as the text "null", so a null key and the string "null"
        // produce the same key. For example, objDao with key 42 and an empty VERSION gives
        // "objDao:42".
        return getKeyPrefix(versionControl) + ":" + (dataKey == null ? "null" : dataKey.toString());
    }

    public String getKey(Object dataKey) {
        return getKey(dataKey, true);
    }

    /** The key with no data part: the versioned prefix alone, for entries of the whole system. */
    public String getKey() {
        return getKeyPrefix(true);
    }

    /** Every prefix whose keys are scoped by the given kind of id. */
    public static CacheKeyPrefixEnum[] getByDataKey(CacheKeyDataEnum cacheKeyDataType) {
        // Returns a new array on each call, in declaration order. For listId it begins with
        // listFilterDao, listFilterSetDao and listDao.
        return java.util.Arrays.stream(values()).filter(e -> e.cacheKeyDataType == cacheKeyDataType).toArray(CacheKeyPrefixEnum[]::new);
    }

    /** An entry index: the parts joined by ":". */
    public static String getIndex(Object... parts) {
        // A call whose first argument has the static type Boolean selects the overload below
        // instead, so that Boolean is taken as the language flag rather than as a part.
        return getIndex(false, parts);
    }

    /** An entry index: the parts joined by ":", followed by the current user's language id when asked. */
    public static String getIndex(Boolean withLangId, Object... parts) {
        StringBuilder index = new StringBuilder();
        for (Object part : parts) {
            // The separator goes before every part except the first, so the parts "a", null and 5
            // give "a:null:5".
            if (index.length() > 0) {
                index.append(':');
            }
            index.append(part == null ? "null" : part.toString());
        }
        // Boolean.TRUE.equals treats a null flag the same as false.
        if (Boolean.TRUE.equals(withLangId)) {
            // The language id always follows a colon, so when there are no parts the result is ":"
            // followed by the id.
            index.append(':').append(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil.getLangId());
        }
        return index.toString();
    }

    public CacheKeyDataEnum getCacheKeyDataType() {
        return cacheKeyDataType;
    }
}
