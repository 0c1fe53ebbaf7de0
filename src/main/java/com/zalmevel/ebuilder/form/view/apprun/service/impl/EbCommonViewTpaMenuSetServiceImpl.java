/*
 * Lists the views of one business object that can be synced to menus, and saves which of them are
 * allowed and linked to a menu. getAllowTpaViewList queries config rows for the object and flags
 * each as system or custom. It adds either a dataset descriptor or a form id, then groups the rows
 * by view type and hands each group to a per-type builder that reloads the view records, swaps in
 * multilingual names and reapplies the system flag. saveOrUpdateAllow inserts or updates config
 * rows and then adds or removes view-to-menu relations through a remote menu service.
 */
package com.zalmevel.ebuilder.form.view.apprun.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewListMultilingual;
import com.zalmevel.ebuilder.form.base.request.list.ListMultilingual;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.advancedview.occupy.ResourceUsage;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.mindmap.Mindmap;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.RemoteEbMenuRPCService;
import com.zalmevel.ebuilder.form.view.apprun.dao.EbCommonEbdfViewTpaMenuSetDao;
import com.zalmevel.ebuilder.form.view.apprun.dao.po.EbCommonEbdfViewTpaConfigPO;
import com.zalmevel.ebuilder.form.view.apprun.request.ViewTpaMenuSetRequest;
import com.zalmevel.ebuilder.form.view.apprun.service.EbCommonViewTpaMenuSetService;
import com.zalmevel.ebuilder.form.view.apprun.vo.EbCommonViewTpaMenuSetVO;
import com.zalmevel.ebuilder.form.view.calendar.dao.EbCommonCalendarResourceDao;
import com.zalmevel.ebuilder.form.view.gantt.dao.EbCommonGanttDao;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.mindmap.dao.EbCommonMindMapCfgDao;
import com.zalmevel.ebuilder.form.view.occupy.dao.EbCommonResourceUsageDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * 视图同步菜单设置
 */
@Service("ebuilderform_EbCommonViewTpaMenuSetServiceImpl")
public class EbCommonViewTpaMenuSetServiceImpl extends EbBaseServiceImpl<EbCommonEbdfViewTpaMenuSetDao, EbCommonEbdfViewTpaConfigPO> implements EbCommonViewTpaMenuSetService {

    /**
     * Mapper for the view/menu sync config rows; its query feeds getAllowTpaViewList, while
     * inserts and updates go through the inherited batch methods.
     */
    @Autowired
    private EbCommonEbdfViewTpaMenuSetDao ebCommonebdfViewTpaMenuSetDao;

    /**
     * Decides whether objId is a virtual form, which selects the dataset branch of the result map.
     */
    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormService formService;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    /**
     * Remote menu service that stores and deletes view-to-menu relations; saveOrUpdateAllow only
     * logs its failures.
     */
    @Autowired
    private RemoteEbMenuRPCService remoteEbMenuService;

    /**
     * Keys are the same view-type names that the switch in getAllowTpaViewList handles; each value
     * names a table and column in table.column form.
     */
    private static Map<String, String> mutil_table_field = new HashMap<>();
    static {
        mutil_table_field.put("tableView", "ebdf_list.name");
        mutil_table_field.put("calendarView", "ebdf_calendar_resource.resourcename");
        mutil_table_field.put("occupyView", "ebdf_resource_usage.name");
        mutil_table_field.put("kanbanView", "ebdf_kanban.name");
        mutil_table_field.put("ganttView", "ebdf_gantt_chart.show_name");
        mutil_table_field.put("mindMapView", "ebdf_mindmap.mindmap_name");
    }

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private EbCommonCalendarResourceDao ebCommoncalendarResourceDao;

    @Autowired
    private EbCommonEbdfKanbanDao ebCommonkanbanDao;

    @Autowired
    private EbCommonResourceUsageDao ebCommonresourceUsageDao;

    @Autowired
    private EbCommonMindMapCfgDao ebCommonmindMapCfgDao;

    @Autowired
    private EbCommonGanttDao ebCommonganttDao;


    /**
     * 根据对象ID 获取所有视图 ,并返回是否系统视图字段
     * @param objId 对象ID
     * @param searchName 搜索关键字
     * @return 视图列表
     */
    @Override
    public Map<String,Object> getAllowTpaViewList(Long objId, String searchName, Integer thirdPartyFlag, SimpleEmployee user) {
        // Passed to the DAO together with objId and the tenant key; the name filter is added only
        // when searchName is not empty.
        QueryWrapper<EbCommonViewTpaMenuSetVO> queryWrapper = new QueryWrapper<>();
        //名称搜索条件
        queryWrapper.like(Util.isNotEmpty(searchName), "viewTable.viewName", searchName);
        // 查询是否支持同步的条件
        // vtc.allow_set 表示是否允许同步菜单；thirdPartyFlag 为 1 时同时包含第三方视图
        queryWrapper.and(wrapper->{
            // When thirdPartyFlag is 1, or() adds an OR and the next eq adds the third-party test,
            // giving (vtc.allow_set = 1 OR viewTable.thirdPartyFlag = 1). For null or any other
            // value both conditional parts are skipped and only allow_set = 1 remains.
            wrapper.eq("vtc.allow_set", 1).or(thirdPartyFlag != null && thirdPartyFlag == 1);
            wrapper.eq(thirdPartyFlag != null && thirdPartyFlag == 1, "viewTable.thirdPartyFlag ", 1);
        });

        List<EbCommonViewTpaMenuSetVO> viewTpaMenuSetVOList = ebCommonebdfViewTpaMenuSetDao.getAllowTpaViewList(objId,user.getTenantKey(), queryWrapper);

        // 标记系统视图
        viewTpaMenuSetVOList.forEach(viewTpaMenuSetVO->{
            // A null or 0 third-party flag counts as system ("sys"); any other value, e.g. 1,
            // counts as custom ("cus").
            boolean isSystem = viewTpaMenuSetVO.getThirdPartyFlag() == null || viewTpaMenuSetVO.getThirdPartyFlag() == 0;
            String type = isSystem ? "sys" : "cus";
            viewTpaMenuSetVO.setIsSystem(isSystem);
            viewTpaMenuSetVO.setType(type);
        });

        /** 根据 objId 判断是否是虚拟表单
         *  如果是虚拟表单，则返回 dataset 与 isVirtualForm: false
         *  如果不是虚拟表单，则返回 formId */
        Map<String,Object> res = new HashMap<>();
        // At most one of two extra entries is added: a dataset descriptor for a virtual form, or a
        // formId string when the object has a form. If there is neither, the map carries only the
        // view groups.
        boolean isVform = vformUtil.checkVformByObjId(objId,user.getTenantKey());
        if (isVform) {
            res.put("isVirtualForm",false);
            // The object row supplies the source id, name, source type and group for the dataset;
            // isPhysical is always false in this branch.
            Obj obj = objDao.selectObjByPrimaryKey(objId);
            Map<String, Object> dataset = new HashMap<>();
            dataset.put("id", obj.getVformSourceId());
            dataset.put("text", obj.getObjName());
            dataset.put("type", obj.getVformSourceType());
            dataset.put("groupId", obj.getVformGroupId());
            dataset.put("isPhysical", false);
            res.put("dataset",dataset);
        } else {
            // Form lookup by module and object id; a missing form just leaves formId out instead
            // of failing.
            Form form = formService.queryFormByModuleAndTargetId(ModuleSource.ebuilder, objId, user.getTenantKey());
            if (form != null) {
                Long formId = form.getId();
                res.put("formId", Util.null2String(formId));
            }
        }
        //根据视图类型进行分类
        Map<String,List<EbCommonViewTpaMenuSetVO>> viewTpaMenuSetVOMap = viewTpaMenuSetVOList.stream().collect(Collectors.groupingBy(EbCommonViewTpaMenuSetVO::getViewType));
        // Groups come from groupingBy on view type, so every row needs a non-null type. Each
        // non-empty group is converted by its builder and stored under the untrimmed type string,
        // while the switch matches the trimmed one.
        viewTpaMenuSetVOMap.forEach((viewType,viewTpas)->{
            if (CollectionUtils.isEmpty(viewTpas)){
                // 空数组不放入结果集
                return;
            }
            // 转换数据，包括处理多语言、补充字段
            switch (viewType.trim()) {
                case "tableView" :
                    res.put(viewType,this.getTableView(viewTpas,user));
                    break;
                case "calendarView" :
                    res.put(viewType,this.getCalendarView(viewTpas,user));
                    break;
                case "ganttView" :
                    res.put(viewType,this.getGanttView(viewTpas,user));
                    break;
                case "kanbanView" :
                    res.put(viewType,this.getKanbanView(viewTpas,user));
                    break;
                case "mindMapView" :
                    res.put(viewType,this.getMindMapView(viewTpas,user));
                    break;
                case "occupyView" :
                    res.put(viewType,this.getOccupyView(viewTpas,user));
                    break;
                // Unrecognised view types are dropped from the result rather than returned raw.
                default:
                    break;
            }
        });
        // The result holds isVirtualForm/dataset or formId, plus one list per recognised view
        // type, e.g. {formId, tableView:[...], kanbanView:[...]}.
        return res;
    }

    /**
     * Converts each VO into a config PO by property copy and appends it to the caller's list. A VO
     * without relId becomes a new row initialised from the user; one with relId updates the row
     * whose id is that relId and gets a fresh update time.
     */
    private void transDatas(List<EbCommonViewTpaMenuSetVO> voList,List<EbCommonEbdfViewTpaConfigPO> configList, SimpleEmployee user){
        voList.forEach(vo->{
            EbCommonEbdfViewTpaConfigPO config = new EbCommonEbdfViewTpaConfigPO();
            BeanUtils.copyProperties(vo,config);
            // 新增
            if (Util.isEmpty(vo.getRelId())){
                BaseEntityUtil.initBaseAttr(config,user);
            }else {
                // 更新
                config.setId(vo.getRelId());
                config.setUpdateTime(DateUtils.getCurrentTimestamp());
            }
            configList.add(config);
        });
    }

    /**
     * 保存或者更新视图是否支持同步菜单数据、保存或删除视图与菜单的关联关系
     * @param viewTpaMenuSetRequest viewTpaMenuSetRequest
     * @return true or false
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean saveOrUpdateAllow(ViewTpaMenuSetRequest viewTpaMenuSetRequest, SimpleEmployee user) {
        // An empty or null list returns true at once, so no config rows are written and no remote
        // relation calls are made.
        List<EbCommonViewTpaMenuSetVO> viewTpaList = viewTpaMenuSetRequest.getViewTpaMenuSetVOList();
        if (CollectionUtils.isEmpty(viewTpaList)) {
            return true;
        }
        // 新增视图设置关联关系数据
        List<EbCommonViewTpaMenuSetVO> addList = viewTpaList.stream().filter(v->Util.isEmpty(v.getRelId())).collect(Collectors.toList());
        // Rows without relId are inserted and rows with relId are updated. Both batches run in the
        // same transaction, so an exception in either rolls back both.
        if (!CollectionUtils.isEmpty(addList)) {
            List<EbCommonEbdfViewTpaConfigPO> addConfigList = new ArrayList<>(addList.size());
            transDatas(addList,addConfigList,user);
            // saveBatch and updateBatchById are the batch writes inherited from the base service.
            this.saveBatch(addConfigList);
        }
        // 更新视图设置关联关系数据
        List<EbCommonViewTpaMenuSetVO> updateList = viewTpaList.stream().filter(v->!Util.isEmpty(v.getRelId())).collect(Collectors.toList());
        if (!CollectionUtils.isEmpty(updateList)) {
            List<EbCommonEbdfViewTpaConfigPO> updateConfigList = new ArrayList<>(updateList.size());
            transDatas(updateList,updateConfigList,user);
            this.updateBatchById(updateConfigList);
        }
        // 视图设置关联关系数据更新完成

        Long menuId = viewTpaMenuSetRequest.getMenuId();
        // Relation changes are driven by allowSet, independent of insert versus update. A value of
        // 1 adds the view to the menu, 0 removes it, and any other value, including null, touches
        // no relation. For example, views A(allowSet 1), B(0) and C(null) give add [A] and delete
        // [B].
        List<Long> addBusinessIds = new ArrayList<>();
        List<Long> deleteBusinessIds = new ArrayList<>();
        for (EbCommonViewTpaMenuSetVO viewTpaMenuSetVO : viewTpaList) {
            if (Util.equals(viewTpaMenuSetVO.getAllowSet(),1)) {
                addBusinessIds.add(viewTpaMenuSetVO.getViewId());
            }
            if (Util.equals(viewTpaMenuSetVO.getAllowSet(),0)) {
                deleteBusinessIds.add(viewTpaMenuSetVO.getViewId());
            }
        }
        WeaResult<String> saveResult = null;
        WeaResult<String> deleteResult = null;
        // Each remote call runs only when its id list is non-empty. A non-200 code is logged but
        // not thrown, so the transaction still commits and the method still returns true.
        if (Util.isNotEmpty(addBusinessIds)){
            // 保存视图与菜单的关联关系
            saveResult = remoteEbMenuService.onlySaveBusinessMenuRelation(menuId, addBusinessIds, MenuType.view.name(),user.getTenantKey(), user.getEmployeeId());
            if(saveResult.getCode() != 200){
                log.error("add right error: " + JSONUtil.stringify(saveResult));
            }
        }
        if (Util.isNotEmpty(deleteBusinessIds)){
            // 删除视图与菜单的关联关系
            deleteResult = remoteEbMenuService.batchDelBusinessMenuRelation(menuId, deleteBusinessIds, MenuType.view.name(),user.getTenantKey(), user.getEmployeeId());
            if(deleteResult.getCode() != 200){
                log.error("delete right error: " + JSONUtil.stringify(deleteResult));
            }
        }
        // Returns true on every path that finishes; the outcomes of the remote relation calls
        // reach only the log.
        return true;
    }

    /**
     * Looks the view id up among the queried rows and reports system when that row's third-party
     * flag is null or 0; an id not among them yields false. The map is rebuilt on every call, and
     * duplicate view ids keep the first row.
     */
    private boolean isSystem(List<EbCommonViewTpaMenuSetVO> viewTpas,Long viewId){
        Map<Long,EbCommonViewTpaMenuSetVO> viewTpaMap = viewTpas.stream().collect(Collectors.toMap(EbCommonViewTpaMenuSetVO::getViewId,v->v,(k1,k2)->k1));
        EbCommonViewTpaMenuSetVO viewTpa = viewTpaMap.get(viewId);
        return viewTpa != null && (viewTpa.getThirdPartyFlag() == null || viewTpa.getThirdPartyFlag() == 0);
    }


    /**
     * 获取列表数据
     * @param listTpas 关联关系列表
     * @return 列表
     */
    private List<ListMultilingual> getTableView(List<EbCommonViewTpaMenuSetVO> listTpas,SimpleEmployee user){
        // Output follows the order of the list records returned by the DAO, not the order of
        // listTpas; ids with no record are left out.
        List<ListMultilingual> listMultilinguals = new ArrayList<>(listTpas.size());
        String tenantKey = user.getTenantKey();
        Long userId = user.getId();
        List<Long> listIds = listTpas.stream().map(EbCommonViewTpaMenuSetVO::getViewId).collect(Collectors.toList());
        List<com.zalmevel.ebuilder.form.common.entity.list.List> listList = ebCommonlistDao.getListByIds(listIds, user.getTenantKey());
        // Names and descriptions are resolved in bulk up front, keyed by label id, so the loop
        // only does map lookups.
        Map<Long, String> i18nListName = mutilangSetHelper.getI18nListName(listList, user);
        Map<Long, String> i18nListDesc = mutilangSetHelper.getI18nListDesc(listList, user);
        Obj obj;
        // The owning object is read once from the first record, since every view in the group came
        // from the same objId query. With no records it stays null, and third-party support
        // becomes false.
        if (!CollectionUtils.isEmpty(listList)) {
            obj = objDao.selectByPrimaryKey(listList.get(0).getObjId(), tenantKey);
        } else {
            obj = null;
        }
        listList.forEach(list->{
            // Records with condition data get a readable condition text and use their own id as
            // condition id. These fields are set before the property copy, so they reach the
            // output.
            if(!Util.isEmpty(list.getConditionData())){
                list.setConditionId(list.getId());
                list.setConditionText(SqlUtil.getNewSqlText(list.getConditionData(), ""));
            }
            ListMultilingual listMultilingual = new ListMultilingual();
            BeanUtils.copyProperties(list,listMultilingual);
            // 视图名
            Long nameLabelId = list.getNameLabelId();
            // The copied plain name stays unless the label id counts as internationalised; in that
            // case the name is replaced by the packed multilingual map. The description follows
            // the same rule.
            if (mutilangSetHelper.hasBeenInternationalized(nameLabelId)) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nListName.get(nameLabelId), nameLabelId);
                listMultilingual.setName(nameMap);
            }
            // 视图描述
            Long viewDescribeLabelId = list.getViewDescribeLabelId();
            if (mutilangSetHelper.hasBeenInternationalized(viewDescribeLabelId)) {
                Map<String, Object> describeMap = mutilangSetHelper.packingMultilangsetMap(i18nListDesc.get(viewDescribeLabelId), viewDescribeLabelId);
                listMultilingual.setDescribe(describeMap);
            }
            // The system flag and type come from the queried rows in listTpas, matched by view id,
            // not from the list record.
            boolean isSystem = isSystem(listTpas, list.getId());
            listMultilingual.setIsSystem(isSystem);
            listMultilingual.setType(isSystem ? "sys": "cus");
            // 是否支持同步至第三方
            listMultilingual.setThirdPartySupport(getThirdPartySupport(obj,list.getListModeType()));
            listMultilinguals.add(listMultilingual);
        });
        return listMultilinguals;
    }

    /**
     * Supported only when the object's table type is "physical" and the list mode is empty or "1".
     * A physical object with mode null or "1" gives true. Mode "2", a non-physical table or a null
     * object gives false.
     */
    private boolean getThirdPartySupport(Obj obj,String listModuleType){
        if (obj == null){
            return false;
        }
        // 仅物理表，且列表模式为空或为 "1" 时支持
        return Util.equals("physical", obj.getTableType())
                && (Util.isEmpty(listModuleType)|| Util.equals("1",listModuleType));
    }


    /**
     * 获取 日历 数据
     * @param viewTpas 关联关系
     * @return 日历
     */
    private List<ViewListMultilingual> getCalendarView(List<EbCommonViewTpaMenuSetVO> viewTpas,SimpleEmployee user){
        // Same steps as the list builder, without condition text or third-party support: reload
        // the records by id, resolve their advanced-view names in one call, copy each record into
        // a multilingual DTO and set the system flag from viewTpas.
        List<ViewListMultilingual> calendarMultilingualLists = new ArrayList<>(viewTpas.size());
        String tenantKey = user.getTenantKey();
        Long userId = user.getId();
        List<Long> viewIds = viewTpas.stream().map(EbCommonViewTpaMenuSetVO::getViewId).collect(Collectors.toList());
        // Output follows the DAO's record order; ids without a record are absent.
        List<ViewList> calendarList = ebCommoncalendarResourceDao.getViewListByIds(tenantKey, viewIds);
        Map<Long, String> i18nCalendar = mutilangSetHelper.getI18nAdvancedViewName(calendarList, user);
        calendarList.forEach(calendar->{
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(calendar,viewListMultilingual);

            Long advancedViewNameId = calendar.getAdvancedViewNameId();
            // The name is replaced by the multilingual map only when its label id is
            // internationalised; otherwise the copied name stays.
            if (mutilangSetHelper.hasBeenInternationalized(advancedViewNameId)) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nCalendar.get(advancedViewNameId), advancedViewNameId);
                viewListMultilingual.setName(nameMap);
            }
            boolean isSystem = isSystem(viewTpas, calendar.getId());
            viewListMultilingual.setIsSystem(isSystem);
            viewListMultilingual.setType(isSystem ? "sys": "cus");
            calendarMultilingualLists.add(viewListMultilingual);
        });
        return calendarMultilingualLists;
    }

    /**
     * 看板
     * @param viewTpas 关联关系
     * @return 看板
     */
    private List<ViewListMultilingual> getKanbanView(List<EbCommonViewTpaMenuSetVO> viewTpas,SimpleEmployee user){
        // Kanban records go through the same copy, name and system-flag steps as calendars, using
        // the kanban mapper's id query.
        List<ViewListMultilingual> kanbanMulList = new ArrayList<>(viewTpas.size());
        String tenantKey = user.getTenantKey();
        Long userId = user.getId();
        List<Long> viewIds = viewTpas.stream().map(EbCommonViewTpaMenuSetVO::getViewId).collect(Collectors.toList());
        List<ViewList> kanbanList = ebCommonkanbanDao.getListByIds(tenantKey, viewIds);

        Map<Long, String> i18nKanban = mutilangSetHelper.getI18nAdvancedViewName(kanbanList, user);
        kanbanList.forEach(kanban->{
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(kanban,viewListMultilingual);

            Long advancedViewNameId = kanban.getAdvancedViewNameId();
            if (mutilangSetHelper.hasBeenInternationalized(advancedViewNameId)) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nKanban.get(advancedViewNameId), advancedViewNameId);
                viewListMultilingual.setName(nameMap);
            }
            boolean isSystem = isSystem(viewTpas, kanban.getId());
            viewListMultilingual.setIsSystem(isSystem);
            viewListMultilingual.setType(isSystem ? "sys": "cus");
            kanbanMulList.add(viewListMultilingual);
        });
        return kanbanMulList;
    }


    /**
     * 甘特
     * @param viewTpas 关联关系
     * @return 甘特
     */
    private List<ViewListMultilingual> getGanttView(List<EbCommonViewTpaMenuSetVO> viewTpas,SimpleEmployee user){
        // Gantt charts follow the same steps as calendars and kanbans; the gantt mapper supplies
        // the records.
        List<ViewListMultilingual> ganttMulList = new ArrayList<>(viewTpas.size());
        String tenantKey = user.getTenantKey();
        Long userId = user.getId();
        List<Long> viewIds = viewTpas.stream().map(EbCommonViewTpaMenuSetVO::getViewId).collect(Collectors.toList());
        List<ViewList> ganttList = ebCommonganttDao.getViewListByIds(tenantKey, viewIds);
        // The name map is keyed by each chart's advanced-view name label id.
        Map<Long, String> i18nKanban = mutilangSetHelper.getI18nAdvancedViewName(ganttList, user);
        for (ViewList o : ganttList) {
            ViewListMultilingual viewListMultilingual = new ViewListMultilingual();
            BeanUtils.copyProperties(o, viewListMultilingual);

            Long advancedViewNameId = o.getAdvancedViewNameId();
            if (mutilangSetHelper.hasBeenInternationalized(advancedViewNameId)) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nKanban.get(advancedViewNameId), advancedViewNameId);
                viewListMultilingual.setName(nameMap);
            }
            boolean isSystem = isSystem(viewTpas, o.getId());
            viewListMultilingual.setIsSystem(isSystem);
            viewListMultilingual.setType(isSystem ? "sys": "cus");
            ganttMulList.add(viewListMultilingual);
        }
        return ganttMulList;
    }

    /**
     * 资源占用视图
     * @param viewTpas 关联关系
     * @param user 用户
     * @return 资源占用视图
     */
    private List<Object> getOccupyView(List<EbCommonViewTpaMenuSetVO> viewTpas,SimpleEmployee user){
        // Builds plain maps instead of DTOs, so only id, objId, name, pageId, createTime, isSystem
        // and type are returned. The ids are turned into strings by concatenation.
        List<Object> resourceUsageList = new ArrayList<>(viewTpas.size());
        String tenantKey = user.getTenantKey();
        Long userId = user.getId();
        List<Long> viewIds = viewTpas.stream().map(EbCommonViewTpaMenuSetVO::getViewId).collect(Collectors.toList());
        List<ResourceUsage> resourceUsages = ebCommonresourceUsageDao.getListByIds(viewIds, tenantKey);
        Map<Long, String> i18nResourceUsagesName = mutilangSetHelper.getI18nResourceUsagesName(resourceUsages, user);
        for (ResourceUsage resourceUsage : resourceUsages) {
            Map<String, Object> resourceUsageObj = new HashMap<>();
            resourceUsageObj.put("id", resourceUsage.getId() + "");
            resourceUsageObj.put("objId", resourceUsage.getObjId() + "");
            resourceUsageObj.put("name", resourceUsage.getName());
            resourceUsageObj.put("pageId", resourceUsage.getPageId() + "");
            resourceUsageObj.put("createTime", resourceUsage.getCreateTime());

            // The name entry first holds the plain name and is overwritten by the multilingual map
            // when the label id is internationalised, so its value is either a String or a Map.
            Long nameLabelId = resourceUsage.getNameLabelId();
            if (mutilangSetHelper.hasBeenInternationalized(nameLabelId)) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nResourceUsagesName.get(nameLabelId), nameLabelId);
                resourceUsageObj.put("name", nameMap);
            }
            // The flag is taken from the queried rows by resource-usage id, with the same
            // null-or-0 rule as the other builders.
            boolean isSystem = isSystem(viewTpas, resourceUsage.getId());
            resourceUsageObj.put("isSystem", isSystem);
            resourceUsageObj.put("type", isSystem ? "sys": "cus");
            resourceUsageList.add(resourceUsageObj);
        }
        return resourceUsageList;
    }

    /**
     * 思维导图
     * @param viewTpas 关联关系
     * @param user  用户
     * @return  思维导图
     */
    private List<Object> getMindMapView(List<EbCommonViewTpaMenuSetVO> viewTpas,SimpleEmployee user){
        // Same map shape as the occupy builder. Here pageId goes through null2String, and name
        // switches to the multilingual map when it is internationalised.
        List<Object> mindMapList = new ArrayList<>(viewTpas.size());
        String tenantKey = user.getTenantKey();
        Long userId = user.getId();
        List<Long> viewIds = viewTpas.stream().map(EbCommonViewTpaMenuSetVO::getViewId).collect(Collectors.toList());
        // Records come back in the mapper's order, and ids with no mind map are left out.
        List<Mindmap> mindMaps = ebCommonmindMapCfgDao.getMindmapListByIds(viewIds, tenantKey);
        Map<Long, String> i18nMindMapName = mutilangSetHelper.getI18nMindMapName(mindMaps, user);
        for (Mindmap mindMap : mindMaps) {
            Map<String, Object> boardObj = new HashMap<>();
            boardObj.put("id", mindMap.getId() + "");
            boardObj.put("objId", mindMap.getId() + "");
            boardObj.put("name", mindMap.getName());
            boardObj.put("pageId", Util.null2String(mindMap.getPageId()));
            boardObj.put("createTime", mindMap.getCreateTime());

            Long mindmapNameLabelId = mindMap.getMindmapNameLabelId();
            if (mutilangSetHelper.hasBeenInternationalized(mindmapNameLabelId)) {
                Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(i18nMindMapName.get(mindmapNameLabelId), mindmapNameLabelId);
                boardObj.put("name", nameMap);
            }
            // The system flag is matched against viewTpas by mind map id; an id missing there
            // gives false and type "cus".
            boolean isSystem = isSystem(viewTpas, mindMap.getId());
            boardObj.put("isSystem",isSystem);
            boardObj.put("type", isSystem ? "sys" : "cus");
            mindMapList.add(boardObj);
        }
        return mindMapList;
    }
}
