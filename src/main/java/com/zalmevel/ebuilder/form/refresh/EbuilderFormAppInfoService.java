/*
 * Stamps application ids into one application's stored configuration: object rows, action URLs in
 * four action tables and list-field conversion settings. It can also report, without writing,
 * which records would change. Both entry points gather the app's object, list, page, report and
 * link ids into an EbuilderFreshBusinessIdDTO, then run the same stages in one order. The action
 * helpers rewrite URLs via refreshActionUrl and return the differing records. freshAppId persists
 * them and clears the app cache, while checkFreshAppId sets needUpdateConfig to false and turns
 * each record into an AppFreshCheckDetail. The addUrlAppId family separately fills url_app_id from
 * business ids found in LINK URLs.
 */
package com.zalmevel.ebuilder.form.refresh;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;
import com.zalmevel.ebuilder.coms.ei.remote.EbPublishServiceRemote;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.list.CostWatch;
import com.zalmevel.ebuilder.form.base.utils.cache.CacheOperateUtil;
import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.client.service.app.RemoteEBAppInfoService;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonActionPO;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.EbdfListFieldPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonActionBaseService;
import com.zalmevel.ebuilder.form.core.service.list.action.ListFieldActionBaseService;
import com.zalmevel.ebuilder.form.core.service.list.action.ListLineActionBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.rpc.IEdcReportRpcService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.page.api.rest.PageRest;
import com.zalmevel.edc.client.entity.ReportDto;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.publishkit.api.util.PublishKitUrlUtil;
import com.zalmevel.publishkit.entity.AppFreshCheckDetail;
import com.zalmevel.publishkit.entity.AppFreshRecord;
import com.zalmevel.publishkit.entity.FreshMsg;
import com.zalmevel.publishkit.histroy.service.AppInfoAbstractService;
import com.zalmevel.publishkit.histroy.service.FreshAppInfoService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.StopWatch;

/**
 * 刷新出发Url 中的参数AppId
 *
 */
@Component("ebuilderform_AppInfoService")
public class EbuilderFormAppInfoService extends AppInfoAbstractService {

    /**
     * Remote source for the app's object ids, list ids and form-list ids, and for the business-id
     * to app-id lookups used by setUrlAppId.
     */
    @RpcReference(group="ebuilderform", timeout = 600000)
    private RemoteEBAppInfoService remoteEBAppInfoService;

    /**
     * Batch-updates and checks the vform app id of object rows in refreshVform and
     * checkRefreshVform.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * Supplies the button actions read by getButtonActions and the addButtonUrlAppId variants, and
     * persists the rewritten ones.
     */
    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private ButtonActionBaseService buttonActionBaseService;

    /**
     * Lists the page ids of the app; parseAndGetAppId uses those ids to decide whether a PAGE
     * reference belongs to this app.
     */
    @RpcReference
    private PageRest pageRestRPCService;

    /**
     * Returns report sheets by app id; their ids feed the REPORT membership check and the business
     * id list passed for LINK URLs.
     */
    @Autowired
    private IEdcReportRpcService iEdcReportRpcService;

    /**
     * Reads and batch-updates association actions, both in the fresh stages and in the url_app_id
     * fill.
     */
    @Autowired
    private AssociationActionService associationActionBaseService;

    @Autowired
    private ListLineActionBaseService listLineActionBaseService;

    @Autowired
    private ListFieldActionBaseService listFieldActionBaseService;

    /**
     * Rewrites LINK page ids and names with the app id, and extracts business ids from LINK URLs.
     */
    @Autowired
    private PublishKitUrlUtil publishKitUrlUtil;

    @Autowired
    private ViewDesignerBaseService viewDesignerBaseService;
    /**
     * Fills link ids into an EBFlushComponentContext; they join the business ids passed for LINK
     * URLs.
     */
    @Autowired
    private EbPublishServiceRemote ebPublishServiceRemote;

    /**
     * Records progress details for a fresh record and reports whether its task was asked to stop.
     */
    @Autowired
    private FreshAppInfoService freshAppInfoService;

    /**
     * Clears the app's cache at the end of freshAppId.
     */
    @Autowired
    private CacheOperateUtil cacheOperateUtil;

    /**
     * Loads the ListField beans whose conversion settings getListFieldConversionSet inspects.
     */
    @Autowired
    private EbCommonListFieldDao ebCommonListFieldDao;

    /**
     * Persists rewritten list field conversion settings.
     */
    @Autowired
    private EbdfListFieldBaseService listFieldBaseService;


    private final static Logger log = LoggerFactory.getLogger(
        EbuilderFormAppInfoService.class);

    /**
     * 形态统一id修改
     */

    @Override
    public AppFreshRecord freshAppId(AppFreshRecord dto){
        // One StopWatch times all stages. Each stage stops its task before the next one starts,
        // because StopWatch refuses to start while a task is running. Every prettyPrint shows all
        // tasks timed so far.
        StopWatch stopWatch = new StopWatch();
        freshAppInfoService.saveAppFreshDetail(dto,"freshAppId start");
        //应用资源id
        List<Long> objIds = remoteEBAppInfoService.getObjIdByAppId(dto.getAppId(),dto.getTenantKey());
        List<Long> listIds = remoteEBAppInfoService.getListIdByAppId(dto.getAppId(),dto.getTenantKey());
        //查询应用下的页面id
        WeaResult<List<Long>> pageResult = pageRestRPCService.listPageIdsByAppId(dto.getAppId(), dto.getCreator(), dto.getTenantKey());
        // Defaults to an empty list, so a null or empty RPC result still gives the page membership
        // check a list to search.
        List<Long> pageIds = new ArrayList<>();
        if(pageResult != null && pageResult.getData() != null && !pageResult.getData().isEmpty()){
            pageIds = pageResult.getData();
        }

        //外部链接、看板
        EBFlushComponentContext context = new EBFlushComponentContext(dto.getAppId(), dto.getTenantKey());
        // Only the link ids of the filled context are read below.
        EBFlushComponentContext finalEbFlushComponentContext = ebPublishServiceRemote.fillIds(context);

        //报表ids（前端和后端报表）
        List<Long> reportIds = new ArrayList<>();
        // The two calls differ only in the second argument. Ids from both are merged into one
        // list, and a null or empty result adds nothing.
        List<ReportDto> frontReports = iEdcReportRpcService.getSheetsByAppid(dto.getAppId(), 0L);
        List<ReportDto> backReports = iEdcReportRpcService.getSheetsByAppid(dto.getAppId(), 1L);
        if(frontReports != null && !frontReports.isEmpty()){
            reportIds.addAll(frontReports.stream().map(ReportDto::getId).collect(Collectors.toList()));
        }
       if(backReports != null && !backReports.isEmpty()){
            reportIds.addAll(backReports.stream().map(ReportDto::getId).collect(Collectors.toList()));
        }

        // Every stage checks isStopTask before it starts. A stop request therefore skips the
        // remaining stages but never interrupts one already running.
        if (!freshAppInfoService.isStopTask(dto)) {
            stopWatch.start("refreshVform");
            refreshVform(dto, objIds);
            stopWatch.stop();
            freshAppInfoService.saveAppFreshDetail(dto,"1 freshAppId refreshVform finish  " + stopWatch.prettyPrint());
        }

        // The DTO is built after the vform stage, and needUpdateConfig is not set here, so it
        // keeps the DTO's default. The action helpers replace URLs on the entities only when
        // isNeedUpdateConfig returns true.
        EbuilderFreshBusinessIdDTO businessIdDTO = new EbuilderFreshBusinessIdDTO();
        businessIdDTO.setObjIds(objIds);
        businessIdDTO.setListIds(listIds);
        businessIdDTO.setPageIds(pageIds);
        businessIdDTO.setReportIds(reportIds);
        // Link ids are converted with Util.getLongValue. When there are none, linkIds stays unset
        // and refreshActionUrl adds no link ids to its list.
        if(Util.isNotEmpty(finalEbFlushComponentContext.getLinkIds())){
            businessIdDTO.setLinkIds(finalEbFlushComponentContext.getLinkIds().stream().map(Util::getLongValue).collect(Collectors.toList()));
        }

        if (!freshAppInfoService.isStopTask(dto)) {
            stopWatch.start("refreshButtonActions");
            refreshButtonActions(dto, businessIdDTO);
            stopWatch.stop();
            freshAppInfoService.saveAppFreshDetail(dto,"2 freshAppId refreshButtonActions finish  "+ stopWatch.prettyPrint());
        }

        if (!freshAppInfoService.isStopTask(dto)) {
            stopWatch.start("refreshAssocationActions");
            refreshAssocationActions(dto, businessIdDTO);
            stopWatch.stop();
            freshAppInfoService.saveAppFreshDetail(dto,"3 freshAppId refreshAssocationActions finish  "+ stopWatch.prettyPrint());
        }

        if (!freshAppInfoService.isStopTask(dto)) {
            stopWatch.start("refreshListLineActions");
            refreshListLineActions(dto, businessIdDTO);
            stopWatch.stop();
            freshAppInfoService.saveAppFreshDetail(dto,"4 freshAppId refreshListLineActions finish  "+ stopWatch.prettyPrint());
        }

        if (!freshAppInfoService.isStopTask(dto)) {
            stopWatch.start("refreshFieldActions");
            refreshFieldActions(dto, businessIdDTO);
            stopWatch.stop();
            freshAppInfoService.saveAppFreshDetail(dto,"5 freshAppId refreshFieldActions finish  "+ stopWatch.prettyPrint());
        }

        if (!freshAppInfoService.isStopTask(dto)){
            stopWatch.start("refreshListFieldConversionSet");
            refreshListFieldConversionSet( dto, businessIdDTO);
            stopWatch.stop();
            // Unlike the earlier stages, this detail carries no timing table.
            freshAppInfoService.saveAppFreshDetail(dto,"6 freshAppId refreshListFieldConversionSet finish  ");
        }

        // Reached even when a stop request skipped stages, so the success detail, the log line and
        // the cache clearing happen in every run that does not throw.
        freshAppInfoService.saveAppFreshDetail(dto,"freshAppId success: " + stopWatch.prettyPrint());
        log.warn("com.zalmevel.ebuilder.form.refresh.EbuilderFormAppInfoService.freshAppId cost time: " + stopWatch.prettyPrint());
        cacheOperateUtil.delCache(Util.null2String(dto.getAppId()),null,true);

        // Returns the same record that came in.
        return dto;
    }

    @Override
    public AppFreshRecord checkFreshAppId(AppFreshRecord dto){
        // Mirrors freshAppId but writes nothing to the business tables. Its stages are not guarded
        // by isStopTask, and needUpdateConfig is false, so the helpers only detect differing
        // records.
        StopWatch stopWatch = new StopWatch();
        freshAppInfoService.saveAppFreshDetail(dto,"checkFreshAppId start");
        //应用资源id
        List<Long> objIds = remoteEBAppInfoService.getObjIdByAppId(dto.getAppId(),dto.getTenantKey());
        List<Long> listIds = remoteEBAppInfoService.getListIdByAppId(dto.getAppId(),dto.getTenantKey());
        //查询应用下的页面id
        WeaResult<List<Long>> pageResult = pageRestRPCService.listPageIdsByAppId(dto.getAppId(), dto.getCreator(), dto.getTenantKey());
        List<Long> pageIds = new ArrayList<>();
        if(pageResult != null && pageResult.getData() != null && !pageResult.getData().isEmpty()){
            pageIds = pageResult.getData();
        }

        //外部链接、看板
        EBFlushComponentContext context = new EBFlushComponentContext(dto.getAppId(), dto.getTenantKey());
        EBFlushComponentContext finalEbFlushComponentContext = ebPublishServiceRemote.fillIds(context);

        //报表ids（前端和后端报表）
        List<Long> reportIds = new ArrayList<>();
        List<ReportDto> frontReports = iEdcReportRpcService.getSheetsByAppid(dto.getAppId(), 0L);
        List<ReportDto> backReports = iEdcReportRpcService.getSheetsByAppid(dto.getAppId(), 1L);
        if(frontReports != null && !frontReports.isEmpty()){
            reportIds.addAll(frontReports.stream().map(ReportDto::getId).collect(Collectors.toList()));
        }
        if(backReports != null && !backReports.isEmpty()){
            reportIds.addAll(backReports.stream().map(ReportDto::getId).collect(Collectors.toList()));
        }

        // One accumulator is shared by all check stages, so details appear in stage order:
        // objects, buttons, associations, list lines, field actions, conversion settings.
        List<AppFreshCheckDetail> checkDetails = new ArrayList<>();

        stopWatch.start("refreshVform");
        checkRefreshVform(dto, objIds, checkDetails);
        stopWatch.stop();
        freshAppInfoService.saveAppFreshDetail(dto,"1 checkFreshAppId checkRefreshVform finish  " + stopWatch.prettyPrint());

        EbuilderFreshBusinessIdDTO businessIdDTO = new EbuilderFreshBusinessIdDTO();
        businessIdDTO.setObjIds(objIds);
        businessIdDTO.setListIds(listIds);
        businessIdDTO.setPageIds(pageIds);
        businessIdDTO.setReportIds(reportIds);
        // With false, the get helpers leave entity URLs as stored and omit the new conversion
        // settings, so each detail shows the current URL rather than the rewritten one.
        businessIdDTO.setNeedUpdateConfig(false);
        if(Util.isNotEmpty(finalEbFlushComponentContext.getLinkIds())) {
            businessIdDTO.setLinkIds(finalEbFlushComponentContext.getLinkIds().stream().map(Util::getLongValue).collect(Collectors.toList()));
        }



        stopWatch.start("checkRefreshButtonActions");
        checkRefreshButtonActions(dto, businessIdDTO, checkDetails);
        stopWatch.stop();
        freshAppInfoService.saveAppFreshDetail(dto,"2 checkFreshAppId checkRefreshButtonActions finish  "+ stopWatch.prettyPrint());

        stopWatch.start("checkRefreshAssocationActions");
        checkRefreshAssocationActions(dto, businessIdDTO, checkDetails);
        stopWatch.stop();
        freshAppInfoService.saveAppFreshDetail(dto,"3 checkFreshAppId checkRefreshAssocationActions finish  "+ stopWatch.prettyPrint());

        stopWatch.start("checkRefreshListLineActions");
        checkRefreshListLineActions(dto, businessIdDTO, checkDetails);
        stopWatch.stop();
        freshAppInfoService.saveAppFreshDetail(dto,"4 checkFreshAppId checkRefreshListLineActions finish  "+ stopWatch.prettyPrint());

        stopWatch.start("checkRefreshFieldActions");
        checkRefreshFieldActions(dto, businessIdDTO, checkDetails);
        stopWatch.stop();
        freshAppInfoService.saveAppFreshDetail(dto,"5 checkFreshAppId refreshFieldActions finish  "+ stopWatch.prettyPrint());

        stopWatch.start("checkRefreshListFieldConversionSet");
        checkRefreshListFieldConversionSet( dto, businessIdDTO, checkDetails);
        stopWatch.stop();
        freshAppInfoService.saveAppFreshDetail(dto,"6 checkFreshAppId checkRefreshListFieldConversionSet finish  ");


        freshAppInfoService.saveAppFreshDetail(dto,"checkFreshAppId success: " + stopWatch.prettyPrint());
        log.warn("com.zalmevel.ebuilder.form.refresh.EbuilderFormAppInfoService.checkFreshAppId cost time: " + stopWatch.prettyPrint());

        // The details travel back on the same record that is returned.
        dto.setFreshCheckDetailList(checkDetails);
        return dto;
    }


    /**
     * Collects list field actions by the app's list ids and by app id, runs each URL through
     * refreshActionUrl, and keeps those whose text would change. When needUpdateConfig is true the
     * new URL is set on the entity; otherwise the URL stays as stored and only membership in the
     * result matters.
     */
    private List<ListFieldActionPO> getListFieldActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO){
        List<ListFieldActionPO> updateFieldActions = new ArrayList<>();

        List<ListFieldActionPO> needFreshFieldActions = new ArrayList<>();
        List<Long> listIds = businessIdDTO.getListIds();
        // The list-id query is skipped when there are no list ids; the app-id query below always
        // runs.
        if(listIds != null && !listIds.isEmpty()){
            // 高级搜索中的按钮
            List<ListFieldActionPO> listFieldActionPOS = listFieldActionBaseService.queryByListIds(listIds, dto.getTenantKey());
            if(Util.isNotEmpty(listFieldActionPOS)) {
                needFreshFieldActions.addAll(listFieldActionPOS);
            }
        }
        List<ListFieldActionPO> listFieldActionPOS = listFieldActionBaseService.queryByAppId(dto.getAppId(), dto.getTenantKey());
        if(Util.isNotEmpty(listFieldActionPOS)){
            needFreshFieldActions.addAll(listFieldActionPOS);
        }

        for (ListFieldActionPO listFieldActionPO : needFreshFieldActions) {
            String resultUrl = refreshActionUrl(listFieldActionPO.getUrl(), dto, businessIdDTO);
            // For LINK pages refreshActionUrl always re-serializes the JSON. Any textual
            // difference from the stored string therefore counts as a change.
            if (!Objects.equals(resultUrl, listFieldActionPO.getUrl())) {
                if(businessIdDTO.isNeedUpdateConfig()){
                    listFieldActionPO.setUrl(resultUrl);
                }
                updateFieldActions.add(listFieldActionPO);
            }
        }

        // An action found by both queries appears twice; keying by id keeps only the first.
        // Example: ids 5, 7, 5 give two entries, 5 and 7. The values come from a map, so the
        // result order need not follow the query order.
        updateFieldActions = new ArrayList<>(updateFieldActions.stream()
                .collect(Collectors.toMap(BaseEntity::getId,
                        action -> action,
                        (existing, replacement) -> existing)) // 合并策略，保留先出现的元素
                .values());

        return updateFieldActions;
    }



    // 高级搜索过滤区动作
    private void refreshFieldActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO) {

        List<ListFieldActionPO> updateFieldActions = getListFieldActions(dto, businessIdDTO);

        // Nothing is written when no action changed.
        if(!updateFieldActions.isEmpty()){
            listFieldActionBaseService.updateBatchById(updateFieldActions);
        }


    }

    /**
     * Reports one detail per changed action, naming table ebdf_list_field_action and column url.
     * The value is the urlNeedUpdate message for the creator and tenant, followed by the URL as
     * stored.
     */
    private void checkRefreshFieldActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO, List<AppFreshCheckDetail> checkDetails) {

        List<ListFieldActionPO> updateFieldActions = getListFieldActions(dto, businessIdDTO);

        if(!updateFieldActions.isEmpty()){
            for (ListFieldActionPO actionPO : updateFieldActions) {
                AppFreshCheckDetail detail = new AppFreshCheckDetail();
                detail.setFailedId(Util.null2String(actionPO.getId()));
                detail.setFailedColumnName("url");
                detail.setFailedTableName("ebdf_list_field_action");
                detail.setFailedValue(FreshMsg.urlNeedUpdate.getDesc(dto.getCreator(), dto.getTenantKey())+ actionPO.getUrl());
                checkDetails.add(detail);
            }
        }

    }


    /**
     * Same flow as getListFieldActions, applied to list line actions. It builds them from two
     * MyBatis-Plus queries and deduplicates by id the same way.
     */
    private List<ListLineActionPO> getListLineActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO){
        List<Long> listIds = businessIdDTO.getListIds();
        List<ListLineActionPO> needFreshLineActions = new ArrayList<>();
        List<ListLineActionPO> updateActionPos = new ArrayList<>();

        if(Util.isNotEmpty(listIds)) {
            // This query filters only on the list id. The isNotEmpty guard keeps an empty IN list
            // out of the SQL.
            QueryWrapper<ListLineActionPO> qw1 = new QueryWrapper<>();
            qw1.lambda().in(ListLineActionPO::getListId,listIds);
            List<ListLineActionPO> listLineActionPOS1 = listLineActionBaseService.list(qw1);
            needFreshLineActions.addAll(listLineActionPOS1);
        }

        // Picks up line actions outside the app's lists whose url_app_id already points at this
        // app. It is limited to the tenant and to rows with delete type 0.
        QueryWrapper<ListLineActionPO> qw2 = new QueryWrapper<>();
        qw2.lambda().eq(BaseEntity::getTenantKey, dto.getTenantKey()).eq(BaseEntity::getDeleteType,0)
                .eq(ListLineActionPO::getUrlAppId,dto.getAppId());
        List<ListLineActionPO> listLineActionPOS2 = listLineActionBaseService.list(qw2);
        needFreshLineActions.addAll(listLineActionPOS2);

        for (ListLineActionPO listLineActionPO : needFreshLineActions) {
            String resultUrl = refreshActionUrl(listLineActionPO.getUrl(), dto, businessIdDTO);
            if (!Objects.equals( resultUrl,listLineActionPO.getUrl())) {
                if(businessIdDTO.isNeedUpdateConfig()){
                    listLineActionPO.setUrl(resultUrl);
                }
                updateActionPos.add(listLineActionPO);
            }
        }
        // An action matched by both queries is kept once, and the first occurrence wins.
        updateActionPos = new ArrayList<>(updateActionPos.stream()
                .collect(Collectors.toMap(BaseEntity::getId,
                        action -> action,
                        (existing, replacement) -> existing)) // 合并策略，保留先出现的元素
                .values());

        return updateActionPos;
    }

    /**
     * 修改列表设置
     * @param dto
     * @param businessIdDTO
     */
    private void refreshListLineActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO) {

        // Persists the line actions whose URL changed in one batch; an empty result writes
        // nothing.
        List<ListLineActionPO> updateActionPos = getListLineActions(dto, businessIdDTO);

        if (!updateActionPos.isEmpty()) {
            listLineActionBaseService.updateBatchById(updateActionPos);
        }
    }

    /**
     * Check counterpart: each changed line action becomes a detail for table
     * ebdf_list_line_action, column url.
     */
    private void checkRefreshListLineActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO, List<AppFreshCheckDetail> checkDetails) {

        List<ListLineActionPO> updateActionPos = getListLineActions(dto, businessIdDTO);

        if (!updateActionPos.isEmpty()) {
            for (ListLineActionPO actionPO : updateActionPos) {
                AppFreshCheckDetail detail = new AppFreshCheckDetail();
                detail.setFailedId(Util.null2String(actionPO.getId()));
                detail.setFailedColumnName("url");
                detail.setFailedTableName("ebdf_list_line_action");
                detail.setFailedValue(FreshMsg.urlNeedUpdate.getDesc(dto.getCreator(), dto.getTenantKey())+ actionPO.getUrl());
                checkDetails.add(detail);
            }
        }

        CostWatch.getStopWatch().stop();

    }

    /**
     * 表单建模资源
     */
    private void refreshVform(AppFreshRecord dto, List<Long> objIds) {

        // Ids are sent as strings in batches of at most 1000, one updateVformAppId call per batch.
        // For example, 2500 ids become batches of 1000, 1000 and 500. Null or empty ids mean no
        // call.
        if(objIds != null && !objIds.isEmpty()){
            List<String> objStrIds = objIds.stream().map(String::valueOf).collect(Collectors.toList());
            List<List<String>> batches = ListUtils.partition(objStrIds, 1000);
            for (List<String> subObjIds : batches) {
                objDao.updateVformAppId(subObjIds,dto.getAppId(), dto.getTenantKey());
            }
        }
    }

    /**
     * Uses the same 1000-id batching as refreshVform, but asks checkVformAppId for the ids that
     * fail. Failures from every batch are merged first, then each is reported as table ebdf_obj,
     * column vform_app_id, with the appIdIsNull message.
     */
    private void checkRefreshVform(AppFreshRecord dto, List<Long> objIds, List<AppFreshCheckDetail> checkDetails) {

        if(objIds != null && !objIds.isEmpty()){
            List<Long> checkFailedIds = new ArrayList<>();
            List<String> objStrIds = objIds.stream().map(String::valueOf).collect(Collectors.toList());
            List<List<String>> batches = ListUtils.partition(objStrIds, 1000);
            for (List<String> subObjIds : batches) {
                List<Long> checkFailedId =  objDao.checkVformAppId(subObjIds,dto.getAppId(), dto.getTenantKey());
                if(Util.isNotEmpty(checkFailedId)) {
                    checkFailedIds.addAll(checkFailedId);
                }
            }

            for (Long checkFailedId : checkFailedIds) {
                AppFreshCheckDetail detail = new AppFreshCheckDetail();
                detail.setFailedId(Util.null2String(checkFailedId));
                detail.setFailedColumnName("vform_app_id");
                detail.setFailedTableName("ebdf_obj");
                detail.setFailedValue(FreshMsg.appIdIsNull.getDesc(dto.getCreator(), dto.getTenantKey()));
                checkDetails.add(detail);
            }



        }
    }



    /**
     * Collects association actions by the app's object ids and by app id, then keeps those whose
     * URL refreshActionUrl would change.
     */
    private List<AssociationActionPO> getAssocationActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO){

        List<Long> objIds = businessIdDTO.getObjIds();

        List<AssociationActionPO> needFreshAssociationActions = new ArrayList<>();
        List<AssociationActionPO> updateActionList = new ArrayList<>();

        if(objIds != null && !objIds.isEmpty()){
            // 数据源中的动作
            List<AssociationActionPO> associationActionList =  associationActionBaseService.queryAssociationActions(objIds, dto.getTenantKey());
            if(Util.isNotEmpty(associationActionList)) {
                needFreshAssociationActions.addAll(associationActionList);
            }

        }
        List<AssociationActionPO> associationActionList =  associationActionBaseService.queryAssociationActionsByAppId(dto.getAppId(),dto.getTenantKey());

        if(Util.isNotEmpty(associationActionList)) {
            needFreshAssociationActions.addAll(associationActionList);
        }

        // distinct() removes duplicates as judged by AssociationActionPO equals, and does so
        // before the rewrite loop. The list field and line action helpers instead merge by id
        // after it.
        needFreshAssociationActions = needFreshAssociationActions.stream().distinct().collect(Collectors.toList());

        for (AssociationActionPO associationActionPO : needFreshAssociationActions) {
            String resultUrl = refreshActionUrl(associationActionPO.getUrl(), dto, businessIdDTO);
            if (!Objects.equals(associationActionPO.getUrl(),resultUrl)) {
                if(businessIdDTO.isNeedUpdateConfig()){
                    associationActionPO.setUrl(resultUrl);
                }
                updateActionList.add(associationActionPO);
            }
        }
        return updateActionList;
    }

    /**
     * Persists changed association actions in one batch when any exist.
     */
    private void refreshAssocationActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO) {

        List<AssociationActionPO> updateActionList = getAssocationActions(dto,businessIdDTO);

        if (!updateActionList.isEmpty()) {
            associationActionBaseService.updateBatchById(updateActionList);
        }
    }

    /**
     * Each changed association action becomes a detail for table ebdf_association_action, column
     * url.
     */
    private void checkRefreshAssocationActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO, List<AppFreshCheckDetail> checkDetails) {
        List<AssociationActionPO> updateActionList = getAssocationActions(dto,businessIdDTO);

        if (!updateActionList.isEmpty()) {
            for (AssociationActionPO actionPO : updateActionList) {
                AppFreshCheckDetail detail = new AppFreshCheckDetail();
                detail.setFailedId(Util.null2String(actionPO.getId()));
                detail.setFailedColumnName("url");
                detail.setFailedTableName("ebdf_association_action");
                detail.setFailedValue(FreshMsg.urlNeedUpdate.getDesc(dto.getCreator(), dto.getTenantKey())+ actionPO.getUrl());
                checkDetails.add(detail);
            }
        }
    }

    /**
     * Same flow for button actions: query by object ids, then by app id, remove duplicates with
     * equals, rewrite URLs and return the changed ones.
     */
    private List<ButtonAction> getButtonActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO){

        List<ButtonAction> updateButtonActions = new ArrayList<>();
        List<ButtonAction> needFreshButtonActions = new ArrayList<>();
        List<Long> objIds = businessIdDTO.getObjIds();

        if(objIds != null && !objIds.isEmpty()){
            // 数据源中的事件
            List<ButtonAction> buttonActionList = buttonActionDao.queryButtonActions(objIds, dto.getTenantKey());
            if(Util.isNotEmpty(buttonActionList)) {
                needFreshButtonActions.addAll(buttonActionList);
            }
        }
        // 高级搜索中的按钮
        List<ButtonAction>  buttonActionList = buttonActionDao.queryButtonActionsByAppId(dto.getAppId(), dto.getTenantKey());
        if(Util.isNotEmpty(buttonActionList) && Util.isNotEmpty(buttonActionList)){
            needFreshButtonActions.addAll(buttonActionList);
        }

        needFreshButtonActions = needFreshButtonActions.stream().distinct().collect(Collectors.toList());
        for (ButtonAction buttonAction : needFreshButtonActions) {
            String resultUrl = refreshActionUrl(buttonAction.getUrl(), dto, businessIdDTO);
            if (!Objects.equals(buttonAction.getUrl(), resultUrl)) {
                if(businessIdDTO.isNeedUpdateConfig()){
                    buttonAction.setUrl(resultUrl);
                }
                updateButtonActions.add(buttonAction);
            }
        }
        return updateButtonActions;
    }

    /**
     * Changed button actions are saved through the DAO's batchUpdateActions rather than a base
     * service.
     */
    private void refreshButtonActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO) {

        List<ButtonAction> updateButtonActions = getButtonActions(dto,businessIdDTO);

        if (!updateButtonActions.isEmpty()) {
            buttonActionDao.batchUpdateActions(updateButtonActions);
        }
    }

    /**
     * Each changed button action becomes a detail for table ebdf_button_action, column url.
     */
    private void checkRefreshButtonActions(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO, List<AppFreshCheckDetail> checkDetails) {

        List<ButtonAction> updateButtonActions = getButtonActions(dto,businessIdDTO);

        if (!updateButtonActions.isEmpty()) {
            for (ButtonAction checkFailedData : updateButtonActions) {
                AppFreshCheckDetail detail = new AppFreshCheckDetail();
                detail.setFailedId(Util.null2String(checkFailedData.getId()));
                detail.setFailedTableName("ebdf_button_action");
                detail.setFailedColumnName("url");
                detail.setFailedValue(FreshMsg.urlNeedUpdate.getDesc(dto.getCreator(), dto.getTenantKey())+ checkFailedData.getUrl());
                checkDetails.add(detail);
            }
        }
    }


    /**
     * Finds list fields whose conversion setting has no usable appId and writes the app id into
     * every rule's dataSet. The lists searched are the app's own lists plus the form lists of its
     * objects.
     */
    private List<EbdfListFieldPO> getListFieldConversionSet(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO) {
        List<Long> currentAppListIds = businessIdDTO.getListIds(); // 自身应用的视图
        List<Long> objIds = businessIdDTO.getObjIds(); // 自身应用下的资源表单
        String tenantKey = dto.getTenantKey();
        List<Long> vFListIds = remoteEBAppInfoService.getVformListIdByVFormSourceIds(objIds,dto.getTenantKey());

        List<Long> allListIds = new ArrayList<>();
        if(Util.isNotEmpty(currentAppListIds)) {
            allListIds.addAll(currentAppListIds);
        }
        if(Util.isNotEmpty(vFListIds)){
            allListIds.addAll(vFListIds);
        }

        List<EbdfListFieldPO> needUpdateFields = new ArrayList<>();
        if(Util.isNotEmpty(allListIds)){
            // Duplicates between the app's lists and the form lists are removed before the field
            // query.
            allListIds = allListIds.stream().distinct().collect(Collectors.toList());
            List<ListField> listFields = ebCommonListFieldDao.getListFieldBeanByListIds(allListIds, tenantKey, true);
            listFields = listFields.stream().distinct().collect(Collectors.toList());

            if(Util.isNotEmpty(listFields)){
                for (ListField listField : listFields) {
                    String conversionSet = listField.getConversionSet();
                    // The first test is case-sensitive and the second is case-insensitive.
                    // Example: a setting holding "appid":"5" has no "appId" text, so it is
                    // rewritten and gains an appId key. One holding "appId":"" passes the first
                    // test but matches the second, so it is rewritten too. One holding "appId":"5"
                    // is left alone.
                    if(!conversionSet.contains("appId") || conversionSet.toLowerCase().contains("\"appid\":\"\"")){
                        List<JSONObject> jsonObjects = JSONObject.parseArray(conversionSet, JSONObject.class);
                        // The loop expects every array element to hold a ruleConfig object with a
                        // dataSet object inside.
                        for (JSONObject json : jsonObjects) {
                            JSONObject ruleConfig = json.getJSONObject("ruleConfig");
                            JSONObject dataSet = ruleConfig.getJSONObject("dataSet");
                            dataSet.put("appId", Util.null2String(dto.getAppId()));
                        }
                        // The update object carries only the id, the tenant key and, when
                        // needUpdateConfig is true, the new JSON; all other fields stay unset.
                        EbdfListFieldPO listFieldPO = new EbdfListFieldPO();
                        listFieldPO.setId(listField.getId());
                        listFieldPO.setTenantKey(listField.getTenantKey());

                        if(businessIdDTO.isNeedUpdateConfig()) {
                            listFieldPO.setConversionSet(JSONObject.toJSONString(jsonObjects));
                        }
                        needUpdateFields.add(listFieldPO);

                    }
                }
            }
        }
        return needUpdateFields;

    }

    /**
     * Persists the rewritten conversion settings in one batch when any exist.
     */
    private void refreshListFieldConversionSet(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO){
        List<EbdfListFieldPO> needUpdateFields = getListFieldConversionSet( dto,  businessIdDTO);
        if(Util.isNotEmpty(needUpdateFields)){
            listFieldBaseService.updateBatchById(needUpdateFields);
        }
    }

    /**
     * Each field becomes a detail for table ebdf_list_field, column conversion_set. The check path
     * runs with needUpdateConfig false, so the conversion setting on these update objects is
     * unset.
     */
    private void checkRefreshListFieldConversionSet(AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO, List<AppFreshCheckDetail> checkDetails) {
        List<EbdfListFieldPO> needUpdateFields = getListFieldConversionSet( dto,  businessIdDTO);

        if(Util.isNotEmpty(needUpdateFields)) {
            for (EbdfListFieldPO listFieldPO : needUpdateFields) {
                AppFreshCheckDetail detail = new AppFreshCheckDetail();
                detail.setFailedId(Util.null2String(listFieldPO.getId()));
                detail.setFailedTableName("ebdf_list_field");
                detail.setFailedColumnName("conversion_set");
                detail.setFailedValue(FreshMsg.urlNeedUpdate.getDesc(dto.getCreator(), dto.getTenantKey()) + listFieldPO.getConversionSet());
                checkDetails.add(detail);
            }
        }
    }



    /**
     * Returns the URL with an app id added to its page object, or the same string when nothing
     * applies. The URL must be JSON with a "page" object. An empty URL, or one without "page",
     * comes back unchanged, so the callers' equality test sees no change.
     */
    private String refreshActionUrl(String url, AppFreshRecord dto, EbuilderFreshBusinessIdDTO businessIdDTO) {

        if (StringUtils.isNotEmpty(url)) {
            JSONObject urlJson = JSON.parseObject(url);
            if (urlJson != null) {
                JSONObject pageJson = urlJson.getJSONObject("page");
                if (pageJson != null) {
                    String pageType = pageJson.getString("pageType");
                    String pageId = pageJson.getString("pageId");
                    String pageName = pageJson.getString("pageName");
                    String parentId = pageJson.getString("parentId");
                    // The LINK branch runs before the appid test, so LINK URLs are reprocessed
                    // even when they already hold an app id. Both pageId and pageName go through
                    // appendAppIdToUrl with the app id and every collected business id as strings.
                    if (Util.equals(pageType, "LINK")) {
                        List<Long> businessIds = new ArrayList<>();
                        if(Util.isNotEmpty(businessIdDTO.getObjIds())){
                            businessIds.addAll(businessIdDTO.getObjIds());
                        }
                        if(Util.isNotEmpty(businessIdDTO.getListIds())){
                            businessIds.addAll(businessIdDTO.getListIds());
                        }
                        if(Util.isNotEmpty(businessIdDTO.getPageIds())){
                            businessIds.addAll(businessIdDTO.getPageIds());
                        }
                        if(Util.isNotEmpty(businessIdDTO.getReportIds())){
                            businessIds.addAll(businessIdDTO.getReportIds());
                        }
                        if(Util.isNotEmpty(businessIdDTO.getLinkIds())){
                            businessIds.addAll(businessIdDTO.getLinkIds());
                        }
                        List<String> businessIdsStr = businessIds.stream().map(Util::null2String).collect(Collectors.toList());

                        String newPageId = publishKitUrlUtil.appendAppIdToUrl(pageId,Util.null2String(dto.getAppId()),businessIdsStr);
                        String newPageName = publishKitUrlUtil.appendAppIdToUrl(pageName,Util.null2String(dto.getAppId()),businessIdsStr);
                        pageJson.put("pageId", newPageId);
                        pageJson.put("pageName", newPageName);
                        url = urlJson.toJSONString();
                    } else if (url.toLowerCase().contains("appid") && !url.toLowerCase().contains("\"appid\":\"\"")){
                        ; // url中已经包含appid 不需要处理
                    } else if (StringUtils.isNotEmpty(pageType) && StringUtils.isNotEmpty(pageId)) {
                        // 解析业务id，并获取对应的应用id

                        String resultAppId = parseAndGetAppId(dto, pageType, pageId, parentId, businessIdDTO);

                        // The key written is lower-case appid inside page. Example:
                        // {"page":{"pageType":"PAGE","pageId":"123"}}, with 123 among the app's
                        // page ids, gains appid set to this app's id. When no app id is found, the
                        // URL stays as it was.
                        if (StringUtils.isNotEmpty(resultAppId)) {
                            pageJson.put("appid", resultAppId);
                            url = urlJson.toJSONString();
                        }

                    }
                }
            }
        }
        return url;
    }

    /**
     * Decides which app a referenced resource belongs to. The resource id is taken from pageId
     * according to the page type and looked up in this app's id lists. A match yields this app's
     * id; anything else falls back to the id embedded at the end of parentId.
     */
    private String parseAndGetAppId(AppFreshRecord dto, String pageType, String pageId, String parentId, EbuilderFreshBusinessIdDTO businessIdDTO) {
        String resultAppId = null;
        List<Long> objIds = businessIdDTO.getObjIds();
        List<Long> listIds = businessIdDTO.getListIds();
        List<Long> pageIds = businessIdDTO.getPageIds();
        List<Long> reportIds = businessIdDTO.getReportIds();
        boolean isSelfApp = false;

        if (StringUtils.isNotEmpty(pageType) && StringUtils.isNotEmpty(pageId)) {
            if ( "LAYOUT".equalsIgnoreCase(pageType) ) {
                // LAYOUT ids must split on "/" into exactly two parts, with a digits-only second
                // part. For example, "form/42" checks object id 42, while "42" or "a/b/42" leaves
                // isSelfApp false.
                String[] arr = pageId.split("/");
                if (arr.length==2 &&  NumberUtils.isDigits(arr[1])) {
                    Long objId = Long.valueOf(arr[1]);
                    isSelfApp = objIds.contains(objId);
                }
            } else if ("SEARCH".equalsIgnoreCase(pageType)) {
                // SEARCH, PAGE and REPORT ids are parsed with Long.valueOf, so a non-numeric
                // pageId throws NumberFormatException to the caller.
                Long listId = Long.valueOf(pageId);
                isSelfApp = listIds.contains(listId);
            }  else if ( "PAGE".equalsIgnoreCase(pageType) ) {
                isSelfApp = pageIds.contains(Long.valueOf(pageId));
            }  else if ("REPORT".equalsIgnoreCase(pageType) ) {
                isSelfApp = reportIds.contains(Long.valueOf(pageId));
            } else if (("BASE".equalsIgnoreCase(pageType) || "WORKFLOW".equalsIgnoreCase(pageType)) && StringUtils.isNotEmpty(parentId)) {
                // A parentId ending in an underscore and digits marks another app's resource. For
                // example, "grp" counts as this app, while "grp_123" falls through to
                // extractAppIdFromParentId. A BASE or WORKFLOW reference with an empty parentId is
                // never treated as this app.
                boolean otherApp = parentId.matches(".*_\\d+$");
                if(!otherApp){
                    isSelfApp =  true;
                }
            }

            if (isSelfApp) {
                resultAppId = String.valueOf(dto.getAppId());
            } else {
                // Also reached for unknown page types and for ids not found in this app's lists.
                resultAppId = extractAppIdFromParentId(parentId);
            }

        }
        return resultAppId;


    }

    /**
     * Takes the text after the last underscore and accepts it only when it has at least 18
     * characters, all digits. Example: "grp_123456789012345678" yields "123456789012345678" and
     * "grp_123" yields null. "grp_" also yields null, because split drops the trailing empty part
     * and leaves "grp".
     */
    private String extractAppIdFromParentId(String parentId) {
        String resultAppId = null;
        if(StringUtils.isNotEmpty(parentId)) {
            if (parentId.contains("_")) {
                String appIdStr = parentId.split("_")[parentId.split("_").length - 1];
                if (appIdStr.length() >= 18 && NumberUtils.isDigits(appIdStr)){
                    resultAppId = appIdStr;
                }
            }
        }

        return resultAppId;
    }

    /**
     * Runs the four url_app_id fills for a whole tenant with no object id, in the order buttons,
     * associations, list fields, list lines. It calls the three-argument variants directly, so an
     * exception from one stops the rest and reaches the caller; true comes back only after all
     * four finish.
     */
    public boolean addUrlAppId(String tenantKey){

        addButtonUrlAppId(tenantKey,null,null);
        addAssociationUrlAppId(tenantKey,null, null);
        addListFieldUrlAppId(tenantKey, null,null);
        addListLineUrlAppId(tenantKey, null,null);

        return true;

    }

    /**
     * Wrapper that logs and swallows any exception, so callers of this two-argument form never see
     * a failure.
     */
    public void addButtonUrlAppId(String tenantKey, Long objId){
        try {
            addButtonUrlAppId(tenantKey, objId, null);
        } catch (Exception e) {
            log.error("addButtonUrlAppId", e);
        }
    }

    /**
     * Reads button actions with URLs for the tenant and object id, then resolves each URL's app id
     * through setUrlAppId. An update is queued only when an id was found and it differs from the
     * stored url_app_id. All queued updates go out in one updateBatch call.
     */
    public void addButtonUrlAppId(String tenantKey, Long objId, List<Long> ids) {
        List<ButtonAction> buttonActionList = buttonActionDao.queryAllUrlButtonActions(tenantKey, objId);

        if(Util.isNotEmpty(buttonActionList)){
            List<UrlAppIdDTO> dtos = new ArrayList<>();
            for (ButtonAction action : buttonActionList) {
                UrlAppIdDTO dto = new UrlAppIdDTO();
                dto.setUrl(action.getUrl());
                dto.setActionId(action.getId());
                dtos.add(dto);
            }
            List<UpdateWrapper<ButtonActionPO>> needUpdateDatas = new ArrayList<>();
            Map<Long, UrlAppIdDTO> actionIdAndUrlAppIdDTOMap = setUrlAppId(dtos, tenantKey);

            for (ButtonAction action : buttonActionList) {
                // Actions whose URL gave no business id or no app id are absent from the map and
                // are skipped here.
                UrlAppIdDTO dto = actionIdAndUrlAppIdDTOMap.get(action.getId());
                if (Util.isNotEmpty(dto) && Util.isNotEmpty(dto.getUrlAppId()) && !Util.equals(dto.getUrlAppId(), action.getUrlAppId())) {
                    UpdateWrapper<ButtonActionPO> updateWrapper = buttonActionBaseService.initUpdateWrapper(tenantKey);
                    setCondition(updateWrapper, action.getId(), dto.getUrlAppId());
                    needUpdateDatas.add(updateWrapper);
                }
            }

            if(Util.isNotEmpty(needUpdateDatas)){
                buttonActionBaseService.updateBatch(needUpdateDatas);
            }

        }
    }

    /**
     * Same logging wrapper for association actions.
     */
    public void addAssociationUrlAppId(String tenantKey, Long objId){
        try{
            addAssociationUrlAppId(tenantKey, objId,null);
        } catch (Exception e) {
            log.error("addButtonUrlAppId", e);
        }
    }

    /**
     * Same flow as addButtonUrlAppId, applied to association actions.
     */
    public void addAssociationUrlAppId(String tenantKey, Long objId, List<Long> ids){
        List<UrlAppIdDTO> dtos = new ArrayList<>();
        List<AssociationActionPO> associationActionList = associationActionBaseService.queryAllUrlAssociationActions(tenantKey, objId);
        if(Util.isNotEmpty(associationActionList)){
            for (AssociationActionPO action : associationActionList) {
                UrlAppIdDTO dto = new UrlAppIdDTO();
                dto.setUrl(action.getUrl());
                dto.setActionId(action.getId());
                dtos.add(dto);
            }
            List<UpdateWrapper<AssociationActionPO>> needUpdateDatas = new ArrayList<>();
            Map<Long, UrlAppIdDTO> actionIdAndUrlAppIdDTOMap = setUrlAppId(dtos, tenantKey);
            for (AssociationActionPO action : associationActionList) {
                UrlAppIdDTO dto = actionIdAndUrlAppIdDTOMap.get(action.getId());
                if(Util.isNotEmpty(dto) && Util.isNotEmpty(dto.getUrlAppId()) && !Util.equals(dto.getUrlAppId(),action.getUrlAppId())){
                    UpdateWrapper<AssociationActionPO> updateWrapper = associationActionBaseService.initUpdateWrapper(tenantKey);
                    setCondition(updateWrapper, action.getId(), dto.getUrlAppId());
                    needUpdateDatas.add(updateWrapper);
                }
            }

            if(Util.isNotEmpty(needUpdateDatas)){
                associationActionBaseService.updateBatch(needUpdateDatas);
            }
        }
    }

    /**
     * Adds an id condition and sets url_app_id, plus update_time set to the current timestamp. The
     * wrapper comes from the service's initUpdateWrapper for the tenant. The column names are raw
     * strings and must match the table columns.
     */
    private void setCondition(UpdateWrapper updateWrapper, Long actionId, Long urlAppId) {
        updateWrapper.eq("id",actionId);
        updateWrapper.set("url_app_id",urlAppId);
        updateWrapper.set("update_time", DateUtils.getCurrentTimestamp());
    }

    /**
     * Same logging wrapper for list line actions.
     */
    public void addListLineUrlAppId(String tenantKey, Long objId){
        try{
            addListLineUrlAppId(tenantKey, objId, null);
        } catch (Exception e) {
            log.error("addButtonUrlAppId", e);
        }
    }

    /**
     * Same flow as addButtonUrlAppId, applied to list line actions; it returns true once it
     * finishes.
     */
    public boolean addListLineUrlAppId(String tenantKey, Long objId, List<Long> ids){
        List<UrlAppIdDTO> dtos = new ArrayList<>();
        QueryWrapper<ListLineActionPO> qw2 = new QueryWrapper<>();
        qw2.lambda().eq(BaseEntity::getTenantKey, tenantKey)
                .eq(BaseEntity::getDeleteType,0)
                .isNotNull(ListLineActionPO::getUrl)
                .like(ListLineActionPO::getUrl,"LINK");
        List<ListLineActionPO> listLineActionPOS2 = listLineActionBaseService.queryAllUrlListLineActions(tenantKey, objId);
        if(Util.isNotEmpty(listLineActionPOS2)){
            for (ListLineActionPO action : listLineActionPOS2) {
                UrlAppIdDTO dto = new UrlAppIdDTO();
                dto.setUrl(action.getUrl());
                dto.setActionId(action.getId());
                dtos.add(dto);
            }
            List<UpdateWrapper<ListLineActionPO>> needUpdateDatas = new ArrayList<>();
            Map<Long, UrlAppIdDTO> actionIdAndUrlAppIdDTOMap = setUrlAppId(dtos, tenantKey);
            for (ListLineActionPO action : listLineActionPOS2) {
                UrlAppIdDTO dto = actionIdAndUrlAppIdDTOMap.get(action.getId());
                if(Util.isNotEmpty(dto) && Util.isNotEmpty(dto.getUrlAppId()) && !Util.equals(dto.getUrlAppId(),action.getUrlAppId())){
                    UpdateWrapper<ListLineActionPO> updateWrapper = listLineActionBaseService.initUpdateWrapper(tenantKey);
                    setCondition(updateWrapper, action.getId(), dto.getUrlAppId());
                    needUpdateDatas.add(updateWrapper);
                }
            }

            if(Util.isNotEmpty(needUpdateDatas)){
                listLineActionBaseService.updateBatch(needUpdateDatas);
            }
        }

        return true;

    }

    /**
     * Same logging wrapper for list field actions.
     */
    public void addListFieldUrlAppId(String tenantKey, Long objId){
        try{
            addListFieldUrlAppId(tenantKey,objId, null);
        } catch (Exception e) {
            log.error("addButtonUrlAppId", e);
        }
    }

    /**
     * Same flow as addButtonUrlAppId, applied to list field actions; it returns true once it
     * finishes.
     */
    public boolean addListFieldUrlAppId(String tenantKey, Long objId, List<Long> ids){
        List<UrlAppIdDTO> dtos = new ArrayList<>();
        List<ListFieldActionPO> listFieldActionPOS = listFieldActionBaseService.queryAllUrlFieldAction(tenantKey, objId);
        if(Util.isNotEmpty(listFieldActionPOS)){
            for (ListFieldActionPO action : listFieldActionPOS) {
                UrlAppIdDTO dto = new UrlAppIdDTO();
                dto.setUrl(action.getUrl());
                dto.setActionId(action.getId());
                dtos.add(dto);
            }
            List<UpdateWrapper<ListFieldActionPO>> needUpdateDatas = new ArrayList<>();
            Map<Long, UrlAppIdDTO> actionIdAndUrlAppIdDTOMap = setUrlAppId(dtos, tenantKey);
            for (ListFieldActionPO action : listFieldActionPOS) {
                UrlAppIdDTO dto = actionIdAndUrlAppIdDTOMap.get(action.getId());
                if(Util.isNotEmpty(dto) && Util.isNotEmpty(dto.getUrlAppId()) && !Util.equals(dto.getUrlAppId(),action.getUrlAppId())){
                    UpdateWrapper<ListFieldActionPO> updateWrapper = listFieldActionBaseService.initUpdateWrapper(tenantKey);
                    setCondition(updateWrapper, action.getId(), dto.getUrlAppId());
                    needUpdateDatas.add(updateWrapper);
                }
            }

            if(Util.isNotEmpty(needUpdateDatas)){
                listFieldActionBaseService.updateBatch(needUpdateDatas);
            }
        }

        return true;

    }

    /**
     * Fills the business id of each element in place and returns the same list.
     */
    public List<UrlAppIdDTO> setBusinessId(List<UrlAppIdDTO> dtos){
        for (UrlAppIdDTO dto : dtos) {
            setUrlBusinessId(dto);
        }
        return dtos;
    }

    /**
     * Maps each action id to a UrlAppIdDTO carrying the app that owns the LINK target of its URL.
     * Business ids are parsed from LINK URLs, all distinct ids are resolved in one remote call,
     * and entries lacking a business id or an app id are dropped. Example: entries with business
     * id "100" (owned by app 9), business id "200" (unknown) and a non-LINK URL give one map
     * entry, whose urlAppId is 9.
     */
    public Map<Long, UrlAppIdDTO> setUrlAppId(List<UrlAppIdDTO> dtos, String tenantKey){


        // This mutates the caller's DTO objects, so even entries filtered out later keep any
        // business id set here.
        setBusinessId(dtos);

        // Reassigning dtos builds a new filtered list; the caller's list itself is not changed.
        dtos = dtos.stream().filter(dto -> Util.isNotEmpty(dto.getBusinessId())).collect(Collectors.toList());

        List<Long> businessIds = dtos.stream().map(UrlAppIdDTO::getBusinessId).map(Util::getLongValue).distinct().collect(Collectors.toList());


        if(Util.isNotEmpty(businessIds)){
            List<EBAppInfo> ebAppInfos = remoteEBAppInfoService.getAllEBAppInfoByBusinessId(businessIds, tenantKey);
            // Business ids with no EBAppInfo match get a null urlAppId and are dropped by the
            // filter below.
            Map<Long, Long> businessIdAndAppIdMap = Util.toMap(ebAppInfos, EBAppInfo::getBusinessId, EBAppInfo::getAppId);
            for (UrlAppIdDTO dto : dtos) {
                Long appId = businessIdAndAppIdMap.get(Util.getLongValue(dto.getBusinessId()));
                dto.setUrlAppId(appId);
            }
        }

        dtos = dtos.stream().filter(dto -> Util.isNotEmpty(dto.getUrlAppId())).collect(Collectors.toList());


        return Util.toMap(dtos, UrlAppIdDTO::getActionId, dto -> dto);


    }

    /**
     * Resolves one DTO through setUrlAppId. The immutable singleton list works because that method
     * only streams over it.
     */
    public Long getUrlAppId(UrlAppIdDTO dto,String tenantKey){
       Map<Long,  UrlAppIdDTO> map = setUrlAppId(Collections.singletonList(dto), tenantKey);
        dto = map.get(dto.getActionId());
       // 未解析出应用id的链接不在结果中
       return dto == null ? null : dto.getUrlAppId();
    }

    /**
     * Sets the business id and page id only for LINK pages, taking the business id from pageId via
     * getBusinessIdFormUrl. Any other URL, an empty one, or one without a page object leaves the
     * DTO unchanged. The same DTO is returned.
     */
    public UrlAppIdDTO setUrlBusinessId(UrlAppIdDTO dto){
        String url = dto.getUrl();
        if (StringUtils.isNotEmpty(url)) {
            JSONObject urlJson = JSON.parseObject(url);
            if (urlJson != null) {
                JSONObject pageJson = urlJson.getJSONObject("page");
                if (pageJson != null) {
                    String pageType = pageJson.getString("pageType");
                    String pageId = pageJson.getString("pageId");
                    pageJson.getString("pageName");
                    if (Util.equals(pageType, "LINK")) {
                        String businessId = publishKitUrlUtil.getBusinessIdFormUrl(pageId);
                        dto.setBusinessId(businessId);
                        dto.setPageId(pageId);
                    }
                }
            }
        }
        return dto;
    }



}
