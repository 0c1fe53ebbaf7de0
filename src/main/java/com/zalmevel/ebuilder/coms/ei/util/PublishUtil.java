/*
 * Writes the current application's id into stored page designs that reference that application's
 * datasets or custom links, and can also run a read-only check that finds the records still
 * needing that update. flushComponent first asks the remote publish service to fill the dataset
 * and link ids into the context. It then finds matching component properties, updates master
 * components, layout component configs and page dataset sources in batches, and may backfill
 * property index rows first. checkFreshAppId runs the same config edits on loaded records but
 * saves nothing and collects a detail for each record that would change. Which service this runs
 * in, as reported by LogicBaseCache, decides which extended ids are scanned.
 */
package com.zalmevel.ebuilder.coms.ei.util;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.jayway.jsonpath.JsonPath;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.CodeExecLogEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.MasterComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.context.EBFlushComponentContext;
import com.zalmevel.ebuilder.coms.ei.dao.LayoutComponentDao;
import com.zalmevel.ebuilder.coms.ei.handler.AbstractComponentHandler;
import com.zalmevel.ebuilder.coms.ei.index.LayoutComponentIndexHandler;
import com.zalmevel.ebuilder.coms.ei.remote.EbPublishServiceRemote;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.publishkit.entity.AppFreshCheckDetail;
import com.zalmevel.publishkit.entity.AppFreshRecord;
import com.zalmevel.publishkit.entity.FreshMsg;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton whose only state is the injected DAO, remote client and service cache, plus two
 * static values shared by all callers.
 */
@Component
public class PublishUtil {

    private static final Logger log = LoggerFactory.getLogger(PublishUtil.class);

    @Autowired
    private LayoutComponentDao layoutComponentDao;

    @Autowired
    private EbPublishServiceRemote ebPublishServiceRemote;

    @Autowired
    private LogicBaseCache logicBaseCache;

    /**
     * Batch size for layout component and page dataset updates, and the page size when paging
     * master components.
     */
    private static int pageSize = 100;

    /**
     * Component type names passed to listComponentByExtendId in both the index backfill and the
     * check; how they filter rows is decided by that query.
     */
    private static final List<String> noFlushCompTypes = new ArrayList<>();
    static {
        noFlushCompTypes.add("Form");
        noFlushCompTypes.add("DetailTable");
        noFlushCompTypes.add("RichText");
        noFlushCompTypes.add("Text");
        noFlushCompTypes.add("TextArea");
        noFlushCompTypes.add("Number");
        noFlushCompTypes.add("Money");
        noFlushCompTypes.add("Email");
        noFlushCompTypes.add("Phone");
        noFlushCompTypes.add("Mobile");
        noFlushCompTypes.add("IDCard");
        noFlushCompTypes.add("File");
        noFlushCompTypes.add("Image");
        noFlushCompTypes.add("BaseField");
        noFlushCompTypes.add("AudioRecord");
        noFlushCompTypes.add("VideoRecord");
        noFlushCompTypes.add("RadioBox");
        noFlushCompTypes.add("CheckBox");
        noFlushCompTypes.add("Select");
        noFlushCompTypes.add("MultiSelect");
        noFlushCompTypes.add("ImageRadio");
        noFlushCompTypes.add("ImageCheck");
        noFlushCompTypes.add("TreeSelect");
        noFlushCompTypes.add("Matrix");
        noFlushCompTypes.add("Cascader");
        noFlushCompTypes.add("SelectMultiple");
        noFlushCompTypes.add("Date");
        noFlushCompTypes.add("DateRange");
        noFlushCompTypes.add("Time");
        noFlushCompTypes.add("Employee");
        noFlushCompTypes.add("Department");
        noFlushCompTypes.add("ODocReceive");
        noFlushCompTypes.add("SubCompany");
        noFlushCompTypes.add("EmployeeScope");
        noFlushCompTypes.add("EmployeeOrganization");
        noFlushCompTypes.add("EmployeeShare");
        noFlushCompTypes.add("Project");
        noFlushCompTypes.add("Task");
        noFlushCompTypes.add("Document");
        noFlushCompTypes.add("Flow");
        noFlushCompTypes.add("Agenda");
        noFlushCompTypes.add("FormData");
        noFlushCompTypes.add("Customer");
        noFlushCompTypes.add("Clue");
        noFlushCompTypes.add("Order");
        noFlushCompTypes.add("Contact");
        noFlushCompTypes.add("Chance");
        noFlushCompTypes.add("Product");
        noFlushCompTypes.add("Contract");
        noFlushCompTypes.add("Activity");
        noFlushCompTypes.add("Report");
        noFlushCompTypes.add("Competitor");
        noFlushCompTypes.add("Performance");
        noFlushCompTypes.add("EBuilder");
        noFlushCompTypes.add("Quote");
        noFlushCompTypes.add("Attend");

        noFlushCompTypes.add("DataSource");
        noFlushCompTypes.add("EInvoice");
        noFlushCompTypes.add("RelateBrowser");
        noFlushCompTypes.add("RelateIntegrate");
        noFlushCompTypes.add("CashBook");
        noFlushCompTypes.add("DrivingRecord");
        noFlushCompTypes.add("RelateODoc");
        noFlushCompTypes.add("EntityTag");
        noFlushCompTypes.add("MatterAssociation");
        noFlushCompTypes.add("RelateTag");
        noFlushCompTypes.add("DivideLine");
        noFlushCompTypes.add("Paragraph");
        noFlushCompTypes.add("Button");
        noFlushCompTypes.add("Carousel");
        noFlushCompTypes.add("SubTable");
        noFlushCompTypes.add("NewButton");
        noFlushCompTypes.add("MultilingualTag");
        noFlushCompTypes.add("MobileInteraction");
        noFlushCompTypes.add("Aggregate");
        noFlushCompTypes.add("SubLayout");
        noFlushCompTypes.add("Country");
        noFlushCompTypes.add("Province");
        noFlushCompTypes.add("City");
        noFlushCompTypes.add("District");

        noFlushCompTypes.add("CustomDocV2");
        noFlushCompTypes.add("Monitor");
        noFlushCompTypes.add("Rate");
        noFlushCompTypes.add("SerialNum");
        noFlushCompTypes.add("Position");
        noFlushCompTypes.add("Sign");
        noFlushCompTypes.add("ProgressBar");
        noFlushCompTypes.add("Switch");
        noFlushCompTypes.add("InternalTitle");
        noFlushCompTypes.add("MultiTypeField");
        noFlushCompTypes.add("ColorPicker");
        noFlushCompTypes.add("ReminderMethod");
    }

    /**
     * Entry point for one application's refresh. Nothing is written when the filled context has no
     * dataset ids and no link ids, except any index backfill done in the first step.
     */
    public void flushComponent(EBFlushComponentContext ebFlushComponentContext) {
        // The index backfill runs only for a partial refresh and only inside the designer or
        // form-runtime service, so the property rows searched below exist first.
        if (!ebFlushComponentContext.isCompleteRefreshCurrentApp() && (logicBaseCache.checkTargetService("weaver-ebuilder-designer-service") || logicBaseCache.checkTargetService("weaver-ebuilder-form-runtime-service"))) {
            flushIndexByAppId(ebFlushComponentContext.getAppId(), ebFlushComponentContext.getTenantKey());
        }
        // fillIds returns the context to use from here on; the dataset and link ids come from that
        // returned object, not from the argument.
        EBFlushComponentContext finalContext = ebPublishServiceRemote.fillIds(ebFlushComponentContext);

        // Dataset ids and link ids are searched together as property values, so one query finds
        // components that point at either kind.
        List<String> propValues = new ArrayList<>();
        propValues.addAll(finalContext.getDatasetIds());
        propValues.addAll(finalContext.getLinkIds());
        // With no ids there is nothing to match, so master components are left alone as well.
        if (Util.isEmpty(propValues)) {
            return;
        }

        // Master components run before the property search because their configs are scanned
        // directly rather than found through property rows.
        flushMasterComponent(finalContext);

        List<String> compIds = new ArrayList<>();
        List<Long> pageDatasetIds = new ArrayList<>();
        // Values go to the DAO in chunks of 100; for example 250 ids become three queries of 100,
        // 100 and 50.
        List<List<String>> propValuesList = Util.subListByLength(propValues, 100);
        for (List<String> list : propValuesList) {
            if (list.size() == 0) {
                continue;
            }
            for (LayoutComponentPropEntity prop : layoutComponentDao.listCompIdsByPropValues(list, finalContext.getTenantKey())) {
                // A PAGE_DATASET property carries a page dataset id in its compId, so it is sent
                // to the page dataset update instead of the layout component update.
                if ("PAGE_DATASET".equals(prop.getPropKey())) {
                    pageDatasetIds.add(Util.getLongValue(prop.getCompId()));
                } else {
                    // A component matched by several values is kept once, so it is parsed and
                    // updated only once.
                    if (!compIds.contains(prop.getCompId())) {
                        compIds.add(prop.getCompId());
                    }
                }
            }
        }

        // Adds components whose custom link properties mention any link id to compIds in place.
        getFlushCompIdsByCusLinks(compIds, finalContext.getLinkIds(), finalContext.getTenantKey());

        if (compIds.size() > 0) {
            flushLayoutComponent(compIds, finalContext);
        }
        if (pageDatasetIds.size() > 0) {
            flushPageDataset(pageDatasetIds, finalContext);
        }
    }

    /**
     * Backfills property index rows for the app's components and page datasets, using only index
     * handlers with no matching entry in the execution log.
     */
    private void flushIndexByAppId(Long appId, String tenantKey) {
        List<Long> extendIds = new ArrayList<>();
        if (logicBaseCache.checkTargetService("weaver-ebuilder-designer-service")) { // 设计器服务
            extendIds.addAll(layoutComponentDao.listEbPageExtendedIds(appId, tenantKey));
        }
        if (logicBaseCache.checkTargetService("weaver-ebuilder-form-runtime-service")) {// 超轻服务
            extendIds.addAll(layoutComponentDao.listEbFormExtendedIds(appId, tenantKey));
        }

        // The extended ids depend on the service: page ids in the designer service, form ids in
        // the form-runtime service, both when both checks pass.
        int totalPageSize = extendIds.size();
        if (totalPageSize == 0) {
            return;
        }

        // 未执行过的 执行一下
        List<LayoutComponentIndexHandler> readyExecRunner = new ArrayList<>();
        // Execution log rows for the tenant; a handler counts as already run when its version
        // string occurs anywhere in a log's class path.
        List<CodeExecLogEntity> exeLogs = layoutComponentDao.listExeLogs(tenantKey);
        ObjectProvider<LayoutComponentIndexHandler> propRunners = EbuilderSpringUtils.getBeanProvider(LayoutComponentIndexHandler.class);
        // Every LayoutComponentIndexHandler bean is considered, but those whose
        // flushHistoricalData returns false are never run here.
        for (LayoutComponentIndexHandler runner : propRunners) {
            // 是否需要初始化历史数据
            if (!runner.flushHistoricalData()) {
                continue;
            }
            boolean exist = false;
            for (CodeExecLogEntity exeLog : exeLogs) {
                if (exeLog.getClassPath().contains(runner.version())) {
                    exist = true;
                    break;
                }
            }
            if(!exist){
                readyExecRunner.add(runner);
            }
        }

        // Returning here avoids loading components when every eligible handler has already run.
        if (readyExecRunner.size() == 0) {
            return;
        }

        // 控制台组件 dataset等
        List<List<Long>> extendIdLists = Util.subListByLength(extendIds, 40);
        for (List<Long> extendIdList : extendIdLists) {
            List<LayoutComponentEntity> comps = layoutComponentDao.listComponentByExtendId(extendIdList, noFlushCompTypes, tenantKey);
            // Null ids with an extended id list asks for page datasets by page rather than by
            // dataset id.
            List<PageDatasetEntity> pageDatasets = layoutComponentDao.listPageDataset(null, extendIdList, tenantKey);
            for (LayoutComponentIndexHandler propRunner : readyExecRunner) {
                if (Util.isNotEmpty(comps)) {
                    initProps(comps, tenantKey, propRunner);
                }
                if (Util.isNotEmpty(pageDatasets)) {
                    initProps(pageDatasets, tenantKey, propRunner);
                }
            }
        }
    }

    /**
     * Pages through all custom link properties of the tenant and adds to compIds each component
     * whose prop value contains any of the link ids as a substring.
     */
    private void getFlushCompIdsByCusLinks(List<String> compIds, List<String> linkIds, String tenantKey) {
        if (Util.isEmpty(linkIds)) {
            return;
        }
        // Custom link properties are read 1000 per page.
        int propsPageSize = 1000;
        Page<LayoutComponentPropEntity> cusLinksProps = new Page<>(1, propsPageSize, true);
        layoutComponentDao.listCustomLink(cusLinksProps, tenantKey);
        // Page count is the total divided by the page size, rounded up: 2500 rows gives 3 pages,
        // and a total of 0 gives 0, so the loop is skipped.
        int forEachCount = new BigDecimal(cusLinksProps.getTotal()).divide(new BigDecimal(propsPageSize), RoundingMode.UP).intValue();
        for (int i = 1; i <= forEachCount; i++) {
            // Page 1 was already fetched with a total count, so its records are reused; later
            // pages are fetched without counting again.
            if (i == 1) {
                for(LayoutComponentPropEntity prop  : cusLinksProps.getRecords()){
                    // A plain contains test means a prop value that embeds the link id inside a
                    // longer string also matches.
                    if(linkIds.stream().anyMatch(linkId-> prop.getPropValue().contains(linkId))){
                        if(!compIds.contains(prop.getCompId())){
                            compIds.add(prop.getCompId());
                        }
                    }
                }
            } else {
                cusLinksProps = new Page<>(i, propsPageSize, false);
                layoutComponentDao.listCustomLink(cusLinksProps, tenantKey);
                for(LayoutComponentPropEntity prop  : cusLinksProps.getRecords()){
                    if(linkIds.stream().anyMatch(linkId-> prop.getPropValue().contains(linkId))){
                        if(!compIds.contains(prop.getCompId())){
                            compIds.add(prop.getCompId());
                        }
                    }
                }
            }
        }
    }

    /**
     * Read-only counterpart of flushComponent: it applies the same config edits to loaded copies,
     * never saves them, and appends one AppFreshCheckDetail to the dto for each record that would
     * change.
     */
    public void checkFreshAppId(AppFreshRecord dto) {
        Long appId = dto.getAppId();
        String tenantKey = dto.getTenantKey();

        // The runtime service also takes part here, unlike in the index backfill, and any other
        // service returns at once.
        boolean isEbPage = logicBaseCache.checkTargetService("weaver-ebuilder-designer-service");
        boolean isEbForm = logicBaseCache.checkTargetService("weaver-ebuilder-form-runtime-service");
        boolean isEbRuntime = logicBaseCache.checkTargetService("weaver-ebuilder-runtime-service");

        if (!isEbPage && !isEbForm && !isEbRuntime) {
            return;
        }

        EBFlushComponentContext flushComponentContext = new EBFlushComponentContext(appId, tenantKey);
        flushComponentContext = ebPublishServiceRemote.fillIds(flushComponentContext);
        // Like flushComponent, this returns only when there are neither dataset ids nor link ids.
        if (flushComponentContext.getDatasetIds().size() == 0 && flushComponentContext.getLinkIds().size() == 0) {
            return;
        }
		List<Long> extendIds = new ArrayList<>();
        // In the runtime service both page and form extended ids are checked, whatever the other
        // two checks return.
        if (isEbRuntime) {
            extendIds.addAll(layoutComponentDao.listEbPageExtendedIds(appId, tenantKey));
            extendIds.addAll(layoutComponentDao.listEbFormExtendedIds(appId, tenantKey));
        } else {
            if (isEbPage) { // 设计器服务
                extendIds.addAll(layoutComponentDao.listEbPageExtendedIds(appId, tenantKey));
            }
            if (isEbForm) {// 超轻服务
                extendIds.addAll(layoutComponentDao.listEbFormExtendedIds(appId, tenantKey));
            }
        }

        int totalPageSize = extendIds.size();
        if (totalPageSize == 0) {
            return;
        }

        // Existing details on the dto are kept and new ones are appended to the same list, which
        // is set back on the dto at the end.
        List<AppFreshCheckDetail> freshCheckDetailList = Optional.ofNullable(dto.getFreshCheckDetailList()).orElse(new ArrayList<>());
        // 控制台组件 dataset等
        List<List<Long>> extendIdLists = Util.subListByLength(extendIds, 40);
        // Each batch of 40 extended ids is checked for layout components, page datasets and master
        // components, in that order, so details for one batch are grouped together.
        for (List<Long> extendIdList : extendIdLists) {
            checkLayoutComponent(extendIdList, flushComponentContext, freshCheckDetailList);
            checkPageDataset(extendIdList, flushComponentContext, freshCheckDetailList);
            checkMasterComp(extendIdList, flushComponentContext, freshCheckDetailList);
        }
        dto.setFreshCheckDetailList(freshCheckDetailList);
    }

    /**
     * Loads components as column maps, 100 ids per query, and writes back only those whose config
     * changed, as one batch update per chunk.
     */
    private void flushLayoutComponent(List<String> compIds, EBFlushComponentContext context) {
        String tenantKey = context.getTenantKey();
        List<List<String>> compIdsList = Util.subListByLength(compIds, pageSize);
        for (List<String> compIdList : compIdsList) {
            List<Map<String, Object>> updateData = new ArrayList<>();
            for (Map<String, Object> comp : layoutComponentDao.listLayoutComponent(compIdList, tenantKey)) {
                String compType = Util.null2String(comp.get("type"));
                Map<String, Object> config = null;
                // A config that fails to parse is logged and that component is skipped; the rest
                // of the chunk still goes on.
                try {
                    config = JSONUtil.parse(Util.null2String(comp.get("config")), Map.class);
                } catch (Exception e) {
                    log.error("com.zalmevel.ebuilder.coms.ei.util.PublishUtil.flushLayoutComponent config JSONUtil.parse error", e);
                    continue;
                }
                // addAppIdToConfig edits the parsed map in place, so the changed map is serialised
                // back into the row before it is saved.
                if (addAppIdToConfig(config, compType, context)) {
                    comp.put("config", JSONUtil.stringify(config));
                    updateData.add(comp);
                }
            }
            if (updateData.size() > 0) {
                layoutComponentDao.updateLayoutComponentConfig(updateData);
            }
        }
    }

    /**
     * Same batching as flushLayoutComponent, but edits each page dataset's datasource map and
     * saves the changed entities.
     */
    private void flushPageDataset(List<Long> pageDatasetIds, EBFlushComponentContext flushComponentContext) {
        String appIdStr = Util.null2String(flushComponentContext.getAppId());
        String tenantKey = flushComponentContext.getTenantKey();
        List<List<Long>> pageDatasetIdsList = Util.subListByLength(pageDatasetIds, pageSize);
        for (List<Long> pageDatasetIdList : pageDatasetIdsList) {
            List<PageDatasetEntity> updateData = new ArrayList<>();
            // Null extended ids here means the rows are selected by page dataset id.
            for (PageDatasetEntity pageDatasetEntity : layoutComponentDao.listPageDataset(pageDatasetIdList, null, tenantKey)) {
                Map<String, Object> datasetMap = pageDatasetEntity.getDatasourceMap();
                // An empty or missing datasource map is treated as unchanged, so addAppIdToDataset
                // never sees it.
                boolean change = Util.isNotEmpty(datasetMap) && ComsHandlerUtil.addAppIdToDataset(datasetMap, appIdStr, flushComponentContext.getDatasetIds());
                if (change) {
                    pageDatasetEntity.setDatasourceMap(datasetMap);
                    updateData.add(pageDatasetEntity);
                }
            }
            if (updateData.size() > 0) {
                layoutComponentDao.updatePageDatasetSource(updateData);
            }
        }
    }

    /**
     * Walks every master component the DAO returns for the tenant in pages of pageSize; the app id
     * is not part of the query.
     */
    private void flushMasterComponent(EBFlushComponentContext context) {
        String tenantKey = context.getTenantKey();
        // The first page asks for the total so the number of further pages can be worked out; a
        // total of 0 ends here.
        Page<MasterComponentEntity> pageMasters = new Page<>(1, pageSize, true);
        layoutComponentDao.listMasterComponent(pageMasters, tenantKey);
        if (pageMasters.getTotal() == 0L) {
            return;
        }
        flushMasterComponent(pageMasters.getRecords(), context);
        if (pageMasters.getTotal() > pageSize) {
            // Page count is rounded up: a total of 250 with pages of 100 gives 3, so pages 2 and 3
            // are fetched after the first.
            int count = new BigDecimal(pageMasters.getTotal()).divide(new BigDecimal(pageSize), RoundingMode.UP).intValue();
            for (int i = 2; i <= count; i++) {
                pageMasters = new Page<>(i, pageSize, false);
                layoutComponentDao.listMasterComponent(pageMasters, tenantKey);
                flushMasterComponent(pageMasters.getRecords(), context);
            }
        }
    }

    /**
     * Updates one page of master components: parses the PC and mobile configs into component
     * lists, edits each component, and saves the master when either side changed.
     */
    private void flushMasterComponent(List<MasterComponentEntity> masters, EBFlushComponentContext flushComponentContext) {
        List<MasterComponentEntity> updateData = new ArrayList<MasterComponentEntity>();
        for (MasterComponentEntity masterComponent : masters) {
            List<LayoutComponentEntity> pcComps, mobileComps;
            try {
                String configMobile = masterComponent.getConfigMobile();
                String configPC = masterComponent.getConfigPC();
                // An empty config becomes an empty list, so setAppIdToComps has nothing to change
                // on that side.
                pcComps = Util.isNotEmpty(configPC) ? JSONUtil.parseToList(configPC, LayoutComponentEntity.class) : new ArrayList<>(0);
                mobileComps = Util.isNotEmpty(configMobile) ? JSONUtil.parseToList(configMobile, LayoutComponentEntity.class) : new ArrayList<>(0);
            } catch (Exception e) {
                log.error("flushMasterComponent json error", e);
                // A master whose config fails to parse is logged and skipped without stopping the
                // page.
                continue;
            }
            boolean hasChange = false;
            if (setAppIdToComps(pcComps, flushComponentContext)) {
                hasChange = true;
            }
            if (setAppIdToComps(mobileComps, flushComponentContext)) {
                hasChange = true;
            }
            // Both configs are written back together even when only one side changed, which keeps
            // the two columns from the same parse.
            if (hasChange) {
                masterComponent.setConfigPC(JSONUtil.stringify(pcComps));
                masterComponent.setConfigMobile(JSONUtil.stringify(mobileComps));
                updateData.add(masterComponent);
            }
        }
        if (updateData.size() > 0) {
            layoutComponentDao.updateMasterComponent(updateData);
        }
    }

    @Deprecated
    public void resetFlushComponent() {
    }

    /**
     * Returns true if any component's config changed; the edited map is set back on a component
     * only when it changed.
     */
    private boolean setAppIdToComps(List<LayoutComponentEntity> list, EBFlushComponentContext flushComponentContext) {
        boolean hasChange = false;
        for (LayoutComponentEntity layoutComponent : list) {
            Map<String, Object> config = layoutComponent.getConfigMap();
            if (addAppIdToConfig(config, layoutComponent.getType(), flushComponentContext)) {
                hasChange = true;
                layoutComponent.setConfigMap(config);
            }
        }
        return hasChange;
    }

    /**
     * Runs every edit step on one component config in place and returns true when any of them
     * changed it; the same routine serves both the update and the check paths.
     */
    private boolean addAppIdToConfig(Map<String, Object> configMap, String compType, EBFlushComponentContext flushComponentContext) {
        boolean hasChange = false;
        String appIdStr = Util.null2String(flushComponentContext.getAppId());
        // The type-specific handler goes first, and its result starts hasChange; each later step
        // can only set it to true.
        AbstractComponentHandler componentHandler = ComsHandlerUtil.getHandler(compType);
        hasChange = componentHandler.flushConfig(configMap, flushComponentContext);
        // A deep scan finds every dataset key at any depth; only values that are maps are edited,
        // others are ignored.
        JsonPath jsonPath = JsonPath.compile("$..dataset");
        List<Object> datasetList = jsonPath.read(configMap);
        for (Object dataset : datasetList) {
            if (dataset instanceof Map && ComsHandlerUtil.addAppIdToDataset((Map<String, Object>) dataset, appIdStr, flushComponentContext.getDatasetIds())) {
                hasChange = true;
            }
        }
        // Every eventGroup found at any depth is read as a list of lists of maps and passed on
        // with the link ids.
        jsonPath = JsonPath.compile("$..eventGroup");
        List<List<List<Map<String, Object>>>> eventGroups = jsonPath.read(configMap);
        for (List<List<Map<String, Object>>> eventGroup : eventGroups) {
            if (ComsHandlerUtil.addAppIdToEventGroup(eventGroup, appIdStr, flushComponentContext.getLinkIds())) {
                hasChange = true;
            }
        }
        // Search conditions are looked for only at the top level of the config, and only when the
        // value is a map.
        if (configMap.get("searchConditions") instanceof Map && ComsHandlerUtil.addAppIdToSearchConditions((Map<String, Object>) configMap.get("searchConditions"), appIdStr, flushComponentContext.getDatasetIds())) {
            hasChange = true;
        }
        return hasChange;
    }

    /**
     * Reports each layout component whose config would still change; the edited map is thrown
     * away, so nothing is saved.
     */
    private void checkLayoutComponent(List<Long> extendIdList, EBFlushComponentContext flushComponentContext, List<AppFreshCheckDetail> freshCheckDetailList) {
        String tenantKey = flushComponentContext.getTenantKey();
        List<LayoutComponentEntity> comps = layoutComponentDao.listComponentByExtendId(extendIdList, noFlushCompTypes, tenantKey);
        for (LayoutComponentEntity layoutComponent : comps) {
            // A true result means the stored config still lacks the app's data, so the component
            // is listed by table, id and column.
            if (addAppIdToConfig(layoutComponent.getConfigMap(), layoutComponent.getType(), flushComponentContext)) {
                AppFreshCheckDetail appFreshCheckDetail = new AppFreshCheckDetail();
                appFreshCheckDetail.setFailedTableName("ebdd_layout_component");
                appFreshCheckDetail.setFailedId(layoutComponent.getId());
                appFreshCheckDetail.setFailedColumnName("config");
                appFreshCheckDetail.setFailedValue(FreshMsg.entityNotExit.getDesc());
                freshCheckDetailList.add(appFreshCheckDetail);
            }
        }
    }

    /**
     * Reports page datasets whose datasource would still change, adding the raw datasource text to
     * the message.
     */
    private void checkPageDataset(List<Long> extendIdList, EBFlushComponentContext flushComponentContext, List<AppFreshCheckDetail> freshCheckDetailList) {
        String appIdStr = Util.null2String(flushComponentContext.getAppId());
        String tenantKey = flushComponentContext.getTenantKey();
        List<PageDatasetEntity> list = layoutComponentDao.listPageDataset(null, extendIdList, tenantKey);
        for (PageDatasetEntity pageDataset : list) {
            Map<String, Object> datasetMap = pageDataset.getDatasourceMap();
            // The datasource map is edited in memory only; no update call follows.
            if (Util.isNotEmpty(datasetMap) && ComsHandlerUtil.addAppIdToDataset(datasetMap, appIdStr, flushComponentContext.getDatasetIds())) {
                AppFreshCheckDetail appFreshCheckDetail = new AppFreshCheckDetail();
                appFreshCheckDetail.setFailedTableName("ebdd_page_dataset");
                appFreshCheckDetail.setFailedId(Util.null2String(pageDataset.getId()));
                appFreshCheckDetail.setFailedColumnName("datasource");
                appFreshCheckDetail.setFailedValue(FreshMsg.entityNotExit.getDesc()+pageDataset.getDatasource());
                freshCheckDetailList.add(appFreshCheckDetail);
            }
        }
    }

    /**
     * Reports master components whose PC or mobile config would still change, naming both columns
     * in one detail.
     */
    private void checkMasterComp(List<Long> extendIdList, EBFlushComponentContext flushComponentContext, List<AppFreshCheckDetail> freshCheckDetailList) {
        String tenantKey = flushComponentContext.getTenantKey();
        List<MasterComponentEntity> list = layoutComponentDao.listMasterComponentByExtendId(extendIdList, tenantKey);
        for (MasterComponentEntity masterComponent : list) {
            String configMobile = masterComponent.getConfigMobile();
            String configPC = masterComponent.getConfigPC();
            // Unlike the update path, a parse error here is not caught, so it leaves
            // checkFreshAppId with the exception. The empty lists are immutable, which is enough
            // because setAppIdToComps only iterates them.
            List<LayoutComponentEntity> pcComps = Util.isNotEmpty(configPC) ? JSONUtil.parseToList(configPC, LayoutComponentEntity.class) : Collections.emptyList();
            List<LayoutComponentEntity> mobileComps = Util.isNotEmpty(configMobile) ? JSONUtil.parseToList(configMobile, LayoutComponentEntity.class) : Collections.emptyList();
            boolean hasChange = false;
            if (setAppIdToComps(pcComps, flushComponentContext)) {
                hasChange = true;
            }
            if (setAppIdToComps(mobileComps, flushComponentContext)) {
                hasChange = true;
            }
            // One detail per master, even when both the PC and mobile sides changed.
            if (hasChange) {
                AppFreshCheckDetail appFreshCheckDetail = new AppFreshCheckDetail();
                appFreshCheckDetail.setFailedTableName("ebdd_master_component");
                appFreshCheckDetail.setFailedId(Util.null2String(masterComponent.getId()));
                appFreshCheckDetail.setFailedColumnName("config_pc,config_mobile");
                appFreshCheckDetail.setFailedValue(FreshMsg.entityNotExit.getDesc());
                freshCheckDetailList.add(appFreshCheckDetail);
            }
        }
    }

    /**
     * Asks one index handler for the property rows of the given entities and inserts only those
     * not yet stored for those ids.
     */
    private <T> void initProps(List<T> list, String tenantKey, LayoutComponentIndexHandler propRunner) {
        if (Util.isEmpty(list)) {
            return;
        }
        List<LayoutComponentPropEntity> addList = new ArrayList<>();
        // Ids are read through BaseEntity first, then LayoutComponentEntity; any other type gives
        // an empty id.
        List<String> compIds = list.stream().map(t -> {
            if (t instanceof BaseEntity) {
                return Util.null2String(((BaseEntity) t).getId());
            } else if (t instanceof LayoutComponentEntity) {
                return ((LayoutComponentEntity) t).getId();
            } else {
                return "";
            }
        }).collect(Collectors.toList());
        // 旧数据
        List<LayoutComponentPropEntity> oriProps = layoutComponentDao.listByCompIds(compIds, tenantKey);
        // 旧数据分组
        Map<String, Long> groupMap = oriProps.stream().collect(Collectors.toMap(entity -> entity.getCompId() + entity.getPropKey() + entity.getPropValue(), BaseEntity::getId, (e1, e2) -> e1));

        // Existing rows are keyed by compId, propKey and propValue joined with no separator, for
        // example 12, DS and 34 give 12DS34; duplicate keys keep the first id, and only props
        // whose key is absent are added.
        List<LayoutComponentPropEntity> propList = propRunner.getProps(list, -1L, tenantKey, null);
        if (Util.isEmpty(propList)) {
            return;
        }
        for (LayoutComponentPropEntity prop : propList) {
            String joinKey = prop.getCompId() + prop.getPropKey() + prop.getPropValue();
            if (!groupMap.containsKey(joinKey)) {
                addList.add(prop);
            }
        }
        // New rows for the whole list go in one batch insert; when all props already exist,
        // nothing is written.
        if (addList.size() > 0) {
            layoutComponentDao.batchInsert(addList);
        }
    }
}
