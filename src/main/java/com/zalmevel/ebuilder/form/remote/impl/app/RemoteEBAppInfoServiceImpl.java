/*
 * Maps an app to the ids of its forms, pages, layouts, lists, distributes and physical tables, and
 * maps a batch of such business ids back to their owning apps. Every lookup needs the tenant key
 * alongside the id. Forward lookups read one DAO per kind. getBusinessIds merges four of them into
 * one list, which the publish flow hands on as link ids. The reverse lookup,
 * getAllEBAppInfoByBusinessId, queries up to six sources per batch of 500 ids, two of them over
 * RPC, and concatenates what each returns.
 */
package com.zalmevel.ebuilder.form.remote.impl.app;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.pagelayout.PageLayoutDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.client.service.app.RemoteEBAppInfoService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.ListBaseDao;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.rpc.PageRestRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteEBCommonAppInfoRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * EB 实现dubbo远程调用
 */
@Service("ebuilderform_RemoteEBAppInfoService")
public class RemoteEBAppInfoServiceImpl implements RemoteEBAppInfoService {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PageLayoutDao pageLayoutDao;

    @Autowired
    private EbCommonViewDesignerDao ebCommonViewDesignerDao;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private ListBaseDao listBaseDao;
    @Autowired
    private DistributeDao distributeDao;
    @Autowired
    private PageRestRPCService pageRestRPCService;

    @Autowired
    private RemoteEBCommonAppInfoRPCService remoteEBCommonAppInfoRPCService;

    @Override
    public List<Long> getObjIdByAppId(final Long appId, final String tenantKey) {
        // Forms come from getObjsByAppId with TPSearchDto.thirdPartyConfig. The same call feeds
        // getFormIdByAppId, physicalTablesByAppId and getBusinessIds, so all four see the same set
        // of forms.
        List<Obj> objs = objDao.getObjsByAppId(appId, tenantKey, TPSearchDto.thirdPartyConfig);
        return objs.stream().map(BaseEntity::getId).collect(Collectors.toList());
    }

    public List<String> getFormIdByAppId(Long appId, String tenantKey) {
        List<Obj> objs = objDao.getObjsByAppId(appId, tenantKey, TPSearchDto.thirdPartyConfig);
        return objs.stream().map(Obj::getFormId).collect(Collectors.toList());
    }

    public List<Long> getPageIdByAppId(final Long appId, final String tenantKey) {
        return ebCommonViewDesignerDao.getPageIdsByAppId(appId, tenantKey);
    }

    public List<Long> getPageLayoutIdByAppId(Long appId, String tenantKey) {
        return pageLayoutDao.getPageLayoutIdIdByAppId(appId, tenantKey);
    }

    public List<EBAppInfo> getAppIdByDataIds(final List<Long> dataIds, final String tenantKey) {
        return physicalTableDataDao.getAppIdByDataIds(dataIds, tenantKey);
    }

    @Override
    public List<Long> getListIdByAppId(Long appId, String tenantKey) {
        // Starts as an empty list so that a null or empty DAO result is returned as an empty list,
        // never as null.
        List<Long> lists = new ArrayList<>();
        List<ListPO> listsByAppId = listBaseDao.getListsByAppId(appId, null,tenantKey);
        if (listsByAppId != null && !listsByAppId.isEmpty()){
            lists = listsByAppId.stream().map(n -> n.getId()).collect(Collectors.toList());
        }
        return lists;
    }

    @Override
    public List<Long> getVformListIdByVFormSourceIds(List<Long> objIds, String tenantKey) {
        // An empty id list returns a fresh empty list without touching the DAO. Otherwise the ids
        // go to the DAO as strings.
        if(Util.isNotEmpty(objIds)){
            List<String> objIdStr = objIds.stream().map(Util::null2String).collect(Collectors.toList());
            return objDao.getVformListIdByVFormSourceIds(objIdStr, tenantKey);
        }
        return new ArrayList<>();
    }
    public List<String> physicalTablesByAppId(final Long appId, final String tenantKey) {
        final List<Obj> objs = objDao.getObjsByAppId(appId, tenantKey, TPSearchDto.thirdPartyConfig);
        // Drops forms whose table name is null or empty, so the result can be shorter than the
        // form list.
        return objs.stream().map(Obj::getTableName).filter(StringUtils::isNotEmpty).collect(Collectors.toList());
    }

    public List<Long> getFormPageLayoutIdIdByAppId(Long appId, String tenantKey) {
        return pageLayoutDao.getFormPageLayoutIdIdByAppId(appId, tenantKey);
    }

    /**
     * The result lists form ids, then list ids, then page ids, then distribute ids, even though
     * pages are fetched before lists. Ids are not deduplicated. The page and distribute DAO
     * results go straight into addAll, which throws on a null list, so those calls must return a
     * list.
     */
    public List<Long> getBusinessIds(Long appId, String tenantKey) {
        List<Long> result = new ArrayList<>();
        List<Obj> objs = objDao.getObjsByAppId(appId, tenantKey, TPSearchDto.thirdPartyConfig);
        List<Long> objIds = objs.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // 页面
        List<Long> pageIds = ebCommonViewDesignerDao.getPageIdsByAppId(appId, tenantKey);
        // 列表
        List<Long> listIds = getListIdByAppId(appId, tenantKey);
        List<Long> distributeIds = distributeDao.getDistributeIdsByAppId(appId, tenantKey);
        result.addAll(objIds);
        result.addAll(listIds);
        result.addAll(pageIds);
        result.addAll(distributeIds);
        return result;
    }

    @Override
    public List<EBAppInfo> getAllEBAppInfoByBusinessId(final List<Long> businessIds, final String tenantKey) {
        // Passes an empty type list. Each of the six category guards in the overload then passes
        // on Util.isEmpty(types), so every lookup runs for every batch.
        return getAllEBAppInfoByBusinessId(businessIds, new ArrayList(), tenantKey);
    }

    /**
     * types picks which sources to query, by the keys objId, pageId, listId, distributeId,
     * commonPageId and reportId. An empty or null list queries all six. Every batch is sent to
     * each chosen source. One id can match in several sources, and the results are concatenated
     * without deduplication, so one id may yield several entries.
     */
    public List<EBAppInfo> getAllEBAppInfoByBusinessId(List<Long> businessIds, List<String> types, String tenantKey) {
        final List<EBAppInfo> result = new ArrayList<>();
        if (Util.isNotEmpty(businessIds)) {
            // The queue copies businessIds and is only used locally to cut them into batches.
            BlockingQueue<Long> IdQueue = new LinkedBlockingQueue<>(businessIds);
            while (!IdQueue.isEmpty()) {
                List<Long> ids = new ArrayList<>();
                // Takes at most 500 ids per pass. For example, 1,200 ids run as batches of 500,
                // 500 and 200, and the loop ends when the queue is empty.
                IdQueue.drainTo(ids, 500);
                if (Util.isEmpty(types) || types.contains("objId")) {
                    List<EBAppInfo> objIdInfo = objDao.getAppIdsByObjIds(ids, tenantKey);
                    if (Util.isNotEmpty(objIdInfo)) {
                        result.addAll(objIdInfo);
                    }
                }
                if (Util.isEmpty(types) || types.contains("pageId")) {
                    List<EBAppInfo> pageIdInfo = ebCommonViewDesignerDao.getAppIdByPageIds(ids, tenantKey);
                    if (Util.isNotEmpty(pageIdInfo)) {
                        result.addAll(pageIdInfo);
                    }
                }
                if (Util.isEmpty(types) || types.contains("listId")) {
                    List<EBAppInfo> listIdInfo = listBaseDao.getAppIdByListIds(ids, tenantKey);
                    if (Util.isNotEmpty(listIdInfo)) {
                        result.addAll(listIdInfo);
                    }
                }
                if (Util.isEmpty(types) || types.contains("distributeId")) {
                    List<EBAppInfo> distributeIdInfo = distributeDao.getAppIdByDistributeIds(ids, tenantKey);
                    if (Util.isNotEmpty(distributeIdInfo)) {
                        result.addAll(distributeIdInfo);
                    }
                }
                if (Util.isEmpty(types) || types.contains("commonPageId")) {
                    List<EBAppInfo> commonPageIdInfo = pageRestRPCService.pageIdToAppId(ids, tenantKey);
                    if (Util.isNotEmpty(commonPageIdInfo)) {
                        result.addAll(commonPageIdInfo);
                    }
                }
                if (Util.isEmpty(types) || types.contains("reportId")) {
                    List<EBAppInfo> reportAppInfo = remoteEBCommonAppInfoRPCService.getReportAppInfoByBusinessId(ids, tenantKey);
                    if (Util.isNotEmpty(reportAppInfo)) {
                        result.addAll(reportAppInfo);
                    }
                }
            }
        }
        // Empty when businessIds is empty or nothing matched.
        return result;
    }
}
