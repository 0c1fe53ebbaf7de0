/*
 * Builds the cache keys for one or more apps and can also delete them. delCache first finds the
 * app ids: a comma list as given, or every app from the app service when appId is empty or "all".
 * It then loads object and form ids for those apps, and list ids for those objects, both under the
 * current tenant. getKey turns each chosen CacheKeyPrefixEnum into one key per id of that enum's
 * data type. delCache either deletes each key through EbCache, keeping only keys whose delete
 * returned true, or returns every key unchanged as a preview. flushAllCacheByKeyDataType deletes
 * every prefix tied to one data type for a single id.
 */
package com.zalmevel.ebuilder.form.base.utils.cache;

import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.cache.GetCacheKeyEntity;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyDataEnum;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.ai.enums.IntentionTypeEnum;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 缓存删除工具类
 */
@Component
public class CacheOperateUtil {

    @Autowired
    private EbCache cache;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private AppRestRPCService appRest;

    /**
     * 根据清除缓存类型
     * @param appId 待清除的应用id 多个逗号隔开，或者all清除全部应用的缓存
     * @param module 待清除缓存 枚举
     * @param willDel true时，实际清除缓存; false时，仅返回待清除的缓存key
     * @return 返回被清除（或待清除）的缓存key
     */
    public List<String> delCache(String appId, String module, boolean willDel) {
        // The early return needs both arguments empty, so an empty appId with a module set still
        // goes on to clear every app.
        if (Util.isEmpty(appId) && Util.isEmpty(module)) {
            //为空则直接返回
            return Collections.emptyList();
        }
        List<String> objIds = new ArrayList<>();
        List<String> formIds = new ArrayList<>();
        List<String> listIds = new ArrayList<>();
        List<String> appIds = new ArrayList<>();
        // Example: appId "" or "all" loads every app, while "12,15" gives appIds ["12","15"]; the
        // split does not trim, so spaces around commas stay in the ids.
        boolean clearAllApp = Util.isEmpty(appId) || "all".equals(appId);
        if (clearAllApp) {
            //清理所有应用缓存
            List<AppEntity> appList = appRest.list().getData();
            appList.forEach(e -> appIds.add(StringUtils.toString(e.getId())));
        } else {
            appIds.addAll(Arrays.asList(appId.split(",")));
        }
        if (Util.isNotEmpty(appIds)) {
            // Object ids and form ids come from the same base-info rows, so formIds keeps the same
            // order as objIds.
            objDao.getBaseInfoByAppIds(appIds, UserUtils.getCurrentTenantKey()).forEach(e -> {
                objIds.add(StringUtils.toString(e.getId()));
                formIds.add(StringUtils.toString(e.getFormId()));
            });
            if (Util.isNotEmpty(objIds)) {
                objDao.getListBaseInfoByObjIds(objIds, UserUtils.getCurrentTenantKey()).forEach(e -> listIds.add(StringUtils.toString(e.getId())));
            }
        }
        // "0" is added after the list lookup, so it adds keys only for objId-typed prefixes and
        // never feeds the list id query.
        if(clearAllApp){
            //将id=0加入objIds，以便一并清除id为0的缓存
            objIds.add("0");
        }
        GetCacheKeyEntity getCacheKeyEntity = new GetCacheKeyEntity(appIds, objIds, listIds, formIds);
        List<String> keys = getKey(getCacheKeyEntity, module);
        List<String> delKeys = new ArrayList<>(keys.size());
        // When willDel is false the keys are returned unfiltered; when it is true, any key whose
        // delete reports false is left out of the result.
        if (willDel) {
            keys.forEach(e -> {
                boolean delRe = cache.del(e);
                if(delRe){
                    delKeys.add(e);
                }
            });
        }else{
            delKeys.addAll(keys);
        }
        return delKeys;
    }

    /**
     * 根据清除缓存类型，传入key，得到具体的key信息
     *
     * @param entity    缓存key实体，包含各类id信息
     * @param moduleStr 待清除缓存 枚举
     * @return 返回缓存key
     */
    protected List<String> getKey(GetCacheKeyEntity entity, String moduleStr) {
        List<CacheKeyPrefixEnum> keyEnums = new ArrayList<>();
        if (Util.isNotEmpty(moduleStr)) {
            String[] modules = moduleStr.split(",");
            for (String module : modules) {
                try {
                    // valueOf throws on an unknown or misspelled name, and that name is skipped;
                    // for "A,Bad" only A is used, and input made only of bad names produces no
                    // keys at all.
                    keyEnums.add(CacheKeyPrefixEnum.valueOf(module));
                } catch (Exception ignored) {
                }
            }
        } else {
            //未指定清理具体的key，则全部清空
            keyEnums = Arrays.asList(CacheKeyPrefixEnum.values());
        }
        List<String> keys = new ArrayList<>();
        for (CacheKeyPrefixEnum keyEnum : keyEnums) {
            // This prefix ignores the entity's ids and produces one key for each IntentionTypeEnum
            // name.
            if (keyEnum == CacheKeyPrefixEnum.AiChatResponseTemplate) {
                //ai回复模版，将所有的模板都刷新
                Arrays.stream(IntentionTypeEnum.values()).forEach(e -> {
                    keys.add(keyEnum.getKey(e.name()));
                });
                continue;
            }
            switch (keyEnum.getCacheKeyDataType()) {
                case appId:
                    entity.getAppIds().forEach(e -> keys.add(keyEnum.getKey(e)));
                    break;
                case objId:
                    entity.getObjIds().forEach(e -> keys.add(keyEnum.getKey(e)));
                    break;
                case listId:
                    entity.getListIds().forEach(e -> keys.add(keyEnum.getKey(e)));
                    break;
                case formId:
                    entity.getFormIds().forEach(e -> keys.add(keyEnum.getKey(e)));
                    break;
                //默认使用listId
                default:
                    entity.getListIds().forEach(e -> keys.add(keyEnum.getKey(e)));
                    break;
            }
        }
        return keys;
    }

    /**
     * Deletes the key for the given id under each prefix of this data type; the results of del are
     * not checked.
     */
    public void flushAllCacheByKeyDataType(Object key, CacheKeyDataEnum cacheKeyDataEnum) {
        CacheKeyPrefixEnum[] dataKeys = CacheKeyPrefixEnum.getByDataKey(cacheKeyDataEnum);
        for (CacheKeyPrefixEnum dataKey : dataKeys) {
            cache.del(dataKey.getKey(key));
        }
    }

}
