/*
 * Reads list, object and app ids out of list config maps and resolves detail-table ids to their
 * main-table object id through objDao. Cache flushing runs from an object id to its lists, then to
 * the view designer records for those lists, then to the PC and mobile component ids in each
 * record's compStr. For each component id, both the merged and the unmerged config cache entries
 * are deleted. flushPageVersion maps the same view records to page ids and passes them to the page
 * layout service. Two refreshGeneralConfigCache overloads do nothing, and the other deprecated
 * refresh methods throw.
 */
package com.zalmevel.ebuilder.form.base.nList.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.ebuilder.form.rpc.PageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.view.eblist.service.NListConfigService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import groovy.lang.DeprecationException;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nullable;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NListUtil {

    @Autowired
    private EbCache ebCache;

    @Autowired
    private ViewDesignerBaseService viewDesignerBaseService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private NListConfigService nListConfigService;

    @Autowired
    private PageLayoutRestRPCService pageLayoutRestRPCService;





    @Nullable
    public static Long getListIdByConfig(Map<String, Object> config) {
        // Starting at -1 means both an empty config and a non-positive ebListId end as null; for
        // example, ebListId "0" gives 0, fails the > 0 check and returns null.
        Long listId = -1L;
        if (Util.isNotEmpty(config)) {
            listId = Util.getLongValue(StringUtils.toString(config.get("ebListId")));
        }
        return listId > 0L ? listId : null;
    }

    @Nullable
    public static Long getObjIdByConfig(Map<String, Object> config) {
        // Unlike getListIdByConfig, an empty config yields -1 rather than null.
        Long objId = -1L;
        if (Util.isNotEmpty(config)) {
            // A non-empty config must carry a "dataset" map, since dataSet is used without a null
            // check.
            Map<String, Object> dataSet = (Map<String, Object>) config.get("dataset");
            objId = com.zalmevel.ebuilder.common.util.Util.getLongValue(dataSet.get("id"));
        }
        return objId;
    }

    @Nullable
    public Long getMainTableObjIdByConfig(Map<String, Object> config, String tenantKey) {
        Long objId = -1L;
        if (Util.isNotEmpty(config)) {
            Map<String, Object> dataSet = (Map<String, Object>) config.get("dataset");
            boolean detailTable = Util.getBooleanValue(Util.null2String(dataSet.get("detailTable")));
            objId = com.zalmevel.ebuilder.common.util.Util.getLongValue(dataSet.get("id"));
            if (detailTable) {
                // For a detail table the dataset id belongs to a sub-form, and its EBSubFormInfo
                // gives the owning main table's object id; with no record, the dataset id is kept.
                EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, tenantKey);
                objId = ebSubFormInfo == null ? objId : ebSubFormInfo.getObjId();
            }
        }
        return objId;
    }

    public Long getMainTableObjIdByTableId(Long tableId, String tenantKey) {
        // Same lookup without a config: returns the owning main table's id when tableId has a
        // sub-form record, otherwise tableId unchanged.
        EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(tableId, tenantKey);
        if (Util.isNotEmpty(ebSubFormInfo)) {
            tableId = ebSubFormInfo.getObjId();
        }
        return tableId;
    }

    @Nullable
    public static Long getAppIdByConfig(Map<String, Object> config) {
        // Starts as null, so an empty config gives null here, not -1 as in getObjIdByConfig.
        Long appId = null;
        if (Util.isNotEmpty(config)) {
            Map<String, Object> dataSet = (Map<String, Object>) config.get("dataset");
            appId = com.zalmevel.ebuilder.common.util.Util.getLongValue(dataSet.get("appId"));
        }
        return appId;
    }

    /**
     * Does nothing, so callers get no cache refresh from this overload.
     */
    @Deprecated
    public void refreshGeneralConfigCache(Long listId, String key, Object value, SimpleEmployee user) {

    }

    @Deprecated
    public void refreshGeneralConfigCache(Long listId, Map<String, Object> configINfO, SimpleEmployee user) {

    }

    @Deprecated
    public void refreshGeneralConfigCache(Object cacheKey, String key, Object value, SimpleEmployee user) {
        // Fails at runtime and points callers to flushGeneralConfigCache.
        throw new DeprecationException("please use method flushGeneralConfigCache");
    }

    @Deprecated
    public void refreshGeneralConfigCache(Object cacheKey, Map<String, Object> configINfO, SimpleEmployee user) {
        throw new DeprecationException("please use method flushGeneralConfigCache");
    }

    @Deprecated
    public void refreshBaseGeneralConfigCache(Object cacheKey, Map<String, Object> configINfO, SimpleEmployee user) {
        throw new DeprecationException("please use method flushGeneralConfigCache");
    }

    public static JSONObject getBeanToMap(Object object) {
        // Round-trips through a JSON string, so the map holds only what fastjson serializes from
        // the object.
        return JSONObject.parseObject(JSONObject.toJSONString(object));
    }


    public void flushGeneralConfigCacheForObj(Long objId, SimpleEmployee user) {
        // user must be non-null, since its tenant key scopes the lookup of every list on the
        // object.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> allListByObjId = objDao.getAllListByObjId(objId, user.getTenantKey(), null);
        List<Long> listIds = allListByObjId.stream().map(com.zalmevel.ebuilder.form.common.entity.list.List::getId).collect(Collectors.toList());
        this.flushGeneralConfigCache(listIds, user);
    }

    public void flushGeneralConfigCache(Long listId, SimpleEmployee user) {
        this.flushGeneralConfigCache(Collections.singletonList(listId), user);
    }

    public void flushGeneralConfigCache(List<Long> listIds, SimpleEmployee user) {

        // No view designer records for these list ids means there is nothing to flush.
        List<ViewDesignerPO> viewInfos = viewDesignerBaseService.getViewDesignerListByViewIds(listIds, user);
        if (Util.isEmpty(viewInfos)) return;

        // Each record with a non-empty compStr gets its own task, and doAll is only invoked when
        // at least one task was added.
        CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("flushGeneralConfigCache");
        for (ViewDesignerPO viewInfo : viewInfos) {
            String compStr = viewInfo.getCompStr();
            if (Util.isNotEmpty(compStr)) {
                futureUtil.addRunnableFuture(() -> {
                    innerGeneralConfigCache(user, viewInfo, compStr);
                });
            }
        }
        if (futureUtil.hasFuture()) {
            futureUtil.doAll();
        }
    }

    protected void innerGeneralConfigCache(SimpleEmployee user, ViewDesignerPO viewInfo, String compStr) {
        Long pageId = viewInfo.getPageId();
        // compStr 中分别记录了PC端和移动端的模块id
        JSONObject comp = JSONObject.parseObject(compStr);
        // fastjson's getString returns null for a missing key, and that null component id is still
        // passed on to the flush.
        String pc = comp.getString("pc");
        String mobile = comp.getString("mobile");

        flushGeneralConfigCacheByComp(pageId, pc, user, TerminalType.PC);

        flushGeneralConfigCacheByComp(pageId, mobile, user, TerminalType.MOBILE);
    }


    public void flushGeneralConfigCacheByComp(Long pageId, String compId, SimpleEmployee user) {
        // The PC default has no effect, because the four-argument form ignores the terminal type.
        this.flushGeneralConfigCacheByComp(pageId,compId,user,TerminalType.PC);
    }
    public void flushGeneralConfigCacheByComp(Long pageId, String compId, SimpleEmployee user, TerminalType terminalType) {

        // 只根据compId清空缓存，其余参数未使用
        this.flushGeneralConfigCacheByComp(compId);
    }

    /**
     * Both cache keys derive from the same compId under different prefixes, so clearing one leaves
     * the other in place; both are deleted.
     */
    public void flushGeneralConfigCacheByComp(String compId){
        // 清除该模块合并后的配置缓存
        ebCache.del(CacheKeyPrefixEnum.NListCompConfig.getKey(compId));
        // 清除该模块未合并的配置缓存
        ebCache.del(CacheKeyPrefixEnum.NListCompConfigWithoutMerged.getKey(compId));
    }

    /**
     * 更新页面版本
     * @param listIds
     * @param user
     */
    public void flushPageVersion(List<Long> listIds, SimpleEmployee user) {

        List<ViewDesignerPO> viewInfos = viewDesignerBaseService.getViewDesignerListByViewIds(listIds, user);
        if (Util.isEmpty(viewInfos)) return;
        // Records with an empty page id are dropped, and the remaining ids go to the page layout
        // service in a single call scoped by the user's tenant.
        List<Long> pageIds = viewInfos.stream().map(ViewDesignerPO::getPageId).filter(Util::isNotEmpty).collect(Collectors.toList());
        pageLayoutRestRPCService.updatePageVersion(pageIds, user.getTenantKey());
    }
}
