/*
 * Gathers, counts, creates, renames and configures the views attached to one module (obj): form
 * layouts, table lists, editable and browser lists, and calendar, kanban, occupy, mind map and
 * gantt views. Many public methods read a view type string and dispatch to the matching injected
 * service or DAO. View types without a branch fall through as no-ops and return an empty or
 * unchanged result. getViewlist assembles the nested overview map, replacing raw names and
 * descriptions with multilingual maps through the multilingual helpers. createView registers
 * designer-backed views with the view designer service first and then saves the type's own
 * settings under the returned view id, while the filter, filter-set and order save methods persist
 * and then read back through their matching getters.
 */
package com.zalmevel.ebuilder.form.view.viewlist.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.viewdescribe.ViewDescribeDto;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetailMul;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutForView;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutForViewMul;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewListMultilingual;
import com.zalmevel.ebuilder.form.base.request.list.ListMultilingual;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewFilterRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewFilterSetRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewNameRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewOrderRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewFilter;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewFilterSet;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;
import com.zalmevel.ebuilder.form.common.entity.advancedview.calendarresource.CalendarFilter;
import com.zalmevel.ebuilder.form.common.entity.advancedview.occupy.ResourceUsage;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.entity.list.enums.EditableListMultiNlistTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.mindmap.Mindmap;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.relateview.RelateViewReferencesPOBaseService;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppService;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.entity.dto.EbCommonViewPageDto;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.calendar.dao.EbCommonCalendarResourceDao;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterBsRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterSetBsRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarFilterSetRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarResourceBsRequest;
import com.zalmevel.ebuilder.form.view.calendar.request.EbCommonCalendarResourceRequest;
import com.zalmevel.ebuilder.form.view.calendar.service.EbCommonCalendarResourceService;
import com.zalmevel.ebuilder.form.view.calendar.service.impl.viewlist.EbCommonCalendarResourceViewButtonServiceImpl;
import com.zalmevel.ebuilder.form.view.eblist.service.EbCommonNListService;
import com.zalmevel.ebuilder.form.view.gantt.service.EbCommonIViewService;
import com.zalmevel.ebuilder.form.view.gantt.service.impl.EbCommonEbuilderViewManager;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanDao;
import com.zalmevel.ebuilder.form.view.kanban.service.EbCommonKanbanService;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonCreateEBListRequest;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterSetRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListGroupBsRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterSetService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListGroupService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListOrderService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListPermissionService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.service.impl.viewlist.EbCommonTableViewButtonServiceImpl;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.mindmap.service.EbCommonMindMapCfgService;
import com.zalmevel.ebuilder.form.view.mindmap.service.impl.EbCommonMindMapButtonServiceImpl;
import com.zalmevel.ebuilder.form.view.occupy.service.EbCommonOccupyService;
import com.zalmevel.ebuilder.form.view.occupy.service.impl.EbCommonOccupyViewButtonServiceImpl;
import com.zalmevel.ebuilder.form.view.viewlist.service.EbCommonViewListService;
import com.zalmevel.ebuilder.form.view.viewlist.utils.EbCommonViewListUtil;
import com.zalmevel.ebuilder.form.view.viewlist.vo.CheckRightVO;
import com.zalmevel.my.api.watch.sdk.MyWatchService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonViewListServiceImpl")
public class EbCommonViewListServiceImpl implements EbCommonViewListService, MultilangSetService {

    /**
     * List service used by getViewlist to load a module's table lists, by createView to save the
     * fields of a new tableView list, and by updateViewName to rename a table list.
     */
    @Qualifier("ebuilderform_EbCommonListServiceImpl")
    @Autowired
    private EbCommonListService ebCommonlistService;

    /**
     * Kanban DAO; getViewlist reads the kanban rows for the detail list and, through a separate
     * count query, the kanban number that feeds the advanced view total.
     */
    @Autowired
    private EbCommonEbdfKanbanDao ebCommonkanbanDao;

    /**
     * Group service; only the tableView branches of getGroupInfo and saveOrUpdateListGroup call
     * it, every other view type skips it.
     */
    @Qualifier("ebuilderform_EbCommonListGroupServiceImpl")
    @Autowired
    private EbCommonListGroupService ebCommonlistGroupService;

    /**
     * Button handler shared by both the formView and the tableView cases of buttonEvent.
     */
    @Autowired
    private EbCommonTableViewButtonServiceImpl ebCommontableViewButtonServiceImpl;

    /**
     * Button handler for calendarView events in buttonEvent.
     */
    @Autowired
    private EbCommonCalendarResourceViewButtonServiceImpl ebCommoncalendarResourceViewButtonService;

    /**
     * Calendar service: saves new calendar settings in createView, saves and reads calendar
     * filters and filter sets, and renames calendars in updateViewName.
     */
    @Qualifier("ebuilderform_EbCommonCalendarResourceServiceImpl")
    @Autowired
    private EbCommonCalendarResourceService ebCommoncalendarResourceService;

    /**
     * Persists tableView filter sets in saveViewFilterSet.
     */
    @Qualifier("ebuilderform_EbCommonListFilterSetServiceImpl")
    @Autowired
    private EbCommonListFilterSetService ebCommonlistFilterSetService;

    /**
     * Calendar DAO that supplies the calendar rows listed by getViewlist.
     */
    @Autowired
    private EbCommonCalendarResourceDao ebCommoncalendarResourceDao;

    /**
     * Kanban service: handles kanbanView button events, saves the settings of a new kanban in
     * createView and renames kanbans in updateViewName.
     */
    @Qualifier("ebuilderform_EbCommonKanbanServiceImpl")
    @Autowired
    private EbCommonKanbanService ebCommonkanbanService ;

    /**
     * Read by getViewFilterSet to take the show name of a tableView filter.
     */
    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;

    /**
     * Reads the tableView filter set rows that getViewFilterSet converts back into view filter
     * sets with a scope map.
     */
    @Autowired
    private EbCommonListFilterSetDao ebCommonlistFilterSetDao;

    /**
     * Supplies the association rows counted in getViewlist and the association count query used by
     * getViewlistCount.
     */
    @Autowired
    private DataAssociationDao dataAssociationDao;

    /**
     * Source of the stored group settings that getColorShowType reads colorShowType from.
     */
    @Autowired
    private GroupDao groupDao;
    
    /**
     * Module lookup: resolves objId into the Obj record and its form id, and loads the modules of
     * an app for the approval checks.
     */
    @Autowired
    private ObjDao objDao;

    /**
     * Counts table lists in getViewlistCount and, in getTheOnlyName, returns the existing names a
     * new view name has to avoid.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;

    /**
     * Serves view order reads and resolves the form id behind a view for the approval filter in
     * getViewFilter.
     */
    @Autowired
    private EbCommonViewListUtil ebCommonviewListUtil;

    /**
     * Answers whether a form has an associated approval and which modules are linked to approval
     * workflows; also used by getViewlistCount.
     */
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    
    /**
     * View designer service: creates the designer record that gives designer-backed views their
     * view and page ids in createView, and renames that record on button event type 2.
     */
    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    @Autowired
    private EbCommonViewDesignerService ebCommonviewDesignerService ;
    
    /**
     * Persists tableView orders in saveViewOrder.
     */
    @Qualifier("ebuilderform_EbCommonListOrderServiceImpl")
    @Autowired
    private EbCommonListOrderService ebCommonlistOrderService ;
    
    /**
     * Occupy view service: lists a module's occupy views in getViewlist and inserts a new one in
     * createView.
     */
    @Qualifier("ebuilderform_EbCommonOccupyServiceImpl")
    @Autowired
    private EbCommonOccupyService ebCommonoccupyService ;
    
    /**
     * Button handler for occupyView events in buttonEvent.
     */
    @Autowired
    private EbCommonOccupyViewButtonServiceImpl ebCommonoccupyViewButtonService ;
    
    /**
     * Button handler for mindMapView events in buttonEvent.
     */
    @Autowired
    private EbCommonMindMapButtonServiceImpl ebCommonmindMapButtonService ;
    
    /**
     * Mind map service: lists mind maps for getViewlist, saves new ones in createView and renames
     * them in updateViewName.
     */
    @Qualifier("ebuilderform_EbCommonMindMapCfgServiceImpl")
    @Autowired
    private EbCommonMindMapCfgService ebCommonmindMapCfgService ;

    /**
     * Creates page-type form layouts in the formView branch of createView.
     */
    @Autowired
    private PageLayoutService pageLayoutService;

    /**
     * Loads the form layouts of a module for getViewlist and creates and initializes the non-page
     * layouts in createView.
     */
    @Autowired
    private MultipleLayoutService multipleLayoutService;

    /**
     * Loaded in getNewViewName only to return the form's isMulti flag next to the generated name.
     */
    @Autowired
    private FormService formService;

    /**
     * Tells getViewlist whether the module is a vform, which switches the response from a formId
     * entry to a dataset description.
     */
    @Autowired
    private VformUtil vformUtil;

    /**
     * Batch multilingual lookups for form layout names and descriptions, and conversion of a
     * describe map into multilingual form in createView.
     */
    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    /**
     * Multilingual helper for advanced view names: batch label lookups per view type, the check
     * that a label id is internationalized, and packing of the resulting name map.
     */
    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    /**
     * Counts the designer-registered views of a module for getViewlistCount.
     */
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewDesignerDao;

    /**
     * Returns the view service for a type key; this class only asks it for the ganttView service.
     */
    @Autowired
    private EbCommonEbuilderViewManager ebCommonebuilderViewManager;

    /**
     * Supplies the descriptions that dealAdvancedViewDescribe merges into the advanced view lists.
     */
    @Autowired
    private ViewDescribeService viewDescribeService;

    /**
     * Decides the haveWatchCount flag returned by getViewlistCount.
     */
    @Autowired
    private MyWatchService myWatchService;

    /**
     * Resolves field id to label text for the condition data rewritten by handleConditionData.
     */
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private ThirdPartyAppService thirdPartyAppService;
    /**
     * Editable list service: handles nListView and ebBrowserList button events and creates their
     * list records in createView.
     */
    @Autowired
    private EbCommonNListService ebCommonNListService;
    /**
     * Queries view designer rows by view id in getViewlist (to find page ids) and by page id in
     * checkViewRight.
     */
    @Autowired
    private ViewDesignerBaseService  viewDesignerBaseService;
    /**
     * Decides list access for editable list views in checkViewRight.
     */
    @Autowired
    private EbCommonListPermissionService listPermissionService;
    /**
     * Loads the list record whose type and name checkViewRight inspects.
     */
    @Autowired
    private ListBaseService listBaseService;
    /**
     * Finds reference rows pointing at ebBrowserList lists, used to flag referenced lists in
     * getViewlist and to block type 4 button events in buttonEvent.
     */
    @Autowired
    private RelateViewReferencesPOBaseService relateViewReferencesPOBaseService;
    /**
     * Its checkIsFlowCard answer, together with the form's approval link, decides whether
     * getViewlistCount asks for workflow-aware association counting.
     */
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    /**
     * Shared static logger; failures while merging descriptions, renaming views and rewriting
     * condition data are logged here instead of being thrown to the caller.
     */
    private static Logger logger = LoggerFactory.getLogger(EbCommonViewListServiceImpl.class);


    /**
     * 获取视图列表
     * 
     * @param user 用户信息
     * @param id 模块id
     * @return {@inheritDoc}
     */
    @Override
    public Map<String, Object> getViewlist(SimpleEmployee user, Long id) {
        // Builds the module's view overview in sections, each adding one key to res: the form or
        // dataset source, formView, tableView, advancedView and relationCount. The ids of the
        // advanced views are collected in viewIds so their descriptions can be fetched in one call
        // near the end. The kanban total comes from a separate count query, while the other
        // advanced totals are the sizes of the lists built here.
        Map<String, Object> res = new HashMap<>();

        Long objId = id;
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        List<Long> viewIds = new ArrayList<>();
        // Minimal employee carrying only the tenant key and employee id, passed to the list
        // service when the table lists are loaded.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        simpleEmployee.setId(user.getEmployeeId());
        // For a vform module the response carries a dataset entry built from the module's vform
        // source fields instead of formId, and isVirtualForm is reported as false. For other
        // modules the form id is returned as a string, and a tableType of virtual marks a virtual
        // form that skips layout loading.
        boolean isVform = vformUtil.checkVformByObjId(objId, tenantKey);
        //1.获取数据集或表单
        boolean isVirtualForm = false;
        Virtualform virtualform = null;
        if (isVform) {
            isVirtualForm = false;
            res.put("isVirtualForm", false);
            Map<String, Object> dataset = new HashMap<>();
            dataset.put("id", obj.getVformSourceId());
            dataset.put("text", obj.getObjName());
            dataset.put("type", obj.getVformSourceType());
            dataset.put("groupId", obj.getVformGroupId());
            dataset.put("isPhysical", false);
            res.put("dataset", dataset);
        } else {
            Long formId = Util.getLongValue(obj.getFormId());
            isVirtualForm = "virtual".equals(obj.getTableType());
            res.put("formId", Util.null2String(formId));
        }
        // 2.获取表单视图
        LayoutForView layoutForView = new LayoutForView();
        layoutForView.setObjId(objId);
        Map<String, Object> formViewMap = new HashMap<>();
        LayoutForViewMul layoutForViewMul = new LayoutForViewMul();
        BeanUtils.copyProperties(layoutForView, layoutForViewMul);
        // Virtual forms get no layout lookup: formView reports zero views and a detail that
        // carries only the objId copied from layoutForView.
        if (isVirtualForm) {
            formViewMap.put("viewCount", 0);
        } else {
            List<LayoutDetail> detailList = multipleLayoutService.getLayoutsByObjId(objId, user);
            List<LayoutDetailMul> detailListMul = new ArrayList<>();
            List<Long> detailIdList = detailList.stream().map(LayoutDetail::getId).collect(Collectors.toList());
            // Only layouts with a non-empty name or description enter these maps, which keeps null
            // values out of Collectors.toMap. The maps are keyed by layout id without a merge
            // function, so a repeated layout id would throw IllegalStateException.
            Map<Long, String> nameOrgValueMap = detailList.stream().filter(detail -> Util.isNotEmpty(detail.getName()))
                    .collect(Collectors.toMap(LayoutDetail::getId, LayoutDetail::getName));
            Map<Long, String> describeOrgValueMap = detailList.stream()
                    .filter(detail -> Util.isNotEmpty(detail.getDescribe()))
                    .collect(Collectors.toMap(LayoutDetail::getId, LayoutDetail::getDescribe));

            // All four batch lookups run before the loop: the ebdf_page_layout keys serve page
            // layouts and the form_layout_version keys serve every other layout type, so each
            // layout afterwards needs only map reads.
            Map<Long, Map<String, Object>> layoutNameMap = mutilangSetUtil.getEBFormBatchMultilingualNameMap(detailIdList, nameOrgValueMap, "ebdf_page_layout.layout_name", user.getEmployeeId(), user.getTenantKey());
            Map<Long, Map<String, Object>> layoutDescribeMap = mutilangSetUtil.getEBFormBatchMultilingualNameMap(detailIdList, describeOrgValueMap, "ebdf_page_layout.layout_describe", user.getEmployeeId(), user.getTenantKey());
            Map<Long, Map<String, Object>> layoutNameMap2 = mutilangSetUtil.getEBFormBatchMultilingualNameMap(detailIdList, nameOrgValueMap, "form_layout_version.name", user.getEmployeeId(), user.getTenantKey());
            Map<Long, Map<String, Object>> layoutDescribeMap2 = mutilangSetUtil.getEBFormBatchMultilingualNameMap(detailIdList, describeOrgValueMap, "form_layout_version.describe", user.getEmployeeId(), user.getTenantKey());
            detailList.forEach(detail -> {
                LayoutDetailMul layoutDetailMul = new LayoutDetailMul();
                BeanUtils.copyProperties(detail, layoutDetailMul);

                //国际化
                if (detail.getLayoutType() != null) {
                    // Layout types are matched by their i18n layout name, case-insensitively,
                    // against the page layout entry. Layouts with no layout type, or whose lookup
                    // returns nothing, keep the raw name and description copied by BeanUtils.
                    if (LayoutTypeEnum.pageLayout.getI18LayoutName().equalsIgnoreCase(detail.getLayoutType().getI18LayoutName())) {
                        Map<String, Object> nameMap = layoutNameMap.get(detail.getId());
                        if (Util.isNotEmpty(nameMap)) {
                            layoutDetailMul.setName(nameMap);
                        }
                        Map<String, Object> describeMap = layoutDescribeMap.get(detail.getId());
                        if (Util.isNotEmpty(describeMap)) {
                            layoutDetailMul.setDescribe(describeMap);
                        }
                    } else {
                        Map<String, Object> nameMap = layoutNameMap2.get(detail.getId());
                        if (Util.isNotEmpty(nameMap)) {
                            layoutDetailMul.setName(nameMap);
                        }
                        Map<String, Object> describeMap = layoutDescribeMap2.get(detail.getId());
                        if (Util.isNotEmpty(describeMap)) {
                            layoutDetailMul.setDescribe(describeMap);
                        }
                    }
                }
                detailListMul.add(layoutDetailMul);
            });
            layoutForViewMul.setDetailList(detailListMul);
            formViewMap.put("viewCount", detailList != null ? detailList.size() : 0);
        }
        formViewMap.put("detail", layoutForViewMul);
        res.put("formView", formViewMap);
        // 3.获取表格视图
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = ebCommonlistService.getListList(objId, simpleEmployee,
                virtualform);
        // Table lists are keyed by their name and description label ids; when two lists share a
        // label id the first list's text wins, and lists without a label id stay out of the
        // lookup.
        Map<Long, String> targetId2Name = lists.stream()
                .filter(list -> Util.isNotEmpty(list.getNameLabelId()))
                .collect(Collectors.toMap(com.zalmevel.ebuilder.form.common.entity.list.List::getNameLabelId, com.zalmevel.ebuilder.form.common.entity.list.List::getName, (existingValue, newValue) -> existingValue));
        Map<Long, String> targetId2Describe = lists.stream().filter(list -> Util.isNotEmpty(list.getViewDescribeLabelId()))
                .collect(Collectors.toMap(com.zalmevel.ebuilder.form.common.entity.list.List::getViewDescribeLabelId, com.zalmevel.ebuilder.form.common.entity.list.List::getDescribe, (existingValue, newValue) -> existingValue));

        // Label text keyed by label id, which packingMultilangsetMap later turns into the name and
        // describe maps of each list.
        Map<Long, String> i18nNameMap = getMultilingualForBatch(targetId2Name, "ebdf_list.name", userId,tenantKey);
        Map<Long, String> i18nDescribeMap = getMultilingualForBatch(targetId2Describe, "ebdf_list.view_describe", userId,tenantKey);

        // NList and ebBrowserList lists both get a pageId from the view designer row with the same
        // view id; if several designer rows share a view id the first one is kept.
        List<Long> nListIds = lists.stream().filter(list -> list.getViewType() != null && (list.getViewType() == EBListType.NList || Util.equals(EBListType.ebBrowserList, list.getViewType()))).map(com.zalmevel.ebuilder.form.common.entity.list.List::getId).collect(Collectors.toList());
        Map<Long, Long> nListPageId = new HashMap<>();
        if (!CollectionUtils.isEmpty(nListIds)) {
            QueryWrapper<ViewDesignerPO> queryWrapper = new QueryWrapper<>();
            // The query's base conditions are initialized from the user before the view id filter
            // is added.
            BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
            queryWrapper.lambda().in(ViewDesignerPO::getViewId, nListIds);
            List<ViewDesignerPO> designerPOList = viewDesignerBaseService.list(queryWrapper);
            nListPageId = designerPOList.stream().collect(Collectors.toMap(ViewDesignerPO::getViewId, ViewDesignerPO::getPageId, (v1, v2) -> v1));
        }
        // Only ebBrowserList lists are checked for references; the reference rows are grouped by
        // list id so each list can be tested with a single map read.
        List<Long> ebrowserListIds= lists.stream().filter(list -> list.getViewType() != null && Util.equals(EBListType.ebBrowserList, list.getViewType())).map(com.zalmevel.ebuilder.form.common.entity.list.List::getId).collect(Collectors.toList());
        Map<Long, List<RelateViewReferencesPO>> relateViewReferencesMap =  new HashMap<>();
        if(Util.isNotEmpty(ebrowserListIds)){
            List<RelateViewReferencesPO> relateViewReferencesByListIds = relateViewReferencesPOBaseService.getRelateViewReferencesByListIds(ebrowserListIds, user);
            relateViewReferencesMap =relateViewReferencesByListIds.stream().collect(Collectors.groupingBy(RelateViewReferencesPO::getListId));
        }
        List<ListMultilingual> listMultilinguals = new ArrayList<>();
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            ListMultilingual listMultilingual = new ListMultilingual();
            BeanUtils.copyProperties(list, listMultilingual);
            // The name and description maps are replaced only when a label id exists; otherwise
            // the raw values copied from the list stay in place.
            if (Util.isNotEmpty(list.getNameLabelId())) {
                Map<String, Object> nameMap = packingMultilangsetMap(i18nNameMap.get(list.getNameLabelId()), list.getNameLabelId(), user);
                listMultilingual.setName(nameMap);
            }
            if (Util.isNotEmpty(list.getViewDescribeLabelId())) {
                Map<String, Object> nameMap = packingMultilangsetMap(i18nDescribeMap.get(list.getViewDescribeLabelId()), list.getViewDescribeLabelId(), user);
                listMultilingual.setDescribe(nameMap);
            }
            // Rewrites the list's condition JSON with field label text; on any failure the copied
            // conditionData is left as it was.
            handleConditionData(listMultilingual, list.getConditionData(),user);

            // A list with no matching designer row gets a null pageId.
            if (list.getViewType() != null && (list.getViewType() == EBListType.NList || Util.equals(EBListType.ebBrowserList, list.getViewType()))) {
                listMultilingual.setPageId(nListPageId.get(list.getId()));
            }
            if(list.getViewType() != null && Util.equals(EBListType.ebBrowserList, list.getViewType())){
                // A browser list is flagged only when at least one reference row points at it;
                // otherwise the flag is not set here.
                if(Util.isNotEmpty(relateViewReferencesMap.get(list.getId()))){
                    listMultilingual.setReferenceEbuilderBrowser(true);
                }
            }

            listMultilinguals.add(listMultilingual);
        }
        Map<String, Object> tableViewMap = new HashMap<>();
        tableViewMap.put("viewCount", lists != null ? lists.size() : 0);
        tableViewMap.put("detail", listMultilinguals);
        res.put("tableView", tableViewMap);
        // 4.获取高级视图-日历视图
        Map<String, Object> advancedMap = new HashMap<>();
        Map<String, Object> calendarMap = new HashMap<>();
        List<ViewList> calendarList = ebCommoncalendarResourceDao.getViewList(tenantKey, objId, 0);
        List<ViewListMultilingual> calendarMultilingualLists = new ArrayList<>();
        // Each advanced view type follows the same pattern: batch-resolve label text, copy the
        // row, replace the name with a packed multilingual map only when its label id is
        // internationalized, and collect the view id for the description lookup.
        Map<Long, String> i18nCalendar = mutilangSetHelper.getI18nAdvancedViewName(calendarList, user);
        for (ViewList viewList : calendarList) {
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(viewList, viewListMultilingual);
            if (mutilangSetHelper.hasBeenInternationalized(viewList.getAdvancedViewNameId())) {
               Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nCalendar.get(viewList.getAdvancedViewNameId()), viewList.getAdvancedViewNameId());
               viewListMultilingual.setName(nameMap);
            }
            calendarMultilingualLists.add(viewListMultilingual);
            viewIds.add(viewList.getId());
        }

        calendarMap.put("detail", calendarMultilingualLists);
        advancedMap.put("calendar", calendarMap);
        // 5.获取高级视图-看板视图
        List<ViewList> kanbans = ebCommonkanbanDao.getList(tenantKey, objId, 0);
        List<ViewListMultilingual> kanbanMulList = new ArrayList<>();
        Map<String, Object> kanbanMap = new HashMap<>();
        ArrayList<Object> kanbanList = new ArrayList<>();
        Map<Long, String> i18nKanban = mutilangSetHelper.getI18nAdvancedViewName(kanbans, user);
        for (ViewList kanban : kanbans) {
            HashMap<String, Object> boardObj = new HashMap<>();
            kanbanList.add(kanban);
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(kanban, viewListMultilingual);
            if (mutilangSetHelper.hasBeenInternationalized(kanban.getAdvancedViewNameId())) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nKanban.get(kanban.getAdvancedViewNameId()), kanban.getAdvancedViewNameId());
                viewListMultilingual.setName(nameMap);
            }
            kanbanMulList.add(viewListMultilingual);
            viewIds.add(kanban.getId());
        }
        kanbanMap.put("detail", kanbanMulList);
        advancedMap.put("kanban", kanbanMap);
        // Kanban details are built like calendars, but the kanban total used in viewCount comes
        // from this count query rather than from the size of the kanban list.
        int boardCount = ebCommonkanbanDao.getCount(objId, tenantKey, 0);
        // 6.获取高级视图-占用视图
        List<ResourceUsage> resourceUsages = ebCommonoccupyService.getListByObjId(objId, user);
        Map<String, Object> resourceUsageMap = new HashMap<>();
        ArrayList<Object> resourceUsageList = new ArrayList<>();
        Map<Long, String> i18nResourceUsagesName = mutilangSetHelper.getI18nResourceUsagesName(resourceUsages, user);

        for (ResourceUsage resourceUsage : resourceUsages) {
            // Occupy and mind map entries are plain maps instead of ViewListMultilingual, with id
            // and objId turned into strings, for example id 1024 becomes "1024";
            // dealAdvancedViewDescribe parses those string ids back to Long.
            Map<String, Object> resourceUsageObj = new HashMap<>();
            resourceUsageObj.put("id", resourceUsage.getId() + "");
            resourceUsageObj.put("objId", objId + "");
            resourceUsageObj.put("name", resourceUsage.getName());
            // String concatenation turns a null pageId into the text null here, while mind maps
            // below pass it through Util.null2String.
            resourceUsageObj.put("pageId", resourceUsage.getPageId() + "");
            if (mutilangSetHelper.hasBeenInternationalized(resourceUsage.getNameLabelId())) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nResourceUsagesName.get(resourceUsage.getNameLabelId()), resourceUsage.getNameLabelId());
                resourceUsageObj.put("name", nameMap);
            }
            resourceUsageList.add(resourceUsageObj);
            viewIds.add(resourceUsage.getId());
        }
        resourceUsageMap.put("detail", resourceUsageList);
        advancedMap.put("occupy", resourceUsageMap);

        // 7.获取高级视图-思维导图
        List<Mindmap> mindMaps = ebCommonmindMapCfgService.getMindMapList(user, objId);
        Map<String, Object> mindMapMap = new HashMap<>();
        ArrayList<Object> mindMapList = new ArrayList<>();
        Map<Long, String> i18nMindMapName = mutilangSetHelper.getI18nMindMapName(mindMaps, user);
        for (Mindmap mindMap : mindMaps) {
            Map<String, Object> boardObj = new HashMap<>();
            boardObj.put("id", mindMap.getId() + "");
            boardObj.put("objId", objId + "");
            boardObj.put("name", mindMap.getName());
            boardObj.put("pageId", Util.null2String(mindMap.getPageId()));
            if (mutilangSetHelper.hasBeenInternationalized(mindMap.getMindmapNameLabelId())) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nMindMapName.get(mindMap.getMindmapNameLabelId()), mindMap.getMindmapNameLabelId());
                boardObj.put("name", nameMap);
            }
            mindMapList.add(boardObj);
            viewIds.add(mindMap.getId());
        }

        mindMapMap.put("detail", mindMapList);
        advancedMap.put("mindMap", mindMapMap);

        // 获取高级视图-甘特图
        EbCommonIViewService viewService = ebCommonebuilderViewManager.getViewService("ganttView");
        // Gantt views come from the view service registered under ganttView, which lists them by
        // tenant and module.
        List<ViewList> gantts = viewService.getViewList(tenantKey, objId);
        List<ViewListMultilingual> ganttMulList = new ArrayList<>();
        Map<Long, String> i18nGantt = mutilangSetHelper.getI18nAdvancedViewName(gantts, user);
        for (ViewList gantt : gantts) {
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(gantt, viewListMultilingual);
            if (mutilangSetHelper.hasBeenInternationalized(gantt.getAdvancedViewNameId())) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nGantt.get(gantt.getAdvancedViewNameId()), gantt.getAdvancedViewNameId());
                viewListMultilingual.setName(nameMap);
            }
            ganttMulList.add(viewListMultilingual);
            viewIds.add(viewListMultilingual.getId());
        }
        advancedMap.put("gantt", MapUtil.constructMap("detail", ganttMulList));

        // Must run after all five advanced lists are built, since it fills their describe fields
        // in place from one batched lookup keyed by view id.
        dealAdvancedViewDescribe(viewIds, user, calendarMultilingualLists, kanbanMulList, resourceUsageList, mindMapList, ganttMulList);

        //视图总数
        int calendarCount = calendarList != null ? calendarList.size() : 0;
        int resourceUsageCount = resourceUsageList != null ? resourceUsageList.size() : 0;
        int mindMapCount = CollectionUtils.isEmpty(mindMaps) ? 0 : mindMaps.size();
        int ganttCount = Util.isEmpty(ganttMulList) ? 0 : ganttMulList.size();
        // 8.获取高级设置-模块关联
        int relationCount = 0;
        // All association rows are loaded with the third-party search config and only their number
        // is used; getViewlistCount gets the same figure from a count query with workflow handling
        // instead.
        List<DataAssociation> dataAssociationList = dataAssociationDao.getAllListByObjId(objId, tenantKey, TPSearchDto.thirdPartyConfig);
        relationCount = dataAssociationList != null ? dataAssociationList.size() : 0;
        // relationCount is reported twice: as a string at the top level and as a number inside
        // advancedView.
        res.put("relationCount", relationCount + "");

        // For example 2 calendars, 1 occupy view, 3 kanbans from getCount, 0 mind maps and 1 gantt
        // give an advanced viewCount of 7.
        advancedMap.put("viewCount", calendarCount + resourceUsageCount + boardCount + mindMapCount + ganttCount);
        advancedMap.put("relationCount", relationCount);
        res.put("advancedView", advancedMap);

        return res;
    }

    /**
     * Merges view descriptions into the five advanced view lists in place, matching each entry's
     * id against a describe map keyed by view id. Entries without a description keep their current
     * value. Any exception, including one from Collectors.toMap on a repeated view id or a null
     * describe value, is logged and swallowed, so getViewlist still returns its response, only
     * without the remaining descriptions.
     */
    private void dealAdvancedViewDescribe(List<Long> viewIds, SimpleEmployee user, List<ViewListMultilingual> calendarMultilingualLists, List<ViewListMultilingual> kanbanMulList, ArrayList<Object> resourceUsageList, ArrayList<Object> mindMapList, List<ViewListMultilingual> ganttMulList) {
        try {
            if (!CollectionUtils.isEmpty(viewIds)) {
                List<ViewDescribeDto> viewDescribeDtos = viewDescribeService.getViewDescribeList(viewIds, user);
                if (!CollectionUtils.isEmpty(viewDescribeDtos)) {
                    Map<Long, Object> describeMap = viewDescribeDtos.stream().collect(Collectors.toMap(ViewDescribeDto::getViewId, ViewDescribeDto::getDescribe));
                    //描述映射
                    if (!CollectionUtils.isEmpty(calendarMultilingualLists)) {
                        calendarMultilingualLists.stream().forEach(item -> {
                            if (describeMap.get(item.getId()) != null) {
                                item.setDescribe(describeMap.get(item.getId()));
                            }
                        });
                    }
                    if (!CollectionUtils.isEmpty(kanbanMulList)) {
                        kanbanMulList.stream().forEach(item -> {
                            if (describeMap.get(item.getId()) != null) {
                                item.setDescribe(describeMap.get(item.getId()));
                            }
                        });
                    }
                    if (!CollectionUtils.isEmpty(ganttMulList)) {
                        ganttMulList.stream().forEach(item -> {
                            if (describeMap.get(item.getId()) != null) {
                                item.setDescribe(describeMap.get(item.getId()));
                            }
                        });
                    }
                    if (!CollectionUtils.isEmpty(resourceUsageList)) {
                        resourceUsageList.stream().forEach(item -> {
                            // Map entries carry their id as a string, so it is parsed back to Long
                            // before the lookup; a non-numeric id throws and ends the merge
                            // through the catch below.
                            if (describeMap.get(Long.valueOf(((Map) item).get("id").toString())) != null) {
                                ((Map) item).put("describe", describeMap.get(Long.valueOf(((Map) item).get("id").toString())));
                            }
                        });
                    }
                    if (!CollectionUtils.isEmpty(mindMapList)) {
                        mindMapList.stream().forEach(item -> {
                            if (describeMap.get(Long.valueOf(((Map) item).get("id").toString())) != null) {
                                ((Map) item).put("describe", describeMap.get(Long.valueOf(((Map) item).get("id").toString())));
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            logger.error("[dealAdvancedViewDescribe][error]:" + e.getMessage());
        }
    }

    /**
     * Counts views from two queries instead of loading them: table lists from the list DAO plus
     * designer-registered views, with null results treated as 0, so 4 lists and 3 designer views
     * give viewCount 7. tableViewCount is returned as the DAO gave it. The user must be a
     * SimpleEmployee at runtime, because it is cast for the flow card and approval checks.
     */
    @Override
    public Map<String, Integer> getViewlistCount(User user, Long id, TPSearchDto tpSearchDto) {

        Integer count = 0;
        Map<String, Integer> res = new HashMap<>();

        Long objId = id;
        String tenantKey = user.getTenantKey();
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        //4.获取表格视图
        Integer tableViewCount = ebCommonlistDao.getListCount(objId, tenantKey);
        //5.获取高级视图
        Integer viewCount = ebCommonviewDesignerDao.getViewCountByObjId(objId, tenantKey);

        count = Util.emptyOr(tableViewCount, 0) + Util.emptyOr(viewCount, 0);
        // 6.获取高级设置-模块关联，涉及到[流程审批卡片]应用的，需要判断应用关联性
        Integer needCalculateWorkflow = 0;
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        // Workflow-related associations are counted (flag 1) only when the user is in a flow card
        // context and the module's form has an associated approval; the approval check is skipped
        // when the first test is false.
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard((SimpleEmployee) user);
        if (isFlowCard && ebCommonlistUtil.getAssociatedApproval((SimpleEmployee) user, formId)) {
            needCalculateWorkflow = 1;
        }
        Integer relationCount = dataAssociationDao.getAllCountByObjId(objId, tenantKey, tpSearchDto, needCalculateWorkflow);
        relationCount = Util.emptyOr(relationCount, 0);

        res.put("tableViewCount", tableViewCount);
        res.put("viewCount", count);
        res.put("relationCount", relationCount);

        // haveWatchCount is 1 when the user has watch authority for ebuilderform, else 0.
        boolean ebuilderform = myWatchService.isHaveWatchAuthority(user.getEmployeeId(), user.getTenantKey(), "ebuilderform");
        res.put("haveWatchCount", ebuilderform ? 1 : 0);

        return res;

    }
    
    /**
     * 按钮事件
     * @param buttonEventRequestMul 按钮事件请求参数
     * @param user 用户
     * @return {@inheritDoc}
     */
    @Override
    public Map<String, Object> buttonEvent(ButtonEventRequestMul buttonEventRequestMul, User user) {
        // Starts with res false, which is what a null request or an unmatched view type returns.
        // Each matched case replaces res with the map its handler returns, so the response keys
        // are whatever that handler provides. viewType must be non-null because it is trimmed
        // before matching.
        Map<String, Object> res = new HashMap<>();
        res.put("res", false);
        if(null != buttonEventRequestMul){
            String type = buttonEventRequestMul.getType();
            String viewType = buttonEventRequestMul.getViewType();
            switch(viewType.trim()){
                //表单视图
                case "formView":
                    res = ebCommontableViewButtonServiceImpl.execute(user, buttonEventRequestMul);
                    break;
                //表格视图
                case "tableView":
                    res = ebCommontableViewButtonServiceImpl.execute(user, buttonEventRequestMul);
                    break;
                //日历视图
                case "calendarView":
                    res = ebCommoncalendarResourceViewButtonService.execute(user, buttonEventRequestMul);
                    break;
                //甘特图视图
                case "ganttView":
                    EbCommonIViewService viewService = ebCommonebuilderViewManager.getViewService(viewType);
                    res = viewService.execute(user, buttonEventRequestMul);
                    break;
                //看板视图
                case "kanbanView":
                    res = ebCommonkanbanService.execute(user, buttonEventRequestMul);
                    break;
                //思维导图
                case "mindMapView":
                    res = ebCommonmindMapButtonService.execute(user, buttonEventRequestMul);
                    break;
                //占用视图
                case "occupyView":
                    res = ebCommonoccupyViewButtonService.execute(user, buttonEventRequestMul);
                    break;
                //可编辑表格视图
                case "nListView":
                    res = ebCommonNListService.execute(buttonEventRequestMul, (SimpleEmployee) user);
                    break;
                //E-Builder浏览按钮:引用视图
                case "ebBrowserList":
                    //删除E-Builder浏览按钮
                    if("4".equals(type)){
                        // Any reference row for this list blocks the event: the handler is not
                        // called, and the default map gets res false plus a localized message
                        // before break leaves the switch.
                        String id = buttonEventRequestMul.getIds();
                        List<RelateViewReferencesPO> relateViewReferences = relateViewReferencesPOBaseService.getRelateViewReferencesByListId(Util.getLongValue(id), (SimpleEmployee) user);
                        if(Util.isNotEmpty(relateViewReferences)){
                            res.put("res", false);
                            res.put("message", SystemEnv.getHtmlLabelName(293060L,"当前关联视图已被引用，请调整后再试！"));
                            break;
                        }
                    }
                    res = ebCommonNListService.execute(buttonEventRequestMul, (SimpleEmployee) user);
                    break;
                default :
                    //直接返回
                    break;
            }

            // Type 2 additionally renames the designer record from the request name; when the name
            // is a map, its nameAlias entry is the stored text. This runs after the handler, also
            // for unmatched view types, and getIds must parse as a single Long.
            if("2".equals(type)){
                String viewName = Util.null2String(buttonEventRequestMul.getName());
                Map<String, Object> nameMap = new HashMap<>();
                if (Util.isNotEmpty(buttonEventRequestMul.getName()) && buttonEventRequestMul.getName() instanceof Map) {
                    nameMap = buttonEventRequestMul.getName();
                    viewName = Util.null2String(nameMap.get("nameAlias"));
                }
                ebCommonviewDesignerService.renameViewNameByViewId(Long.valueOf(buttonEventRequestMul.getIds()),viewName, user);
            }
        }
        
        return res;
    }

    /**
     * 新建视图时，获取视图名称
     * 
     * @param objId 模块id
     * @param viewType 视图类型
     * @param user 用户信息
     * @return 视图名称
     */
    @Override
    public Map<String, Object> getNewViewName(Long objId, String viewType, SimpleEmployee user) {
        // Builds the default name objName-suffix, where the suffix is a localized label for the
        // view type, then makes it unique against the table that stores that view type. Names are
        // scoped per module by obj_id, except formView, which is scoped by form_id and checks
        // is_delete instead of delete_type. An unlisted view type leaves both the name and
        // tableName empty, so an empty name is returned without the uniqueness check.
        Map<String, Object> result = new HashMap<>();
        String viewName = "";
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Form formInfo = formService.getById(Util.getLongValue(obj.getFormId()));
        String objName = obj.getObjName();
        Long labelid = obj.getObjNameLabelId();
        // Localized through replaceMultilangsetData with the module's label id; an empty label id
        // or -1 keeps the raw objName.
        if (Util.isNotEmpty(labelid) && labelid != -1) {
            objName = replaceMultilangsetData(objName, "", user.getEmployeeId(), user.getTenantKey(), labelid);
        }
        String tableName = "";
        String fieldName = "";
        String deleteFieldName = "delete_type";
        String suffixName = "";
        //根据objId区分模块
        String objFieldName ="obj_id";
        Long objFieldValue = obj.getId();
        // The language id drives every suffix label except the kanban one, which uses the
        // two-argument label lookup.
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        switch (viewType) {
            case "formView":
                suffixName = SystemEnv.getHtmlLabelName(54413, languageId, user.getTenantKey(), "布局");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "FORM_LAYOUT_MULTIPLE";
                fieldName = "name";
                deleteFieldName = "is_delete";
                objFieldName ="form_id";
                objFieldValue = Util.getLongValue(obj.getFormId());
                break;
            case "tableView":
                suffixName = SystemEnv.getHtmlLabelName(55625, languageId, user.getTenantKey(),"表格");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "ebdf_list";
                fieldName = "name";
                break;
            // nListView shares ebdf_list and the table suffix with tableView, so both types draw
            // their numbered names from the same set of existing names.
            case "nListView":
                suffixName = SystemEnv.getHtmlLabelName(55625, languageId, user.getTenantKey(),"表格");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "ebdf_list";
                fieldName = "name";
                break;
            case "calendarView":
                suffixName = SystemEnv.getHtmlLabelName(55794, languageId, user.getTenantKey(), "日历");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "ebdf_calendar_resource";
                fieldName = "resourcename";
                break;
            case "ganttView":
                suffixName = SystemEnv.getHtmlLabelName(56246, languageId, user.getTenantKey(), "甘特图");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "ebdf_gantt_chart";
                fieldName = "show_name";
                break;
            case "kanbanView":
                viewName = viewName + objName + "-" + SystemEnv.getHtmlLabelName(190304, "看板");
                tableName = "ebdf_kanban";
                fieldName = "name";
                break;
            case "mindMapView":
                suffixName = SystemEnv.getHtmlLabelName(55988, languageId, user.getTenantKey(), "思维导图");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "ebdf_mindmap";
                fieldName = "mindmap_name";
                break;
            case "gridView":
                suffixName = SystemEnv.getHtmlLabelName(54296, languageId, user.getTenantKey(), "网格");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "ebdf_grid_view";
                fieldName = "grid_view_name";
                break;
            case "occupyView":
                suffixName = SystemEnv.getHtmlLabelName(94012, languageId, user.getTenantKey(),"占用视图");
                viewName = viewName + objName + "-" + suffixName;
                tableName = "ebdf_resource_usage";
                fieldName = "name";
                break;
        }

        // Only types with both a table and a field get the uniqueness check, which is restricted
        // to rows whose objFieldName equals objFieldValue.
        if (!Util.isEmpty(tableName) && !Util.isEmpty(fieldName)) {
            viewName = this.getTheOnlyName(viewName, tableName, fieldName, deleteFieldName, user.getTenantKey(),objFieldName,objFieldValue);
        }
        result.put("name", viewName);
        // isMulti comes from the form loaded by the module's form id, returned alongside the
        // generated name.
        result.put("isMulti", formInfo.isMulti());
        return result;
    }


    
    /**
     * 获取唯一名称
     * 
     * @param newName 名称
     * @param tableName 表名
     * @param fieldName 字段名
     * @param deleteFieldName 是否被删除字段名
     * @param tenantKey 租户key
     * @return java.lang.String 唯一名称
     */
    @Deprecated
    public String getTheOnlyName(String newName, String tableName, String fieldName, String deleteFieldName, String tenantKey) {
        // Unscoped variant: an empty objFieldName and a null value are passed through, so the DAO
        // receives no module scope.
        return getTheOnlyName(newName,tableName,fieldName,deleteFieldName,tenantKey,"",null);
    }

    /**
     * Candidates come from getViewNamesForCreateV1 with all seven arguments; an empty result means
     * the name is free as given and is returned unchanged.
     */
    public String getTheOnlyName(String newName, String tableName, String fieldName, String deleteFieldName, String tenantKey,String objFieldName,Long objFieldValue) {
        List<String> viewNamesForCreate = this.ebCommonlistDao.getViewNamesForCreateV1(newName, tableName, fieldName, deleteFieldName, tenantKey,objFieldName,objFieldValue);
        if (CollectionUtils.isEmpty(viewNamesForCreate)) {
            return newName;
        }

        // Only names that start with the base name and whose remainder parses as an integer count
        // toward the suffix; an exact match counts as 0. Example: base "A-表格" with existing
        // "A-表格", "A-表格2" and "A-表格x" gives a max of 2, and the result is "A-表格3"; with only
        // "A-表格" it is "A-表格1".
        int maxSuffix = viewNamesForCreate.stream()
                .filter(viewName -> viewName.startsWith(newName))
                .map(viewName -> viewName.equals(newName) ? 0 : Util.getIntValue(viewName.replace(newName, ""), -1))
                .mapToInt(Integer::intValue)
                .max()
                .orElse(-1);
        // No existing name is the base name or has a numeric suffix, so the base name is free.
        if (maxSuffix < 0) {
            return newName;
        }

        maxSuffix++;
        return newName + maxSuffix;
    }


    /**
     * 创建视图
     * 
     * @param objectMap 视图对象
     * @param user 用户信息
     * @return 创建结果
     */
    @Override
    public Map<String, Object> createView(Map<String, Object> objectMap, SimpleEmployee user) {
        // Reads the request map first: objId defaults to 0, editableView and mainEditableNlist to
        // false and thirdPartyFlag to 0. The module is loaded before any branch because the
        // designer-backed view types pass it to addViewDesigner.
        String name  = Util.null2String(objectMap.get("name"));
        String viewType = Util.null2String(objectMap.get("viewType"));
        Long objId = Util.getLongValue(Util.null2String(objectMap.get("objId")), 0L);
        String terminalTypeStr = StringUtils.toJSONString(objectMap.get("terminalType"));
        String formLayoutType = Util.null2String(objectMap.get("formLayoutType"));
        boolean editableView = Util.getBooleanValue(Util.null2String(objectMap.get("editableView")));
        boolean mainEditableNlist = Util.getBooleanValue(Util.null2String(objectMap.get("mainEditableNlist")));
        
        int thirdPartyFlag = Util.getIntValue(Util.null2String(objectMap.get("thirdPartyFlag")), 0);
        Map<String, Object> result = new HashMap<>();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // The request map is bound to the thread through DescribeThreadLocalUtil for the whole
        // creation, and the finally block clears it even when a branch throws, so a later task on
        // the same pooled thread does not see this request's data.
        try {
            DescribeThreadLocalUtil.setParamData(objectMap);
            Map<String, Object> nameMap = new HashMap<>();
            String tmpName = name;
            // A multilingual name arrives as a map: name becomes its JSON text for the settings
            // records, nameMap keeps the map, and tmpName takes its nameAlias for the designer
            // record. A plain string name is used for all three.
            if (Util.isNotEmpty(objectMap.get("name")) && objectMap.get("name") instanceof Map) {
                name = JSONUtil.stringify(objectMap.get("name"));
                nameMap = (Map<String, Object>) objectMap.get("name");
                tmpName = Util.null2String(nameMap.get("nameAlias"));
            }
            // A map description is converted into multilingual form through mutilangSetUtil and
            // written back into objectMap, which is where the tableView and editable list branches
            // read it.
            if (Util.isNotEmpty(objectMap.get("describe")) && objectMap.get("describe") instanceof Map) {
                String jsonDescribe = JSONUtil.stringify(objectMap.get("describe"));
                Map<String, Object> describeMap = mutilangSetUtil.getMultilangNameMap(jsonDescribe, user);
                objectMap.put("describe", describeMap);
            }

            if("formView".equals(viewType)) {
                String layoutType = Util.null2String(objectMap.get("layoutType"));
                LayoutTypeEnum layoutTypeEnum = LayoutTypeEnum.getLayoutType(layoutType);
                // Page layouts go to the page layout service; every other layout type creates and
                // initializes a multiple layout, marked as system when thirdPartyFlag is 0.
                switch (layoutTypeEnum) {
                    case pageLayout:
                        pageLayoutService.createPageLayout(StringUtils.toString(objId), name, terminalTypeStr, user);
                        break;
                    default:
                        boolean isSys = Util.equals(thirdPartyFlag,0);
                        multipleLayoutService.createAndInit(objId, name, user, terminalTypeStr, formLayoutType,isSys);
                        break;
                }
                // formView results carry only objId and the name, with no id or pageId.
                result.put("objId", Util.null2String(objId));
            }else if(viewType.equals("tableView")){
                //保存列表设置基本信息
                EbCommonListFieldRequestMul listFieldRequestMul = new EbCommonListFieldRequestMul();
                EbCommonListMul listMul = new EbCommonListMul();
                listMul.setName(name);
                if (Util.isNotEmpty(nameMap)) {
                    listMul.setName(nameMap);
                }
                listMul.setObjId(objId);
                listMul.setListModeType("1");
                listMul.setDescribe(objectMap.get("describe"));
                listMul.setThirdPartyFlag(thirdPartyFlag);
                if(Util.isNotEmpty(objectMap.get("commonSearchType"))){
                    listMul.setCommonSearch(Util.getIntValue(StringUtils.toString(objectMap.get("commonSearchType"))));            
                }
                listMul.setFixedCol(StringUtils.toString(objectMap.get("fixedCol")));
                listMul.setFixedColCount(Util.getIntValue(StringUtils.toString(objectMap.get("fixedColCount"))));
                
                listFieldRequestMul.setList(listMul);
                // The id and objId come from the request returned by saveListField, while the list
                // entry holds the request object built here.
                EbCommonListFieldRequestMul listFieldRequest = ebCommonlistService.saveListField(listFieldRequestMul, user);
                result.put("id", Util.null2String(listFieldRequest.getList().getId()));
                result.put("objId", Util.null2String(listFieldRequest.getList().getObjId()));
                result.put("list",listFieldRequestMul);
            }else if(viewType.equals("calendarView")){
                // The calendar settings start from fixed default values; the designer record is
                // created first and its view id is set as the calendar id, so the calendar
                // settings and the designer record share one id.
                EbCommonCalendarResourceRequest calendarResourceRequest = new EbCommonCalendarResourceRequest();
                EbCommonCalendarResourceBsRequest calendarResourceBsRequest = new EbCommonCalendarResourceBsRequest();
                calendarResourceBsRequest.setResourcename(name);
                calendarResourceBsRequest.setObjId(objId);
                calendarResourceBsRequest.setDefaultView(3);
                //日历时间范围
                calendarResourceBsRequest.setStartTimeRange(9);
                calendarResourceBsRequest.setEndTimeRange(18);
                calendarResourceBsRequest.setWeekStart(-7);
                calendarResourceRequest.setThirdPartyFlag(thirdPartyFlag);
                calendarResourceRequest.setCalendarResourceBsRequest(calendarResourceBsRequest);
                EbCommonViewPageDto viewPageDto = ebCommonviewDesignerService.addViewDesigner(user, obj, viewType, tmpName);
                // 保存新建日历视图
                calendarResourceRequest.getCalendarResourceBsRequest().setId(viewPageDto.getViewId());
                ebCommoncalendarResourceService.saveOrUpdateCalendarResource(calendarResourceRequest, user,viewPageDto.getViewId());
                result.put("id", Util.null2String(viewPageDto.getViewId()));
                result.put("pageId", Util.null2String(viewPageDto.getPageId()));
            }else if(viewType.equals("ganttView")){
                // Each designer-backed advanced view follows the same order: addViewDesigner
                // creates the record that yields the view and page ids, then the type's own
                // settings are saved under that view id and both ids are returned as strings.
                EbCommonViewPageDto viewPageDto = ebCommonviewDesignerService.addViewDesigner(user, obj, viewType, tmpName);
                EbCommonIViewService viewService = ebCommonebuilderViewManager.getViewService("ganttView");
                viewService.saveView(user, objId, viewPageDto.getViewId(), name, thirdPartyFlag);
                result.put("id", Util.null2String(viewPageDto.getViewId()));
                result.put("pageId", Util.null2String(viewPageDto.getPageId()));
            }else if(viewType.equals("kanbanView")){
                EbCommonViewPageDto viewPageDto = ebCommonviewDesignerService.addViewDesigner(user, obj, viewType, tmpName);
                // 保存看板设置信息
                ebCommonkanbanService.saveOrUpdate(user, objId, viewPageDto.getViewId(), name, thirdPartyFlag);
                result.put("id", Util.null2String(viewPageDto.getViewId()));
                result.put("pageId", Util.null2String(viewPageDto.getPageId()));
            }else if(viewType.equals("mindMapView")){
                EbCommonViewPageDto viewPageDto = ebCommonviewDesignerService.addViewDesigner(user, obj, viewType, tmpName);
                // 保存思维导图设置信息
                Mindmap mindmap = new Mindmap();
                mindmap.setId(viewPageDto.getViewId());
                mindmap.setName(name);
                mindmap.setObjId(objId);
                mindmap.setThirdPartyFlag(thirdPartyFlag);
                ebCommonmindMapCfgService.saveOrUpdate(user,mindmap);
                result.put("id", Util.null2String(viewPageDto.getViewId()));
                result.put("pageId", Util.null2String(viewPageDto.getPageId()));
            }else if(viewType.equals("gridView")){
            }else if(viewType.equals("occupyView")){
                EbCommonViewPageDto viewPageDto = ebCommonviewDesignerService.addViewDesigner(user, obj, viewType, tmpName);
                ResourceUsage resourceUsage = new ResourceUsage();
                resourceUsage.setId(viewPageDto.getViewId());
                resourceUsage.setName(name);
                resourceUsage.setObjId(objId);
                resourceUsage.setThirdPartyFlag(thirdPartyFlag);
                ebCommonoccupyService.insert(resourceUsage, user);
                result.put("id", Util.null2String(viewPageDto.getViewId()));
                result.put("pageId", Util.null2String(viewPageDto.getPageId()));
            }
            //  可编辑表格视图
            else if (viewType.equals("nListView") || viewType.equals("ebBrowserList")) {
                // Editable and browser lists build one request: multiNlistType is main or slave
                // only when editableView is true, and the sub-form fields are set only when
                // subFormMain is true and subFormId is present.
                EbCommonCreateEBListRequest ebCommonCreateEBListRequest = new EbCommonCreateEBListRequest();
                ebCommonCreateEBListRequest.setObjId(objId);
                ebCommonCreateEBListRequest.setName(name);
                ebCommonCreateEBListRequest.setViewType(viewType);
                ebCommonCreateEBListRequest.setEditableView(editableView);
                if (editableView) {
                    if (mainEditableNlist) {
                        ebCommonCreateEBListRequest.setMultiNlistType(EditableListMultiNlistTypeEnum.main);
                    } else {
                        ebCommonCreateEBListRequest.setMultiNlistType(EditableListMultiNlistTypeEnum.slave);
                    }
                }
                if (Util.isNotEmpty(nameMap)) {
                    ebCommonCreateEBListRequest.setName(nameMap);
                }
                //表格的描述
                ebCommonCreateEBListRequest.setDescribe(objectMap.get("describe"));
                ebCommonCreateEBListRequest.setThirdPartyFlag(thirdPartyFlag);
                boolean subFormMain = Util.getBooleanValue(StringUtils.toString(objectMap.get("subFormMain")), false);
                if (subFormMain && Util.isNotEmpty(objectMap.get("subFormId"))) {
                    ebCommonCreateEBListRequest.setSubFormMain(subFormMain);
                    ebCommonCreateEBListRequest.setSubFormId(Util.getLongValue(objectMap.get("subFormId")));
                }
                // Unlike the other branches, addViewDesigner here receives the raw name and the
                // whole request; the resulting view id is then set on the request so createList
                // stores the list under that same id.
                EbCommonViewPageDto viewPageDto = ebCommonviewDesignerService.addViewDesigner(user, obj, viewType, name, ebCommonCreateEBListRequest);
                ebCommonCreateEBListRequest.setId(viewPageDto.getViewId());
                //保存列表设置信息
                ListPO listPO = ebCommonNListService.createList(ebCommonCreateEBListRequest,user);
                result.put("list", listPO);
                result.put("id", Util.null2String(ebCommonCreateEBListRequest.getId()));
                result.put("objId", Util.null2String(ebCommonCreateEBListRequest.getObjId()));
            }

            // 国际化返回前端
            if (Util.isNotEmpty(nameMap)) {
                result.put("name", nameMap);
            } else {
                result.put("name", name);
            }
        } finally {
            DescribeThreadLocalUtil.remove();
        }

        return result;
    }

    
    /**
     * 保存视图筛选
     * 
     * @param viewFilterRequest 保存视图筛选请求参数
     * @param user 用户信息
     * @return 视图筛选结果
     */
    @Override
    public List<ViewFilter> saveViewFilter(ViewFilterRequest viewFilterRequest, SimpleEmployee user) {
        // Only calendarView filters are persisted; the other listed types fall through, and every
        // path with a non-null filter list returns the stored filters re-read through
        // getViewFilter. A null filter list returns an empty list without saving.
        List<ViewFilter> result = new ArrayList<>();
        Long viewId = Util.getLongValue(viewFilterRequest.getViewId(), 0L);
        List<ViewFilter> viewFilters = viewFilterRequest.getViewFilters();
        String viewType = Util.null2String(viewFilterRequest.getViewType());
        if(viewFilters!=null){
            if(viewType.equals("tableView")){
                
            }else if(viewType.equals("calendarView")){
                EbCommonCalendarFilterRequest calendarFilterRequest = new EbCommonCalendarFilterRequest();
                calendarFilterRequest.setCalendarId(viewId);
                List<EbCommonCalendarFilterBsRequest> listCalendarFilters = new ArrayList<>();
                
                // Each filter's calendar id comes from its own viewId, defaulting to 0 when
                // missing, while the request's calendar id comes from the outer viewId.
                for(ViewFilter filter : viewFilters){
                    EbCommonCalendarFilterBsRequest listCalendarFilter = new EbCommonCalendarFilterBsRequest();
                    BeanUtils.copyProperties(filter, listCalendarFilter);
                    listCalendarFilter.setCalendarId(Util.getLongValue(Util.null2String(filter.getViewId()), 0L));
                    listCalendarFilters.add(listCalendarFilter);
                }
                calendarFilterRequest.setListCalendarFilters(listCalendarFilters);
                ebCommoncalendarResourceService.saveCalendarFilter(calendarFilterRequest, user);
            }else if(viewType.equals("ganttView")){
                
            }else if(viewType.equals("boardView")){
                
            }else if(viewType.equals("gridView")){
                
            }
            result = getViewFilter(viewType, viewId, user);
        }
        return result;
    }
    
    /**
     * 获取视图筛选
     * 
     * @param viewType      视图类型
     * @param viewId        视图id
     * @param user          用户信息
     * @return {@inheritDoc}
     */
    @Override
    public List<ViewFilter> getViewFilter(String viewType, Long viewId, SimpleEmployee user) {
        // Returns an empty list for a null or non-positive viewId. Only calendarView yields rows,
        // each copied into a ViewFilter and stamped with the requested viewId.
        List<ViewFilter> viewFilters = new ArrayList<>();
        viewType = Util.null2String(viewType);
        if(viewId !=null && viewId > 0){
            if(viewType.equals("tableView")){
                
            }else if(viewType.equals("calendarView")){
                List<CalendarFilter> calendarFilters = ebCommoncalendarResourceService.getCalendarFilters(viewId, user);
                for(CalendarFilter calendarFilter  : calendarFilters){
                    ViewFilter viewFilter = new ViewFilter();
                    BeanUtils.copyProperties(calendarFilter, viewFilter);
                    viewFilter.setViewId(viewId);
                    viewFilters.add(viewFilter);
                }
                
            }else if(viewType.equals("ganttView")){
                
            }else if(viewType.equals("kanbanView")){
                
            }else if(viewType.equals("gridView")){
                
            }
            // The view's form id decides the approval filter: when the form has no associated
            // approval, filters on field ids 9 and 10 are removed, so a calendar with filters on
            // fields 3, 9 and 10 returns only the one on field 3.
            Long formId = ebCommonviewListUtil.getFormIdByViewId(viewType, viewId, user);
            if(!ebCommonlistUtil.getAssociatedApproval(user, formId)){
                //判断是否关联[流程审批卡片]的应用
                viewFilters = viewFilters.stream().filter(viewFilter -> viewFilter.getFieldId() != 9 && viewFilter.getFieldId() != 10).collect(Collectors.toList());
            }
        }
        return viewFilters;
    }
    
    /**
     * Copies the scope map's max and min into maxNum and minNum as Long values, parsing with a
     * default of 0. An empty value leaves its field untouched, so scope {max: 100, min: ""} sets
     * maxNum to 100 only. getViewFilterSet performs the reverse mapping when reading.
     */
    private void dealMinAndMaxNum(ViewFilterSet viewFilterSet){
        Map<String, Object> scope  = viewFilterSet.getScope();
        if(scope!=null){
            String maxNumString = Util.null2String(scope.get("max"));
            String minNumString = Util.null2String(scope.get("min"));
            if(!Util.isEmpty(maxNumString)){
                //设置最大值
                viewFilterSet.setMaxNum(Util.getLongValue(maxNumString, 0));
            }
            if(!Util.isEmpty(minNumString)){
                //设置最小值
                viewFilterSet.setMinNum(Util.getLongValue(minNumString,0));
            }
        }
    }
    
    /**
     * 保存视图筛选设置
     * 
     * @param viewFilterSetRequest  保存视图筛选设置请求参数
     * @param user                  用户信息
     * @return {@inheritDoc}
     */
    @Override
    public Map<String, Object> saveViewFilterSet(ViewFilterSetRequest viewFilterSetRequest, SimpleEmployee user) {
        // Normalizes min and max on every filter set before the type branch, so both the tableView
        // and calendarView copies carry the numeric bounds. Other view types persist nothing but
        // still return the stored sets through getViewFilterSet; a null list returns an empty map.
        Map<String, Object> result = new HashMap<>();
        Long filterId = Util.getLongValue(viewFilterSetRequest.getFilterId(), 0L);
        List<ViewFilterSet> viewFilterSets = viewFilterSetRequest.getViewFilterSet();
        String viewType = Util.null2String(viewFilterSetRequest.getViewType());
        String showName = Util.null2String(viewFilterSetRequest.getShowName());
        if(viewFilterSets !=null){
            for(ViewFilterSet viewFilterSet : viewFilterSets){
                //处理最大值最小值  
                dealMinAndMaxNum(viewFilterSet);
            }
            // Filter sets are copied property by property into list filter sets and saved together
            // with the filter id and show name.
            if(viewType.equals("tableView")){
                List<ListFilterSet> listFilterSets = new ArrayList<>();
                for(ViewFilterSet viewFilterSet : viewFilterSets){
                    ListFilterSet listFilterSet = new ListFilterSet();
                    BeanUtils.copyProperties(viewFilterSet, listFilterSet);
                    listFilterSets.add(listFilterSet);
                }
                EbCommonListFilterSetRequest listFilterSetRequest = new EbCommonListFilterSetRequest();
                listFilterSetRequest.setFilterId(filterId);
                listFilterSetRequest.setShowName(showName);
                listFilterSetRequest.setListFilterSets(listFilterSets);
                ebCommonlistFilterSetService.save(listFilterSetRequest,user);
            }else if(viewType.equals("calendarView")){
                List<EbCommonCalendarFilterSetBsRequest> calendarFilterSets = new ArrayList<>();
                for(ViewFilterSet viewFilterSet : viewFilterSets){
                    EbCommonCalendarFilterSetBsRequest calendarFilterSet = new EbCommonCalendarFilterSetBsRequest();
                    BeanUtils.copyProperties(viewFilterSet, calendarFilterSet);
                    calendarFilterSets.add(calendarFilterSet);
                }
                EbCommonCalendarFilterSetRequest calendarFilterSetRequest = new EbCommonCalendarFilterSetRequest();
                calendarFilterSetRequest.setFilterId(filterId);
                calendarFilterSetRequest.setShowName(showName);
                calendarFilterSetRequest.setListCalendarFilterSets(calendarFilterSets);
                ebCommoncalendarResourceService.saveCalendarFilterSet(calendarFilterSetRequest, user);
            }else if(viewType.equals("ganttView")){
                
            }else if(viewType.equals("kanbanView")){
                
            }else if(viewType.equals("gridView")){
                
            }
            result = getViewFilterSet(viewType, filterId, user);
            
        }
        return result;
    }
    
    
    /**
     * 获取视图筛选设置
     * 
     * @param viewType  视图类型
     * @param filterId  筛选id
     * @param user      用户信息
     * @return {@inheritDoc}
     */
    @Override
    public Map<String, Object> getViewFilterSet(String viewType, Long filterId, SimpleEmployee user) {
        // Returns an empty map for a null or non-positive filterId or an unhandled view type. For
        // tableView the numeric bounds are moved back into a scope map and the num fields cleared,
        // reversing dealMinAndMaxNum; calendarView delegates entirely to the calendar service.
        Map<String, Object> result = new HashMap<>();
        viewType = Util.null2String(viewType);
        if(filterId != null && filterId > 0){
            if(viewType.equals("tableView")){
                List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(filterId, user.getTenantKey(), null);
                List<ViewFilterSet> viewFilterSets = new ArrayList<>();
                for(ListFilterSet listFilterSet : listFilterSets){
                    ViewFilterSet viewFilterSet = new ViewFilterSet();
                    BeanUtils.copyProperties(listFilterSet, viewFilterSet);
                    Map<String, Object> scope = new HashMap<>();
                    if(listFilterSet.getMinNum() != null){scope.put("min", listFilterSet.getMinNum());}
                    if(listFilterSet.getMaxNum() != null){scope.put("max", listFilterSet.getMaxNum());}
                    viewFilterSet.setMinNum(null);
                    viewFilterSet.setMaxNum(null);
                    
                    viewFilterSet.setScope(scope);;
                    
                    viewFilterSets.add(viewFilterSet);
                }
                // getInfo runs twice when a record exists, once for the null check and once for
                // the value; with no record the show name is read from a new blank ListFilter.
                ListFilter listFilter = (ebCommonlistFilterDao.getInfo(filterId,user.getTenantKey()) == null ? new ListFilter() : ebCommonlistFilterDao.getInfo(filterId,user.getTenantKey()));
                result = MapUtil.constructMap("viewFilterSets",viewFilterSets, "showName", listFilter.getShowName());
            }else if(viewType.equals("calendarView")){
                result = ebCommoncalendarResourceService.getCalendarFilterSet(filterId,user);
            }else if(viewType.equals("ganttView")){
                
            }else if(viewType.equals("kanbanView")){
                
            }else if(viewType.equals("gridView")){
                
            }
        
        }
        return result;
    }
    
    /**
     * 保存视图排序
     * 
     * @param viewOrderRequest      保存视图排序请求参数
     * @param user                  用户信息
     * @return {@inheritDoc}
     */
    @Override
    public List<ViewOrder> saveViewOrder(ViewOrderRequest viewOrderRequest, SimpleEmployee user) {
        // Delegates with fullUpdate true.
        return saveViewOrder(viewOrderRequest, user, true);
    }

    /**
     * Orders are persisted only for tableView, each ListOrder taking its list id from the order's
     * viewId (0 when missing), and an update event is published for the view after the save. Every
     * non-null order list then returns the stored orders through getViewOrder.
     */
    @Override
    public List<ViewOrder> saveViewOrder(ViewOrderRequest viewOrderRequest, SimpleEmployee user, boolean fullUpdate) {

        List<ViewOrder> result = new ArrayList<>();
        Long viewId = Util.getLongValue(viewOrderRequest.getViewId(), 0L);
        boolean isVirtualForm = viewOrderRequest.getIsVirtualForm();
        List<ViewOrder> viewOrders = viewOrderRequest.getViewOrders();
        // The view type string is mapped to ViewTypeEnum, and the enum's id is what the published
        // event and getViewOrder receive.
        ViewTypeEnum viewType = ViewTypeEnum.getViewTypeEnum(viewOrderRequest.getViewType());
        if(viewOrders !=null){
            if(viewType == ViewTypeEnum.tableView){
                List<ListOrder> listOrders = new ArrayList<>();
                for(ViewOrder viewOrder : viewOrders){
                    ListOrder listOrder = new ListOrder();
                    BeanUtils.copyProperties(viewOrder, listOrder);
                    listOrder.setListId(Util.getLongValue(Util.null2String(viewOrder.getViewId()) ,0L));
                    listOrders.add(listOrder);
                }
                ebCommonlistOrderService.save(listOrders, viewId, Integer.valueOf(viewOrderRequest.getThirdPartyFlag()), user, fullUpdate);

                EbCommonViewListUtil.publish(viewId, viewType.getId(), user, EventBusMessageType.update);

            }else if(viewType.equals("kanbanView")){
                
            }else if(viewType.equals("gridView")){
                
            }
            result = getViewOrder(viewType.getId(), viewId, isVirtualForm, user);
        }
        return result;
    }
    
    /**
     * 获取视图排序
     * @param viewType          视图类型
     * @param viewId            视图id
     * @param isVirtualForm     是否虚拟表单
     * @param user              用户信息
     * @return      {@inheritDoc}
     */
    @Override
    public List<ViewOrder> getViewOrder(String viewType, Long viewId, boolean isVirtualForm, SimpleEmployee user) {
        // Delegates to the view list util; the overload below additionally passes thirdPartyFlag.
        return ebCommonviewListUtil.getViewOrder(viewType, viewId, isVirtualForm, user);
    }

    @Override
    public List<ViewOrder> getViewOrder(String viewType, Long viewId, boolean isVirtualForm , int thirdPartyFlag, SimpleEmployee user) {
        return ebCommonviewListUtil.getViewOrder(viewType, viewId, isVirtualForm, thirdPartyFlag, user);
    }

    /**
     * 修改视图名称
     *
     * @param viewNameRequest 请求参数
     * @param user            用户信息
     * @return {@inheritDoc}
     */
    @Override
    public Map<String, String> updateViewName(ViewNameRequest viewNameRequest, SimpleEmployee user) {
        // Rejects a null request or an empty id, name or type with AppException before any rename.
        // Rename failures are caught and reported as flag false instead of thrown, and all four
        // result values are strings, for example flag "true" or "false". ganttView, gridView and
        // unknown types rename nothing and report true.
        HashMap<String, String> result = new HashMap<>();

        if (Objects.isNull(viewNameRequest)) {
            throw new AppException("参数错误，请联系系统管理员!");
        }

        Long id = viewNameRequest.getId();
        String viewName = viewNameRequest.getViewName();
        String viewType = Util.null2String(viewNameRequest.getViewType());

        if (StringUtils.isEmpty(Util.null2String(id)) || StringUtils.isEmpty(viewName)
                || StringUtils.isEmpty(viewType)) {
            throw new AppException("参数错误，请联系系统管理员!");
        }

        boolean flag = true;
        try {
            switch (viewType) {
                case "tableView":
                    ebCommonlistService.listRename(id, viewName, user.getTenantKey());
                    ebCommoncalendarResourceService.renameCalendar(id, viewName, user);
                    break;
                case "calendarView":
                    ebCommoncalendarResourceService.renameCalendar(id, viewName, user);
                    break;
                case "ganttView":
                    break;
                case "mindMapView":
                    ebCommonmindMapCfgService.renameMindMap(id, viewName, user);
                    break;
                case "kanbanView":
                    ebCommonkanbanService.rename(id, viewName, user);
                    break;
                case "gridView":
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            flag = false;
            logger.error("updateViewName Exception err:{}, msg{}", e.getMessage(), ExceptionUtils.getStackTrace(e));
        }

        result.put("id", id + "");
        result.put("viewName", viewName);
        result.put("viewType", viewType);
        result.put("flag", Util.null2String(flag));
        return result;
    }

    /**
     * 获取列表、看板、网格中绑定字段openApi
     * @param viewId        视图id
     * @param groupField    分组字段
     * @param colorShowType 颜色展示类型
     * @param viewType      视图类型
     * @param user          用户信息
     * @return  {@inheritDoc}
     */
    @Override
    public List<ListGroup> getGroupInfo(Long viewId, Long groupField, Integer colorShowType, String viewType, User user) {
        // Returns an empty list when the group field, view type or view id is empty. Only
        // tableView asks the group service for options, passing true and the color show type;
        // other types return the empty list.
        List<ListGroup> listGroupsDetail = new ArrayList<>();
        if(StringUtils.isEmpty(groupField) || StringUtils.isEmpty(viewType) || StringUtils.isEmpty(viewId)){return listGroupsDetail;}

        if (viewType.equals("tableView")) {
            listGroupsDetail = ebCommonlistGroupService.getGroupOptionsInfo(viewId, groupField, viewType, user, true, colorShowType);
        } else if (viewType.equals("ganttView")) {

        } else if (viewType.equals("kanbanView")) {

        } else if (viewType.equals("gridView")) {

        }
        return listGroupsDetail;
    }

    /**
     * 根据字段id获取列表分组及视图分组颜色展示接口
     * @param viewType              视图类型
     * @param viewId                视图id
     * @param groupField            分组字段
     * @param user                  用户信息
     * @return openapi              视图分组颜色展示接口
     */
    @Override
    public Integer getColorShowType(Long viewId, Long groupField, String viewType, User user) {
        // Defaults to 1. The stored group settings for the view are read first, and their
        // colorShowType is used only when a group record exists, groupField is set and not -1, and
        // viewType is non-null; for example groupField -1 always yields 1.
        Integer colorShowType = 1;

        Map<String, Object> Groups = groupDao.getGroupinfo(viewId, viewType);

        if (Groups != null && groupField != null && groupField != (-1) && viewType != null) {

            colorShowType = (Integer)Groups.get("colorShowType");
        } else {
            colorShowType = 1;
        }

        return colorShowType;
    }

    /**
     * 保存或修改列表分组
     * @param colorShowType         列表、网格分组、甘特、看板、默认分组
     * @param groupField            分组字段
     * @Param viewType              视图类型
     * @Param listId                列表视图
     * @Param listGroups            列表分组
     * @param user                  用户信息
     * @return {@inheritDoc}
     */
    @Override
    public List<EbCommonListGroupBsRequest> saveOrUpdateListGroup(Integer colorShowType, Long groupField, String viewType, Long listId, List<EbCommonListGroupBsRequest> listGroups, User user) {

        // Only tableView saves and returns the stored groups; other view types return the given
        // list unchanged. viewType must be non-null.
        if (viewType.equals("tableView")) {
            listGroups = ebCommonlistGroupService.saveOrUpdateListGroup(colorShowType, groupField, viewType, listId, listGroups, user);
        } else if (viewType.equals("ganttView")) {

        } else if (viewType.equals("kanbanView")) {

        } else if (viewType.equals("gridView")) {

        }
        return listGroups;
    }

    /**
     * 获取审批模块
     */
    @Override
    public List<com.zalmevel.ebuilder.form.client.entity.obj.Obj> getApprovalObj(Long appId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Loads the modules of one app, asks which of them are linked to approval workflows, and
        // returns a new Obj for each matching module and workflow pair, so a module with two
        // workflows appears twice.
        List<Long> appIds = new ArrayList<>();
        appIds.add(appId);
        List<Obj> objs = objDao.getObjsByIds(user.getTenantKey(), appIds, tpSearchDto);
        List<Long> objIds = objs.stream().map(Obj::getId).collect(Collectors.toList());
        List<Map<String, Object>> validApprovalMap = ebCommonlistUtil.checkRelateApproval(user, objIds);
        List<Obj> result = new ArrayList<>();
        if(Util.isNotEmpty(validApprovalMap)){
            for(Obj obj : objs){
                for(Map<String,Object> validApproval : validApprovalMap){
                    Long objId = Util.getLongValue(StringUtils.toString(validApproval.get("objId")));
                    if(obj.getId().equals(objId)){
                        Obj newobj = new Obj();
                        newobj.setId(objId);
                        newobj.setWorkflowId(Util.getLongValue(StringUtils.toString(validApproval.get("workflowId"))));
                        // Names get the workflow name in brackets, for example module Leave with
                        // workflow HR becomes Leave[HR].
                        newobj.setName(obj.getName() + "[" + Util.null2String(validApproval.get("workflowName")) +"]");
                        newobj.setObjName(obj.getObjName() + "[" + Util.null2String(validApproval.get("workflowName")) +"]");
                        result.add(newobj);
                    }
                }
            }
        }
        // Entries without a workflow id are dropped from the result.
        result = result.stream().filter(e -> Util.isNotEmpty(e.getWorkflowId())).collect(Collectors.toList());
        return result;
    }

    /**
     * 判断该模块是否绑定了审批
     */
    @Override
    public Map<String, Object> checkRelateApproval(Long appId, SimpleEmployee user) {
        // Unlike getApprovalObj this always searches with the system config and marks the loaded
        // modules themselves, taking the first matching workflow per module. relateApproval is
        // true when at least one module ends up with a non-empty workflow id, and false when the
        // app has no modules.
        List<Long> appIds = new ArrayList<>();
        Map<String, Object> map = new HashMap<>();
        appIds.add(appId);
        List<Obj> objs = objDao.getObjsByIds(user.getTenantKey(), appIds, TPSearchDto.systemConfig);
        if(Util.isEmpty(objs)){
            map.put("relateApproval", false);
            return map;
        }
        List<Long> objIds = objs.stream().map(Obj::getId).collect(Collectors.toList());
        List<Map<String, Object>> validApprovalMap = ebCommonlistUtil.checkRelateApproval(user, objIds);
        if(Util.isNotEmpty(validApprovalMap)){
            for(Obj obj : objs){
                for(Map<String,Object> validApproval : validApprovalMap){
                    Long objId = Util.getLongValue(StringUtils.toString(validApproval.get("objId")));
                    if(obj.getId().equals(objId)){
                        obj.setWorkflowId(Util.getLongValue(StringUtils.toString(validApproval.get("workflowId"))));
                        break;
                    }
                }
            }
        }
        objs = objs.stream().filter(e -> Util.isNotEmpty(e.getWorkflowId())).collect(Collectors.toList());
        if(objs.size() > 0){
            map.put("relateApproval", true);
        } else {
            map.put("relateApproval", false);
        }
        return map;

    }

    /**
     * 判断该模块是否绑定了审批
     *
     * @param objId 模块id
     * @param user  用户信息
     * @return {@inheritDoc}
     */
    @Override
    public Map<String, Object> checkRelateApprovalByObjid(Long objId, SimpleEmployee user) {
        // Applies the same rule as checkRelateApproval to a single module loaded by id instead of
        // by app.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        List<Obj> objs = new ArrayList<>();
        objs.add(obj);
        List<Long> objIds = new ArrayList<>();
        objIds.add(objId);
        List<Map<String, Object>> validApprovalMap = ebCommonlistUtil.checkRelateApproval(user, objIds);
        if(Util.isNotEmpty(validApprovalMap)){
            for(Obj o : objs){
                for(Map<String,Object> validApproval : validApprovalMap){
                    Long objid = Util.getLongValue(StringUtils.toString(validApproval.get("objId")));
                    if(o.getId().equals(objid)){
                        o.setWorkflowId(Util.getLongValue(StringUtils.toString(validApproval.get("workflowId"))));
                        break;
                    }
                }
            }
        }
        objs = objs.stream().filter(e -> Util.isNotEmpty(e.getWorkflowId())).collect(Collectors.toList());
        Map<String, Object> map = new HashMap<>();
        if(objs.size() > 0){
            map.put("relateApproval", true);
        } else {
            map.put("relateApproval", false);
        }
        return map;

    }
    /**
     * 处理条件数据
     *
     * @param listMultilingual 列表多语言对象
     * @param conditionData    条件数据
     * @param user             用户信息
     */
    private void handleConditionData(ListMultilingual listMultilingual, String conditionData, SimpleEmployee user) {
        // Replaces each condition entry's text with the field's label in the user's language. A
        // first pass collects the field ids from formInfo so the labels are fetched in one call,
        // and a second pass writes text, using SystemFieldEnum for system fields and the fetched
        // labels for the rest. Entries without a matching label keep their text.
        try {
            Map<String, Object> conditonMap = JSONObject.parseObject(conditionData);
            // Empty condition data returns here, and unparseable data ends in the catch blocks; in
            // both cases the copied conditionData is left untouched.
            if (Util.isEmpty(conditonMap)) {
                return;
            }
            if (conditonMap.containsKey("datas")) {
                JSONArray jsonArray = JSONObject.parseArray(JSONObject.toJSONString(conditonMap.get("datas")));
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
                            // Read as a string because both the label map and SystemFieldEnum take
                            // string field ids.
                            String fieldId = formInfo.getString("fieldId");
                            boolean isSystemField =  SystemFieldEnum.checkSystemField(fieldId);
                            if(isSystemField){
                                String value = SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey());
                                jsonObject.put("text", value);
                            }else if (fieldIdToLabelValue.containsKey(fieldId)) {
                                jsonObject.put("text", fieldIdToLabelValue.get(fieldId));
                            }
                        }
                    }

                }
                conditonMap.put("datas", jsonArray);
            }
            // The map is written back even when it has no datas key, so the stored text is
            // re-serialized by fastjson.
            conditionData = JSONObject.toJSONString(conditonMap);
            listMultilingual.setConditionData(conditionData);
        } catch (ClassCastException e) {
            // Cast failures are logged apart from other errors; in both cases the list keeps its
            // original conditionData.
            logger.error(" conditionData cast Map exception:", e);
        } catch (Exception e) {
            logger.error(" handleConditionData exception: ", e);
        }
    }

    /**
     * 检查视图权限
     *
     * @param pageId 页面id
     * @param user   用户信息
     * @return {@inheritDoc}
     */
    @Override
    public CheckRightVO checkViewRight(Long pageId, SimpleEmployee user) {
        //某些视图没有权限配置，认为有权限
        CheckRightVO checkRightVO = new CheckRightVO();
        // Designer rows are looked up by page id under the user's base conditions; with none, the
        // default true result is returned without a view type. Only an nListView first row is
        // checked further.
        checkRightVO.setHasRight(true);
        QueryWrapper<ViewDesignerPO> queryWrapper = new QueryWrapper<>();
        BaseEntityUtil.initBaseQueryWrapper(queryWrapper, user);
        queryWrapper.lambda().eq(ViewDesignerPO::getPageId, pageId);
        List<ViewDesignerPO> list = viewDesignerBaseService.list(queryWrapper);

        if(CollectionUtils.isEmpty(list)){
            return checkRightVO;
        }

        checkRightVO.setViewType(list.get(0).getViewType());
        //可编辑列表视图权限判断
        if(!Util.equals(list.get(0).getViewType(), "nListView")){
            return checkRightVO;
        }
        Long listId = list.get(0).getViewId();
        checkRightVO.setViewId(listId);
        ListPO listInfo = listBaseService.getById(listId, user.getTenantKey());
        // Only a list whose stored type is NList is checked; a missing list or another type keeps
        // hasRight true with only the view id set. The name is localized through its label id,
        // falling back to the raw name when the localized text is empty.
        if(listInfo != null && Util.equals(listInfo.getViewType(),EBListType.NList)){
            String listName = listInfo.getName();
            if (listInfo.getNameLabelId() != null) {
                String multilangName = replaceMultilangsetData(listName, "", user.getEmployeeId(), user.getTenantKey(), listInfo.getNameLabelId());
                listName = Util.isEmpty(multilangName)?listName:multilangName;
            }
            checkRightVO.setViewName(listName);
            checkRightVO.setObjId(listInfo.getObjId());
            checkRightVO.setHasRight(listPermissionService.checkListRight(listId, user));
        }
        return checkRightVO;
    }
}
