/*
 * Gathers, for one ebuilder object id, everything shown about its form: the form id, its page and
 * form layouts, its list views, and its advanced views (calendar, kanban, resource occupancy, mind
 * map and gantt), plus a count of data associations. getViewlist queries each source in turn and
 * copies the entities into multilingual DTOs or plain maps. Where a label id qualifies, it
 * replaces the single-language name or describe with a multilingual map. It collects the advanced
 * view ids so that phsicalDealAdvancedViewDescribe can attach all their describes with one batch
 * lookup at the end. handleConditionData rewrites each list's filter JSON so that condition texts
 * show localized field names.
 */
package com.zalmevel.ebuilder.form.view.viewlist.cmd.physicaltable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.form.base.entity.viewdescribe.ViewDescribeDto;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetailMul;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutForView;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutForViewMul;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewListMultilingual;
import com.zalmevel.ebuilder.form.base.request.list.ListMultilingual;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.advancedview.occupy.ResourceUsage;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.mindmap.Mindmap;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.relateview.RelateViewReferencesPOBaseService;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.calendar.dao.EbCommonCalendarResourceDao;
import com.zalmevel.ebuilder.form.view.gantt.service.EbCommonIViewService;
import com.zalmevel.ebuilder.form.view.gantt.service.impl.EbCommonEbuilderViewManager;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanDao;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.mindmap.service.EbCommonMindMapCfgService;
import com.zalmevel.ebuilder.form.view.occupy.service.EbCommonOccupyService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * 物理表获取表单及其视图详细信息
 *
 */
@Component
@Service(value = "ebuilderform_EbCommonPhysicalTableGetViewListCmd")
public class EbCommonPhysicalTableGetViewListCmd implements MultilangSetService {

    @Autowired
    private EbCommonEbdfKanbanDao ebCommonkanbanDao;
    @Autowired
    private EbCommonCalendarResourceDao ebCommoncalendarResourceDao;
    @Autowired
    private DataAssociationDao dataAssociationDao;
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    /**
     * The qualifier selects the named implementation bean, so the occupancy service is bound by
     * bean name rather than by type alone.
     */
    @Qualifier(value = "ebuilderform_EbCommonOccupyServiceImpl")
    @Autowired
    private EbCommonOccupyService ebCommonoccupyService;
    @Qualifier(value = "ebuilderform_EbCommonMindMapCfgServiceImpl")
    @Autowired
    private EbCommonMindMapCfgService ebCommonmindMapCfgService;
    @Autowired
    private MultipleLayoutService multipleLayoutService;
    @Autowired
    private FormService formService;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private EbCommonEbuilderViewManager ebCommonebuilderViewManager;
    @Autowired
    private ViewDescribeService viewDescribeService;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;
    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private ViewDesignerBaseService viewDesignerBaseService;

    @Autowired
    private RelateViewReferencesPOBaseService relateViewReferencesPOBaseService;

    private static Logger logger = LoggerFactory.getLogger(EbCommonPhysicalTableGetViewListCmd.class);

    /**
     * Delegates with TPSearchDto.thirdPartyConfig as the search config, so callers without their
     * own config get the same result as passing that constant explicitly.
     */
    public Map<String, Object> getViewlist(SimpleEmployee user, Long id) {
        return getViewlist(user, id, TPSearchDto.thirdPartyConfig);
    }

    /**
     * Returns a map with the keys formId, isVirtualForm (always false here), formView, tableView,
     * relationCount and advancedView. The user must be non-null because its tenant key is read at
     * once, and the form lookup must find a form because its id is read without a check.
     */
    public Map<String, Object> getViewlist(SimpleEmployee user, Long id,
                                           TPSearchDto tpSearchDto) {
        Map<String, Object> res = new HashMap<>();
        Long objId = id;
        String tenantKey = user.getTenantKey();
        // Ids of every calendar, kanban, occupancy, mind map and gantt view are added here, so
        // their describes can be fetched together after all five lists are built.
        List<Long> viewIds = new ArrayList<>();
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setId(user.getEmployeeId());
        final Form form = this.formService.queryFormByModuleAndTargetId(ModuleSource.ebuilder, objId, user.getTenantKey());

        final Long formId = form.getId();
        res.put("formId", Util.null2String(formId));
        // The layout holder carries only objId; copyProperties moves the matching properties into
        // the multilingual wrapper, whose detail list is filled below.
        final LayoutForView layoutForView = new LayoutForView();
        layoutForView.setObjId(objId);
        LayoutForViewMul layoutForViewMul = new LayoutForViewMul();
        BeanUtils.copyProperties(layoutForView, layoutForViewMul);
        List<LayoutDetail> detailList = this.multipleLayoutService.getLayoutsByObjId(objId, user, tpSearchDto);
        List<LayoutDetailMul> detailListMul = new ArrayList<>();
        detailList.forEach(detail -> {
            LayoutDetailMul layoutDetailMul = new LayoutDetailMul();
            BeanUtils.copyProperties(detail, layoutDetailMul);
            // Layouts with a null type keep the plain name and describe copied from the entity.
            // Page layouts read their multilingual values under the ebdf_page_layout keys, and
            // every other type reads them under the form_layout_version keys. An empty result
            // leaves the copied value in place.
            if (detail.getLayoutType() != null) {
                if (detail.getLayoutType().equals(LayoutTypeEnum.pageLayout)) {
                    Map<String, Object> layoutNameMap = this.mutilangSetUtil.getMultilingualNameMap(detail.getName(), detail.getId(), "ebdf_page_layout.layout_name", user.getEmployeeId(), user.getTenantKey());
                    if (Util.isNotEmpty(layoutNameMap)) {
                        layoutDetailMul.setName(layoutNameMap);
                    }
                    Map<String, Object> layoutDescribeMap = this.mutilangSetUtil.getMultilingualNameMap(detail.getDescribe(), detail.getId(), "ebdf_page_layout.layout_describe", user.getEmployeeId(), user.getTenantKey());
                    if (Util.isNotEmpty(layoutDescribeMap)) {
                        layoutDetailMul.setDescribe(layoutDescribeMap);
                    }
                } else {
                    Map<String, Object> layoutNameMap = this.mutilangSetUtil.getMultilingualNameMap(detail.getName(), detail.getId(), "form_layout_version.name", user.getEmployeeId(), user.getTenantKey());
                    if (Util.isNotEmpty(layoutNameMap)) {
                        layoutDetailMul.setName(layoutNameMap);
                    }
                    Map<String, Object> layoutDescribeMap = this.mutilangSetUtil.getMultilingualNameMap(detail.getDescribe(), detail.getId(), "form_layout_version.describe", user.getEmployeeId(), user.getTenantKey());
                    if (Util.isNotEmpty(layoutDescribeMap)) {
                        layoutDetailMul.setDescribe(layoutDescribeMap);
                    }
                }
            }

            detailListMul.add(layoutDetailMul);
        });
        layoutForViewMul.setDetailList(detailListMul);
        res.put("isVirtualForm", false);
        Map<String, Object> formViewMap = new HashMap<>();
        // viewCount counts every layout returned, whatever its type.
        formViewMap.put("viewCount", detailList != null ? detailList.size() : 0);
        formViewMap.put("detail", layoutForViewMul);
        res.put("formView", formViewMap);

        // A third-party flag of 1 passes null as the second argument and any other value passes 0;
        // for example, flag "1" gives null and flag "0" gives 0.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = this.listBaseService.getListList(objId, Util.getIntValue(tpSearchDto.getThirdPartyFlag()) == 1 ? null : 0, user);
        List<ListMultilingual> listMultilinguals = new ArrayList<>();

        // Lists with condition data get conditionId set to their own id and a condition text from
        // SqlUtil. This runs before the copy below, so the multilingual copies carry both values;
        // lists without condition data keep them as loaded.
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            if (!Util.isEmpty(list.getConditionData())) {
                list.setConditionId(list.getId());
                list.setConditionText(SqlUtil.getNewSqlText(list.getConditionData(), ""));
            }
        }
        // Fields are loaded once for the object, and the same list instance is set on every list
        // view in the loop below.
        List<Field> ebuilderFields = this.ebCommonlistPublicDao.getEbuilderFields(objId, user);

        // Names and describes for all lists are resolved in one batch each, keyed by label id, and
        // then read per list inside the loop.
        Map<Long, String> i18nListName = mutilangSetHelper.getI18nListName(lists, user);
        Map<Long, String> i18nListDesc = mutilangSetHelper.getI18nListDesc(lists, user);

        // Only NList and ebBrowserList views get a designer page id. One query fetches the
        // designer rows for all of them, and the merge function keeps the first page seen per
        // view. For example, rows (view 7, page 100) then (view 7, page 200) give 7 → 100.
        List<Long> nListIds = lists.stream().filter(listItem -> listItem.getViewType() != null && (listItem.getViewType() == EBListType.NList || Util.equals(EBListType.ebBrowserList, listItem.getViewType()))).map(com.zalmevel.ebuilder.form.common.entity.list.List::getId).collect(Collectors.toList());
        Map<Long, Long> nListPageId = new HashMap<>();
        if (!CollectionUtils.isEmpty(nListIds)) {
            QueryWrapper<ViewDesignerPO> queryWrapper = new QueryWrapper();
            BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
            queryWrapper.lambda().in(ViewDesignerPO::getViewId, nListIds);
            List<ViewDesignerPO> designerPOList = this.viewDesignerBaseService.list(queryWrapper);
            nListPageId = designerPOList.stream().collect(Collectors.toMap(ViewDesignerPO::getViewId, ViewDesignerPO::getPageId, (oldValue, newValue) -> oldValue));
        }
        // References are grouped by listId, so a browser list is marked as referenced when it has
        // at least one reference row.
        List<Long> ebrowserListIds = lists.stream().filter(listItem -> listItem.getViewType() != null && Util.equals(EBListType.ebBrowserList, listItem.getViewType())).map(com.zalmevel.ebuilder.form.common.entity.list.List::getId).collect(Collectors.toList());
        // ebrowser是否被引用
        Map<Long, List<RelateViewReferencesPO>> relateViewReferencesMap = new HashMap<>();
        if (Util.isNotEmpty(ebrowserListIds)) {
            List<RelateViewReferencesPO> relateViewReferencesByListIds = this.relateViewReferencesPOBaseService.getRelateViewReferencesByListIds(ebrowserListIds, user);
            relateViewReferencesMap = relateViewReferencesByListIds.stream().collect(Collectors.groupingBy(RelateViewReferencesPO::getListId));
        }

        // setEbuilderFields must run before copyProperties so that the multilingual copy carries
        // the fields. Name and describe are swapped only when the label id passes
        // hasBeenInternationalized; otherwise the copied plain values stay.
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            list.setEbuilderFields(ebuilderFields);
            ListMultilingual listMultilingual = new ListMultilingual();
            BeanUtils.copyProperties(list, listMultilingual);

            Long nameLabelId = list.getNameLabelId();
            if (this.hasBeenInternationalized(nameLabelId)) {
                listMultilingual.setName(this.packingMultilangsetMap(i18nListName.get(nameLabelId), nameLabelId));
            }
            // Passes the list's raw condition string; on success, handleConditionData overwrites
            // the conditionData already copied into listMultilingual.
            this.handleConditionData(listMultilingual, list.getConditionData(), user);
            Long describeLabelId = list.getViewDescribeLabelId();
            if (this.hasBeenInternationalized(describeLabelId)) {
                listMultilingual.setDescribe(this.packingMultilangsetMap(i18nListDesc.get(describeLabelId), describeLabelId));
            }
            if (list.getViewType() != null && (list.getViewType() == EBListType.NList || Util.equals(EBListType.ebBrowserList, list.getViewType()))) {
                // Gets null when the view has no designer row.
                listMultilingual.setPageId(nListPageId.get(list.getId()));
            }
            if (list.getViewType() != null && Util.equals(EBListType.ebBrowserList, list.getViewType()) && Util.isNotEmpty(relateViewReferencesMap.get(list.getId()))) {
                listMultilingual.setReferenceEbuilderBrowser(true);
            }
            listMultilinguals.add(listMultilingual);
        }

        Map<String, Object> tableViewMap = new HashMap<>();
        tableViewMap.put("viewCount", lists != null ? lists.size() : 0);
        tableViewMap.put("detail", listMultilinguals);
        res.put("tableView", tableViewMap);
        Map<String, Object> advancedMap = new HashMap<>();

        Map<String, Object> calendarMap = new HashMap<>();
        // Each calendar view is copied, its name localized by its advancedViewNameId, and its id
        // recorded for the describe lookup; the kanban and gantt loops below follow the same
        // steps.
        List<ViewList> calendarList = this.ebCommoncalendarResourceDao.getViewList(tenantKey, objId, 0);
        List<ViewListMultilingual> calendarMultilingualLists = new ArrayList<>();
        Map<Long, String> i18nCalendarName = mutilangSetHelper.getI18nAdvancedViewName(calendarList, user);
        for (ViewList viewList : calendarList) {
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(viewList, viewListMultilingual);
            this.handleInternationalized(viewList, i18nCalendarName, viewListMultilingual);
            calendarMultilingualLists.add(viewListMultilingual);
            viewIds.add(viewList.getId());
        }
        calendarMap.put("detail", calendarMultilingualLists);
        advancedMap.put("calendar", calendarMap);

        List<ViewList> kanbans = this.ebCommonkanbanDao.getList(tenantKey, objId, 0);
        List<ViewListMultilingual> kanbanMulList = new ArrayList<>();

        Map<String, Object> kanbanMap = new HashMap<>();
        ArrayList<Object> kanbanList = new ArrayList<>();
        Map<Long, String> i18nKanbanName = mutilangSetHelper.getI18nAdvancedViewName(kanbans, user);
        for (ViewList kanban : kanbans) {
            kanbanList.add(kanban);
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(kanban, viewListMultilingual);
            this.handleInternationalized(kanban, i18nKanbanName, viewListMultilingual);
            kanbanMulList.add(viewListMultilingual);
            viewIds.add(kanban.getId());
        }
        kanbanMap.put("detail", kanbanMulList);
        advancedMap.put("kanban", kanbanMap);
        // The advanced viewCount uses this separate count query for kanbans rather than the size
        // of the kanban list loaded above.
        int boardCount = this.ebCommonkanbanDao.getCount(objId, tenantKey, 0);

        // Occupancy views are emitted as plain maps with ids as strings, for example 15 becomes
        // "15"; the describe step parses them back with Long.valueOf. String concatenation turns a
        // null pageId into the text "null".
        List<ResourceUsage> resourceUsages = this.ebCommonoccupyService.getListByObjId(objId, user);
        Map<String, Object> resourceUsageMap = new HashMap<>();
        ArrayList<Object> resourceUsageList = new ArrayList<>();
        Map<Long, String> i18nResourceName = mutilangSetHelper.getI18nResourceUsagesName(resourceUsages, user);
        for (ResourceUsage resourceUsage : resourceUsages) {
            Map<String, Object> resourceUsageObj = new HashMap<>();
            resourceUsageObj.put("id", resourceUsage.getId() + "");
            resourceUsageObj.put("objId", objId + "");
            resourceUsageObj.put("name", resourceUsage.getName());
            resourceUsageObj.put("pageId", resourceUsage.getPageId() + "");
            Long nameLabelId = resourceUsage.getNameLabelId();
            if (this.hasBeenInternationalized(nameLabelId)) {
                resourceUsageObj.put("name", this.packingMultilangsetMap(i18nResourceName.get(nameLabelId), nameLabelId));
            }
            resourceUsageList.add(resourceUsageObj);
            viewIds.add(resourceUsage.getId());
        }
        resourceUsageMap.put("detail", resourceUsageList);
        advancedMap.put("occupy", resourceUsageMap);

        // 思维导图
        List<Mindmap> mindMaps = this.ebCommonmindMapCfgService.getMindMapList(user, objId);
        Map<String, Object> mindMapMap = new HashMap<>();
        ArrayList<Object> mindMapList = new ArrayList<>();
        Map<Long, String> i18nMindmapName = mutilangSetHelper.getI18nMindMapName(mindMaps, user);
        for (Mindmap mindMap : mindMaps) {
            Map<String, Object> boardObj = new HashMap<>();
            boardObj.put("id", mindMap.getId() + "");
            boardObj.put("objId", objId + "");
            boardObj.put("name", mindMap.getName());
            boardObj.put("pageId", Util.null2String(mindMap.getPageId()));
            Long nameLabelId = mindMap.getMindmapNameLabelId();
            if (this.hasBeenInternationalized(nameLabelId)) {
                boardObj.put("name", this.packingMultilangsetMap(i18nMindmapName.get(nameLabelId), nameLabelId));
            }
            mindMapList.add(boardObj);
            viewIds.add(mindMap.getId());
        }
        mindMapMap.put("detail", mindMapList);
        advancedMap.put("mindMap", mindMapMap);

        //项目进度图
        EbCommonIViewService viewService = this.ebCommonebuilderViewManager.getViewService(("ganttView"));
        List<ViewList> gantts = viewService.getViewList(tenantKey, objId);
        List<ViewListMultilingual> ganttMulList = new ArrayList<>();
        Map<Long, String> i18nGanttName = mutilangSetHelper.getI18nAdvancedViewName(gantts, user);
        for (ViewList gantt : gantts) {
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(gantt, viewListMultilingual);
            this.handleInternationalized(gantt, i18nGanttName, viewListMultilingual);
            ganttMulList.add(viewListMultilingual);
            // The copied DTO's id equals the gantt id, so it serves the describe lookup the same
            // way.
            viewIds.add(viewListMultilingual.getId());
        }
        advancedMap.put("gantt", MapUtil.constructMap(new Object[]{"detail", ganttMulList}));

        // Must run after all five advanced lists and viewIds are filled. It changes those lists in
        // place, and since they are already inside advancedMap, the describes appear in the
        // result.
        this.phsicalDealAdvancedViewDescribe(viewIds, user, calendarMultilingualLists,
				kanbanMulList, resourceUsageList, mindMapList, ganttMulList);

        // advanced viewCount is the sum of the five counts; for example, 2 calendars, 1 occupancy,
        // 3 kanbans, 0 mind maps and 1 gantt give 7.
        int calendarCount = calendarList != null ? calendarList.size() : 0;
        int resourceUsageCount = resourceUsageList != null ? resourceUsageList.size() : 0;
        int mindMapCount = CollectionUtils.isEmpty(mindMaps) ? 0 : mindMaps.size();
        int ganttCount = Util.isEmpty(gantts) ? 0 : gantts.size();
        int relationCount = 0;
        // The association count always uses TPSearchDto.thirdPartyConfig, not the tpSearchDto
        // argument. It is stored as a string at the top level and as an int inside advancedView.
        List<DataAssociation> dataAssociationList = this.dataAssociationDao.getAllListByObjId(objId, tenantKey, TPSearchDto.thirdPartyConfig);
        relationCount = dataAssociationList != null ? dataAssociationList.size() : 0;
        res.put("relationCount", relationCount + "");
        advancedMap.put("viewCount", calendarCount + resourceUsageCount + boardCount + mindMapCount + ganttCount);
        advancedMap.put("relationCount", relationCount);
        res.put("advancedView", advancedMap);

        return res;
    }

	/**
	 * Fetches describes for all advanced view ids in one call and maps viewId to describe. It sets
	 * a describe only where one exists, handling calendars, kanbans, gantts, occupancy and mind
	 * maps in that order. Collectors.toMap throws on a duplicate viewId or a null describe; the
	 * catch below then leaves every list not yet reached without describes.
	 */
	private void phsicalDealAdvancedViewDescribe(List<Long> viewIds,
												 SimpleEmployee user,
												 List<ViewListMultilingual> calendarMultilingualLists,
												 List<ViewListMultilingual> kanbanMulList,
												 ArrayList<Object> resourceUsageList,
												 ArrayList<Object> mindMapList,
												 List<ViewListMultilingual> ganttMulList) {
		try {
			if (!CollectionUtils.isEmpty(viewIds)) {
				List<ViewDescribeDto> viewDescribeDtos = this.viewDescribeService.getViewDescribeList(viewIds, user);
				if (!CollectionUtils.isEmpty(viewDescribeDtos)) {
					Map<Long, Object> describeMap = viewDescribeDtos.stream().collect(Collectors.toMap(ViewDescribeDto::getViewId, ViewDescribeDto::getDescribe));

					if (!CollectionUtils.isEmpty(calendarMultilingualLists)) {
						calendarMultilingualLists.stream().forEach(e -> {
							if (describeMap.get(e.getId()) != null) {
								e.setDescribe(describeMap.get(e.getId()));
							}
						});
					}
					if (!CollectionUtils.isEmpty(kanbanMulList)) {
						kanbanMulList.stream().forEach(e -> {
							if (describeMap.get(e.getId()) != null) {
								e.setDescribe(describeMap.get(e.getId()));
							}
						});
					}
					if (!CollectionUtils.isEmpty(ganttMulList)) {
						ganttMulList.stream().forEach(e -> {
							if (describeMap.get(e.getId()) != null) {
								e.setDescribe(describeMap.get(e.getId()));
							}
						});
					}

					if (!CollectionUtils.isEmpty(resourceUsageList)) {
						resourceUsageList.stream().forEach(e -> {
							// Map entries store the id as a string, so it is parsed back to a Long
							// for the lookup; for example, "15" becomes 15L.
							if (describeMap.get(Long.valueOf(((Map) e).get("id").toString())) != null) {
								((Map) e).put("describe", describeMap.get(Long.valueOf(((Map) e).get("id").toString())));
							}
						});
					}
					if (!CollectionUtils.isEmpty(mindMapList)) {
						mindMapList.stream().forEach(e -> {
							if (describeMap.get(Long.valueOf(((Map) e).get("id").toString())) != null) {
								((Map) e).put("describe", describeMap.get(Long.valueOf(((Map) e).get("id").toString())));
							}
						});
					}
				}
			}
		} catch (Exception e) {
			// Only the message is logged, without the stack trace, and the partly filled lists are
			// still returned by the caller.
			logger.error("[phsicalDealAdvancedViewDescribe][error]:" + e.getMessage());
		}
	}

	/**
	 * Uses advancedViewNameId as the label id. The name is replaced only when that id passes
	 * hasBeenInternationalized; otherwise the copied plain name stays.
	 */
	private void handleInternationalized(ViewList viewList, Map<Long, String> i18nViewName, ViewListMultilingual viewListMultilingual) {
        Long resourcenameLabelId = viewList.getAdvancedViewNameId();
        if (this.hasBeenInternationalized(resourcenameLabelId)) {
            viewListMultilingual.setName(this.packingMultilangsetMap(i18nViewName.get(resourcenameLabelId), resourcenameLabelId));
        }
    }

    /**
     * Parses the condition JSON and collects the fieldId of every entry in the "datas" array that
     * has a formInfo object. It fetches their labels in one batch and then sets each such entry's
     * text: system fields take their system i18n name, other fields take the fetched label when
     * there is one, and all other entries keep their text.
     */
    private void handleConditionData(ListMultilingual listMultilingual, String conditionData, SimpleEmployee user) {
        try {
            Map<String, Object> conditonMap = JSONObject.parseObject(conditionData);
            if (Util.isNotEmpty(conditonMap) && conditonMap.containsKey("datas")) {
                // Serializing and reparsing yields a JSONArray whatever concrete type the parsed
                // "datas" value has.
                JSONArray jsonArray = JSONObject.parseArray(JSONObject.toJSONString(conditonMap.get("datas")));

                // 筛选支持国际化的字段
                List<Long> fieldIds = new ArrayList<>();
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.containsKey("formInfo")) {
                        JSONObject formInfo = jsonObject.getJSONObject("formInfo");
                        fieldIds.add(formInfo.getLong("fieldId"));
                    }
                }
                if (Util.isNotEmpty(fieldIds)) {
                    Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);

                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject.containsKey("formInfo")) {
                            JSONObject formInfo = jsonObject.getJSONObject("formInfo");
                            // The id is read as a string because the label map is keyed by
                            // strings; for example, a numeric 123 is looked up as "123".
                            String fieldId = formInfo.getString("fieldId");
                            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
                            if (isSystemField) {
                                String value = SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey());
                                jsonObject.put("text", value);
                            } else if (fieldIdToLabelValue.containsKey(fieldId)) {
                                jsonObject.put("text", fieldIdToLabelValue.get(fieldId));
                            }
                        }
                    }
                }

                conditonMap.put("datas", jsonArray);
            }
            // The map is serialized back even when there is no "datas" key. If any step throws,
            // listMultilingual keeps the condition data copied from the list.
            conditionData = JSONObject.toJSONString(conditonMap);
            listMultilingual.setConditionData(conditionData);
        } catch (ClassCastException e) {
            logger.error(" conditionData cast Map exception:", e);
        } catch (Exception e) {
            logger.error(" handleConditionData exception: ", e);
        }
    }
}
