package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.list.order.ListOrderBaseService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.service.SetTopRuleService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.codeblock.service.EbCommonCodeBlockService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListGroupSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterGroupService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterSetService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListPermissionService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {
    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private EbCommonListFilterSetDao ebCommonlistFilterSetDao;

    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private ConditionEditorDao conditionEditorDao;

    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private GroupDao groupDao;

    @Autowired
    private EbCommonListGroupSetDao ebCommonlistGroupSetDao;

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private EbCommonListActionDao ebCommonlistActionDao;

    @Autowired
    private SetTopRuleService setTopRuleService;

    @Autowired
    private VformUtil vformUtil;

    @Qualifier("ebuilderform_EbCommonCodeBlockServiceImpl")
    @Autowired
    private EbCommonCodeBlockService ebCommoncodeBlockService;

    @Qualifier("ebuilderform_EbCommonListFilterSetServiceImpl")
    @Autowired
    private EbCommonListFilterSetService ebCommonlistFilterSetService;

    @Qualifier("ebuilderform_EbCommonListFilterGroupServiceImpl")
    @Autowired
    private EbCommonListFilterGroupService ebCommonlistFilterGroupService;

    @Autowired
    private EbCommonListOrderPublicDao ebCommonlistOrderPublicDao;

    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;

    @Autowired
    private ListOrderBaseService listOrderBaseService;

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private EbCommonListPermissionService ebCommonListPermissionService;

    @Autowired
    private ListPersonalColumnService listPersonalColumnService;

    User userTemp = null;

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module="form", function="advancedview", operateType="4", operateTypeName = "复制表格", groupid="List", groupName = "表格")
    public com.zalmevel.ebuilder.form.common.entity.list.List copyList(@ElogPrimaryKey Long listId, String listName, SimpleEmployee user, ButtonEventRequest buttonEventRequestd) {
        // A copy counts as a third-party list only when the request flag is exactly 1. That choice
        // sets the log group, the permission config and the flag (1 or 0) used to query every
        // child table below.
        boolean isTpa = buttonEventRequestd.getThirdPartyFlag() != null && buttonEventRequestd.getThirdPartyFlag() == 1;
        if (isTpa) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        userTemp = user;
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), tenantKey);
        // This snapshot must be taken before the id, name and label ids are overwritten. Later
        // steps read the source list's id, label ids and vform settings from it.
        com.zalmevel.ebuilder.form.common.entity.list.List oldList = (com.zalmevel.ebuilder.form.common.entity.list.List)BaseEntityUtil.copyBean(list, com.zalmevel.ebuilder.form.common.entity.list.List.class);
        boolean isVform = vformUtil.checkVformByObjId(list.getObjId(), tenantKey);

        LoggerContext<AdvancedviewLoggerContext> loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(list.getName());
        }
        // The new id is set first so that every child row created below can point at it through
        // list.getId().
        list.setId(IdGenerator.generate());
        if (!Util.isEmpty(listName)) {
            list.setName(listName);
        } else {
            // With no name given, a localized suffix is appended to the source name. For example,
            // "Orders" becomes "Orders-" followed by the label text.
            String copyStr = SystemEnv.getHtmlLabelName(54010L, languageId, tenantKey, "复制"); //复制
            list.setName(list.getName() + "-" + copyStr);
        }
        // Names are capped at 100 characters. A 98-character source name plus the suffix is cut
        // back to 100.
        if (list.getName().length() > 100) {
            list.setName(list.getName().substring(0, 100));
        }
        Long conditionId = Util.getLongValue(list.getConditionId(), 0L);
        // A condition id of 0 or less (including a missing one) means there is no condition.
        // Otherwise the condition row is cloned under a new id, so the two lists never share one
        // editable condition.
        if (conditionId > 0) {
            ConditionEditor conditionEditor = conditionEditorDao.getById(conditionId, list.getTenantKey());
            Long newConditionId = IdGenerator.generate();
            conditionEditor.setId(newConditionId);
            conditionEditor.setCreateTime(DateUtils.getCurrentTimestamp());
            conditionEditor.setCreator(user.getEmployeeId());
            if (Objects.isNull(conditionEditor.getHasDetailField())) {
                conditionEditor.setHasDetailField(false);
            }
            conditionEditorDao.add(conditionEditor);
            list.setConditionId(newConditionId);
        }
        // The copy is never the default list, even when the source was.
        list.setIsDefault("0");
        list.setCreateTime(new Date());
        list.setCreator(user.getEmployeeId());
        list.setThirdPartyFlag(buttonEventRequestd.getThirdPartyFlag());

        // Multilanguage labels are duplicated rather than shared, so renaming one list does not
        // rename the other.
        list.setNameLabelId(mutilangSetUtil.copyMultilangeSetV2(oldList.getNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
        list.setViewDescribeLabelId(mutilangSetUtil.copyMultilangeSetV2(oldList.getViewDescribeLabelId(), user.getEmployeeId(), user.getTenantKey()));
        ListPO listPO = (ListPO) EBBaseEntity.convert(list, ListPO.class);
        listPO.setGirdShowColumn(list.getGridShowColumn());
        // The set-top type is converted to an Integer for the PO. A null value stays null instead
        // of becoming 0.
        listPO.setSetTopType(list.getSetTopType() == null ? null : Integer.valueOf(Util.getIntValue(list.getSetTopType())));
        listPO.setCreateTime(DateUtils.getCurrentTimestamp());
        listBaseService.save(listPO);
        // Set-top rules are copied only for fixed set-top, meaning both setTop and setTopType are
        // "1".
        if (Util.null2String(list.getSetTop()).equals("1") &&  "1".equals(list.getSetTopType())) { // 判断固定置顶
            setTopRuleService.copySetTopRuleByListId(listId, list.getId(), user);
        }
        // 复制权限
        TPSearchDto tPSearchDto = TPSearchDto.systemConfig;
        if (isTpa) {
            tPSearchDto = TPSearchDto.thirdPartyConfig;
        }
        ebCommonListPermissionService.copyListPermission(listId, list.getId(), tPSearchDto, user);
        // 列表操作按钮
        List<ListAction> listActions = ebCommonlistActionDao.getAllByListId(listId, user.getTenantKey());
        if (Util.isNotEmpty(listActions)) {
            for (ListAction listAction : listActions) {
                listAction.setId(IdGenerator.generate());
                listAction.setCreator(user.getEmployeeId());
                listAction.setCreateTime(DateUtils.getCurrentTimestamp());
                listAction.setListId(list.getId());
                listAction.setActionNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listAction.getActionNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
            }
            ebCommonlistActionDao.addList(listActions);
        }
        // PC和移动列表字段分开查询
        PublicFieldDto publicFieldDto = new PublicFieldDto(1, null, isTpa ? 1 : 0);
        List<ListField> listFields;
        if (isVform) {
            // Vform lists build their fields from the form definition. Other lists read the stored
            // PC fields and then append the detail-table fields, so both kinds get copied and
            // remapped below.
            listFields = ebCommonlistUtil.getVformListField(oldList, user.getTenantKey());
        } else {
            listFields = ebCommonlistPublicDao.getListFields(listId, user, publicFieldDto);
            listFields.addAll(ebCommonlistPublicDao.getListDetailFields(listId, user.getTenantKey(), isTpa ? 1 : 0));
        }
        //原表格字段复制字符串
        String oldListFieldJson = JSON.toJSONString(listFields);
        //表格字段id集合
        List<Long> listFieldIds = listFields.stream().map(ListField::getId).collect(Collectors.toList());
        //新表格要保存的表单字段操作按钮
        List<ListFieldAction> listFieldActions = new ArrayList<>();
        // The action query is skipped when there are no fields, so it is never called with an
        // empty id list.
        if (Util.isNotEmpty(listFieldIds)) {
            listFieldActions = fieldDao.getAllByListFieldId(listFieldIds, user.getTenantKey());
        }
        // 复制个性化列字段
        listPersonalColumnService.getCopyPersonalListField(listId, list, user);

        List<ListField> newListFields = new ArrayList<>();
        for (ListField listField : listFields) {
            listField.setId(IdGenerator.generate());
            listField.setListId(list.getId());
            listField.setCreator(user.getEmployeeId());
            listField.setCreateTime(new Date());
            if (Util.isEmpty(listField.getConversionSet())) {
                listField.setConversionSet("[]");
            }
            listField.setShowNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listField.getShowNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
            newListFields.add(listField);
        }

        List<ListField> listMobileFields;
        if(isVform){
            listMobileFields = ebCommonlistUtil.getVformListField(oldList, true, user.getTenantKey());
        } else {
            listMobileFields = ebCommonlistDao.getMobileListFields(listId, user.getTenantKey(),isTpa ? 1 : 0);
        }

        // These are independent objects rebuilt from the snapshot, so they still carry the old
        // ids.
        List<ListField> oldListFieldList = JSON.parseArray(oldListFieldJson, ListField.class);
        //表格映射表 key:旧字段id  value:新字段id
        Map<String,String> fieldIdMap =new HashMap<>();
        // Old and new fields are paired by their form field id, and the first match wins. If two
        // list fields share a fieldId, both old ids map to the first new field. The map keys and
        // values are id strings.
        for(ListField listField : oldListFieldList){
            for(ListField newlistField : newListFields){
                if(listField.getFieldId().equals(newlistField.getFieldId())){
                    fieldIdMap.put(StringUtils.toString(listField.getId()),StringUtils.toString(newlistField.getId()));
                    break;
                }
            }
        }
        for (ListFieldAction listFieldAction : listFieldActions) {
            listFieldAction.setId(IdGenerator.generate());
            listFieldAction.setCreator(user.getEmployeeId());
            listFieldAction.setCreateTime(DateUtils.getCurrentTimestamp());
            // Each action is moved to the new list field that matches its old list field id
            // through fieldIdMap.
            listFieldAction.setListFieldId(Util.getLongValue(fieldIdMap.get(StringUtils.toString(listFieldAction.getListFieldId()))));
            listFieldAction.setActionNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listFieldAction.getActionNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
            listFieldAction.setInterfaceDescLabelId(mutilangSetUtil.copyMultilangeSetV2(listFieldAction.getInterfaceDescLabelId(),user.getEmployeeId(), user.getTenantKey()));
        }
        if (Util.isNotEmpty(listFieldActions))
            fieldDao.addListFieldActionList(listFieldActions);

        // Mobile fields are added to the same list after the PC fields have been mapped. As a
        // result they never appear in fieldIdMap, and their ids are not remapped for actions.
        for (ListField listMobileField : listMobileFields) {
            listMobileField.setId(IdGenerator.generate());
            listMobileField.setListId(list.getId());
            listMobileField.setCreator(user.getEmployeeId());
            listMobileField.setCreateTime(new Date());
            listMobileField.setIsMobile(1);
            if (Util.isEmpty(listMobileField.getConversionSet())) {
                listMobileField.setConversionSet("[]");
            }
            listMobileField.setShowNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listMobileField.getShowNameLabelId(),user.getEmployeeId(), user.getTenantKey()));
            newListFields.add(listMobileField);
        }
        // 分批插入PC和移动表格字段
        if (newListFields.size() > 0) {
            // Inserts are done in batches of 50 rows. For example, 120 fields become three calls
            // of 50, 50 and 20.
            List<List<ListField>> partition = Lists.partition(newListFields, 50);
            partition.forEach(
                    newTempListFields ->{
                        ebCommonlistDao.addListFields(newTempListFields);
                    }
            );

        }
        List<ListOrder> listOrders;
        if(isVform){
            listOrders= ebCommonlistUtil.getVformListOrder(listId, user);
        } else {
            listOrders = ebCommonlistOrderPublicDao.getOrders(listId, user.getTenantKey(),isTpa ? 1 : 0);
        }
        List<ListOrder> newListOrders = new ArrayList<>();
        for (ListOrder listOrder : listOrders) {
            listOrder.setId(IdGenerator.generate());
            listOrder.setListId(list.getId());
            listOrder.setCreator(user.getEmployeeId());
            listOrder.setCreateTime(new Date());
            newListOrders.add(listOrder);
        }
        if (newListOrders.size() > 0) {
            listOrderBaseService.addListOrders(newListOrders);
        }

        List<ListFilter> listFilters;
        if(isVform){
            listFilters = ebCommonlistUtil.getVformListFilters(oldList, tenantKey);
        } else {
            listFilters = ebCommonlistFilterDao.getSearchFilters(listId, user.getTenantKey(), isTpa ? 1 : 0);
        }

        List<ListFilter> newListFilters = new ArrayList<>();
        List<ListGroupSet> newListGroupSets = new ArrayList<>();

        // The filter sets and group sets are fetched with the source filter id. That has to happen
        // before the filter gets its new id on the next lines.
        for (ListFilter listFilter : listFilters) {
            List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listFilter.getId(), user.getTenantKey(), obj.getId());
            // Group sets here are looked up with the filter id as their group id. They are
            // collected and inserted together with the advanced-group sets further down.
            List<ListGroupSet> listGroupSets = ebCommonlistGroupSetDao.getByGroupIds(Collections.singletonList(listFilter.getId()),user.getTenantKey());
            List<EbCommonListFilterSetPO> newListFilterSets = new ArrayList<>();
            listFilter.setId(IdGenerator.generate());
            String startValue = "";
            listFilter.setListId(list.getId());

            for (ListFilterSet listFilterSet : listFilterSets) {
                Long listFilterSetId = listFilterSet.getId();
                listFilterSet.setFilterId(listFilter.getId());
                listFilterSet.setId(IdGenerator.generate());
                listFilterSet.setCreator(user.getEmployeeId());
                listFilterSet.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
                newListFilterSets.add(EBBaseEntity.convert(listFilterSet, EbCommonListFilterSetPO.class));
                // 筛选项默认值指向复制后的筛选项id
                if (StringUtils.toString(listFilterSetId).equals(listFilter.getStartValue())) {
                    startValue = StringUtils.toString(listFilterSet.getId());
                }
            }
            //复制分组字段
            for (ListGroupSet listGroupSet : listGroupSets) {
                listGroupSet.setGroupId(listFilter.getId());
                listGroupSet.setListId(list.getId());
                listGroupSet.setId(IdGenerator.generate());
                listGroupSet.setCreator(user.getEmployeeId());
                listGroupSet.setCreateTime(DateUtil.getTimestamp());
                newListGroupSets.add(listGroupSet);
            }
            if (newListFilterSets.size() > 0) {
                ebCommonlistFilterSetService.saveBatch(newListFilterSets);
            }
            // An empty startValue means no set matched, so the original default value stays.
            if (Util.isNotEmpty(startValue)) {
                listFilter.setStartValue(startValue);
            }
            listFilter.setShowNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listFilter.getShowNameLabelId(),user.getEmployeeId(),user.getTenantKey()));
            newListFilters.add(listFilter);
        }
        if (newListFilters.size() > 0) {
            ebCommonlistFilterDao.insertListFilters(newListFilters);
        }

        // 复制列表分组
        ebCommonlistFilterGroupService.copyGroupByTargetId(listId, list.getId(), tenantKey);

        // 复制高级分组
        List<ListGroup> groups = groupDao.getByListId(listId, user.getTenantKey(), isTpa ? 1 : 0, 0);

        Map<Long, List<ListGroupSet>> listGroupSetsMap = new HashMap<>();
        if (Util.isNotEmpty(groups)) {
            // All advanced-group sets are loaded in a single query and then bucketed by group id.
            // A group with no sets gets an empty list.
            listGroupSetsMap = ebCommonlistGroupSetDao.getByGroupIds(groups.stream().map(BaseEntity::getId).collect(Collectors.toList()), user.getTenantKey())
                    .stream().collect(Collectors.groupingBy(ListGroupSet::getGroupId));
        }
        List<ListGroup> newGroups = new ArrayList<>();
        for (ListGroup group : groups) {
            // The sets are looked up with the old group id before the group is given its new id.
            List<ListGroupSet> listGroupSets = listGroupSetsMap.getOrDefault(group.getId(), Collections.emptyList());
            group.setListId(list.getId());
            group.setId(IdGenerator.generate());
            group.setCreator(user.getEmployeeId());
            group.setCreateTime(DateUtils.getCurrentTimestamp());

            group.setTenantKey(tenantKey);
            newGroups.add(group);
            for (ListGroupSet listGroupSet : listGroupSets) {
                listGroupSet.setGroupId(group.getId());
                listGroupSet.setListId(list.getId());
                listGroupSet.setId(IdGenerator.generate());
                listGroupSet.setCreator(user.getEmployeeId());
                listGroupSet.setCreateTime(DateUtil.getTimestamp());
                listGroupSet.setSetNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listGroupSet.getSetNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
                newListGroupSets.add(listGroupSet);
            }
        }
        if (Util.isNotEmpty(newGroups)) {
            groupDao.batchInsert(newGroups);
        }
        if (Util.isNotEmpty(newListGroupSets)) {
            ebCommonlistGroupSetDao.batchInsert(newListGroupSets);
        }

        // 复制列表统计项
        copyStatistics(listId, list.getId(), user);


        // A button's showPosition is a JSON object keyed by "<listId>_table". When the source list
        // has an entry, the same value is added under the new list's key, so the button also shows
        // on the copy. The source entry is left in place.
        List<Button> buttonList = buttonDao.getButtonsBy(list.getObjId(), user.getTenantKey());
        for (Button button : buttonList) {
            // This is a plain substring check on the raw JSON before parsing it. A button without
            // the source key is not touched.
            if (Util.isNotEmpty(button.getShowPosition()) && button.getShowPosition().contains(listId + "_table")) {
                JSONObject showPositionObject = JSONObject.parseObject(button.getShowPosition());
                showPositionObject.put(list.getId() + "_table", showPositionObject.get(listId + "_table"));
                button.setShowPosition(showPositionObject.toJSONString());
                buttonDao.updateById(button);
            }
        }
        //复制表格样式中的代码块
        String viewType = Util.null2String(buttonEventRequestd.getViewType());
        // Code blocks in the table style are copied only when the request's view type is
        // "tableView". A null view type is treated as an empty string.
        if (viewType.equals("tableView")) {
            ebCommoncodeBlockService.copyCodeBlock(oldList.getId(), list.getId(), viewType, user, obj.getAppId());
        }
        /**
         * 记录日志到记录日志菜单
         */
        try {
            // This separately records the copy as a "create table" entry in the log menu. Any
            // failure is only logged, so it never rolls back the copy.
            LoggerContext loggerContext4copy = new LoggerContext();
            loggerContext4copy.setModuleName("form");
            loggerContext4copy.setFunctionName("advancedview");
            loggerContext4copy.setOperateType("1");
            loggerContext4copy.setOperateTypeName(SystemEnv.getHtmlLabelName(190255L, languageId, tenantKey, "新建表格"));
            loggerContext4copy.setGroupId("List");
            loggerContext4copy.setGroupNameLabel(SystemEnv.getHtmlLabelName(190256L, languageId, tenantKey, "表格"));
            loggerContext4copy.setTargetId(list.getId() + "");
            loggerContext4copy.setTargetName(list.getName() + "");
            loggerContext4copy.setNewValues(this.getListForCreate(list.getId()));
            ebuilderLoggerTemplate.write(loggerContext4copy);
        } catch (Exception e) {
            log.error("copy log error:", e);
        }

        // 发布事件总线消息
        EbCommonListUtil.publish(list, user, EventBusMessageType.add);
        return list;
    }

}
