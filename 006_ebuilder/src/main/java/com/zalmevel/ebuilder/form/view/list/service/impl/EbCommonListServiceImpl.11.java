package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.formapi.FormDataImportAPIService;
import com.zalmevel.common.form.formdataimport.FormDataImportEntity;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.dto.view.ListInfoDto;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.data.databatch.BatchAdd;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatisticsJoinField;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsJoinFieldDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonBatchAddRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService,MultilangSetService {
    @Autowired(required = true)
    private EbCommonListDao ebCommonlistDao;
    @Autowired(required = true)
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired(required = true)
    private ObjDao objDao;
    @Autowired(required = true)
    private VirtualFormUtil virtualFormUtil;
    @Autowired(required = true)
    private EbCommonListLogUtil ebCommonlogUtil;
    @Autowired
    private ConditionEditorDao conditionEditorDao;
    @Autowired
    private FormDataImportAPIService formDataImportAPIService;

    @Autowired
    private EbCommonListStatisticsDao ebCommonstatisticsDao;
    @Autowired
    private EbCommonListStatisticsJoinFieldDao ebCommonstatisticsJoinFieldDao;
    @Autowired
    private VformUtil vformUtil;
    @Autowired(required = true)
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private EbCache cache;
    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * Copies every statistic of listId onto newListId, along with its join fields and its filter
     * condition. Each copy gets fresh base attributes for user. Nothing is inserted when the
     * source list has no statistics.
     */
    @Override
    public void copyStatistics(Long listId, Long newListId, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        List<ListStatistics> statisticsList = ebCommonstatisticsDao.getByListId(listId, tenantKey, false);
        // Join fields are grouped by statistic id so each copied statistic finds its own join
        // fields with one map lookup instead of scanning the whole list.
        Map<Long, List<ListStatisticsJoinField>> statisticsJoinFieldGroup = ebCommonstatisticsJoinFieldDao.getByListId(listId, tenantKey, false)
                .stream().collect(Collectors.groupingBy(ListStatisticsJoinField::getStatisticsId));
        List<Long> StatisticConditionIds = statisticsList.stream().map(ListStatistics::getConditionId).collect(Collectors.toList());
        // The condition lookup is skipped entirely when no statistic exists, so getByIds is never
        // called with an empty id list.
        Map<Long, ConditionEditor> conditionMap = CollectionUtils.isEmpty(StatisticConditionIds) ? new HashMap<>() : conditionEditorDao.getByIds(StatisticConditionIds,
                tenantKey).stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));

        List<ListStatistics> newStatisticsList = new ArrayList<>();
        List<ListStatisticsJoinField> newStatisticsJoinFieldList = new ArrayList<>();
        List<ConditionEditor> newConditionList = new ArrayList<>();
        for (ListStatistics statistics : statisticsList) {
            ListStatistics newStatistics = new ListStatistics();
            BeanUtils.copyProperties(statistics, newStatistics);
            // The copied join fields below are pointed at newStatistics.getId() after this call,
            // so this call has to stay ahead of the join-field loop.
            BaseEntityUtil.initBaseAttr(newStatistics, user);
            newStatistics.setListId(newListId);


            ConditionEditor conditionEditor = conditionMap.get(statistics.getConditionId());
            if (conditionEditor != null) {
                ConditionEditor newConditionEditor = new ConditionEditor();
                BeanUtils.copyProperties(conditionEditor, newConditionEditor);
                BaseEntityUtil.initBaseAttr(newConditionEditor, user);
                // When no condition is found for the source statistic, the copy keeps the source's
                // condition id, because copyProperties already carried it over.
                newStatistics.setConditionId(newConditionEditor.getId());
                newConditionList.add(newConditionEditor);
            }

            List<ListStatisticsJoinField> joinFieldList = statisticsJoinFieldGroup.getOrDefault(statistics.getId(), Collections.emptyList());
            for (ListStatisticsJoinField joinField : joinFieldList) {
                ListStatisticsJoinField newJoinField = new ListStatisticsJoinField();
                BeanUtils.copyProperties(joinField, newJoinField);
                BaseEntityUtil.initBaseAttr(newJoinField, user);
                newJoinField.setStatisticsId(newStatistics.getId());
                newStatisticsJoinFieldList.add(newJoinField);
            }
            //新建统计表多语言复制
            newStatistics.setShowUnitLabelId(mutilangSetUtil.copyMultilangeSetV2(newStatistics.getShowUnitLabelId(), user.getEmployeeId(), user.getTenantKey()));
            newStatistics.setStatisticsNameLabelId(mutilangSetUtil.copyMultilangeSetV2(newStatistics.getStatisticsNameLabelId(), user.getEmployeeId(), user.getTenantKey()));

            newStatisticsList.add(newStatistics);
        }

        // Rows are inserted in this order: statistics, then join fields, then conditions. Each
        // insert is skipped when its list is empty.
        if (!CollectionUtils.isEmpty(newStatisticsList)) {
            ebCommonstatisticsDao.insertList(newStatisticsList);
        }
        if (!CollectionUtils.isEmpty(newStatisticsJoinFieldList)) {
            ebCommonstatisticsJoinFieldDao.insertList(newStatisticsJoinFieldList);
        }
        if (!CollectionUtils.isEmpty(newConditionList)) {
            conditionEditorDao.insertList(newConditionList);
        }
    }

    @Override
    public List<ListField> saveMobileListField(List<ListField> listFields, @ElogPrimaryKey Long listId,
                                               SimpleEmployee user) {
        // This overload always saves with third-party flag 0.
        return saveMobileListField(listFields, listId, 0, user);
    }

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "getMobileListField", infoMethod = "getMobileListField", groupid = "List", groupName = "表格")
    public List<ListField> saveMobileListField(List<ListField> listFields, Long listId, Integer thirdPartyFlag, SimpleEmployee user) {
        // A flag of 1 files the log entry under the List_tpa group instead of List.
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        // The seed "0" keeps the id list passed to the delete call non-empty. This holds even when
        // listFields is empty or holds only the operate column.
        List<String> ids = new ArrayList<>();
        ids.add("0");
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        Long formId = objDao.getFormIdById(list.getObjId(), user.getTenantKey());
        Map<String, String> fieldIdToName = ebCommonlistUtil.getFieldIdToNameList(user, null, list, formId);
        // 更新listfield表，有就做修改，没有就新增
        List<ListField> addListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        List<ListField> updateListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        for (int i = 0; i < listFields.size(); i++) {
            ListField listField = listFields.get(i);
            Long fieldId = Util.getLongValue(Util.null2String(listField.getFieldId()));
            // The operate column is neither ordered nor saved. Its id is never added to ids, so a
            // stored operate row for this list falls to the delete below.
            if (SystemFieldEnum.operate.getFieldId().equals(fieldId)) {
                continue;
            }
            // showOrder is the position in the incoming list, skipped rows included, so orders can
            // have gaps. For example, with the operate column at index 1, the next field gets
            // order 2.
            listField.setShowOrder(i);
            listField.setDeleteType(0);
            String showName = StringUtils.toString(listField.getShowName());
            String fieldName = StringUtils.toString(fieldIdToName.get(StringUtils.toString(listField.getFieldId())));
            // 当为默认列的名称时，不记录该列的名称(存入数据库为空,读取时填充默认名称)
            if (showName.equals(fieldName)) {
                listField.setShowName("");
            }
            listField.setListId(listId);
            listField.setTenantKey(user.getTenantKey());
            // A missing width defaults to 150 and a missing percent width to "5%".
            int width = listField.getWidth() == null ? 150 : listField.getWidth();
            String widthPercent = Util.isEmpty(listField.getWidthPercent()) ? "5%" : listField.getWidthPercent();
            listField.setWidth(width);
            listField.setWidthPercent(widthPercent);
            listField.setIsMobile(1);

            // A blank conversion set is stored as an empty JSON array "[]".
            if (StringUtils.isBlank(listField.getConversionSet())) {
                listField.setConversionSet("[]");
            }

            // An empty id marks a new row. The id is generated here so that it lands in ids and
            // the row survives the delete below.
            if (StringUtils.isEmpty(listField.getId()))
            // 新增
            {
                listField.setId(IdGenerator.generate());
                listField.setCreator(user.getEmployeeId());
                listField.setCreateTime(new Date());
                addListFieldList.add(listField);
            } else
            // 修改
            {
                listField.setUpdateTime(new Date());
                updateListFieldList.add(listField);
            }
            ids.add(Util.null2String(listField.getId()));
        }

        if (Util.isNotEmpty(addListFieldList)) {
            // Inserts run in batches of 40. For example, 95 new fields become three calls of 40,
            // 40 and 15.
            List<List<ListField>> partition = Lists.partition(addListFieldList, 40);
            for (List<ListField> p : partition) {
                ebCommonlistDao.addListFields(p);
            }
        }

        if (Util.isNotEmpty(updateListFieldList)) {
            // Updates are batched the same way, 40 rows per call.
            List<List<ListField>> partition = Lists.partition(updateListFieldList, 40);
            for (List<ListField> p : partition) {
                ebCommonlistDao.updateListFieldBatchSelective(p);
            }
        }

        // Removes this list's mobile fields whose ids are not in ids. The flag passed is 2 when
        // the list itself has third-party flag 1; otherwise it is the given flag, or 0 when that
        // is null.
        ebCommonlistDao.deleteMobileListFieldNotIn(ids, listId, user.getTenantKey(),
                Util.equals(1,list.getThirdPartyFlag()) ? 2 : Util.getIntValue(thirdPartyFlag, 0));
        // 清除缓存
        cache.del(CacheKeyPrefixEnum.listFieldDao.getKey(listId));
        return listFields;
    }

    public List<ListField> getMobileListField(Long listId) {
        User user = UserContext.getCurrentUser();
        // This reads with the current user's tenant and third-party flag 0.
        return ebCommonlistDao.getMobileListFields(listId, user.getTenantKey(), 0);
    }

    @Override
    public void listRename(Long listId, String name, String tenantKey) {
        // This overload renames with third-party flag 0.
        listRename(listId, name, tenantKey, 0);
    }

    @Override
    public void listRename(Long listId, String name, String describe, String tenantKey) {
        // This overload renames and sets the description with third-party flag 0.
        listRename(listId, name, describe, tenantKey, 0);
    }

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "编辑", infoMethod = "getListName", groupid = "List", groupName = "表格")
    public void listRename(@ElogPrimaryKey Long listId, String name, String tenantKey, Integer thirdPartyFlag) {
        // A flag of 1 files the log entry under the List_tpa group.
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        ebCommonlistDao.listRename(listId, name, tenantKey, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * This is the info method for the rename log entries. It returns an empty map when the list
     * does not exist. The log context is filled in only when one is active.
     */
    public Map<String, Object> getListName(Long listId) {
        Map<String, Object> apidatas = new HashMap<>();
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if (list == null) {
            return apidatas;
        }
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonlogUtil.getNames(listId + "", "List"));
        }
        // The map key is the localized label, not a fixed string.
        apidatas.put(SystemEnv.getHtmlLabelName(190237L, "名称"), list.getName());

        return apidatas;
    }

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "编辑", infoMethod = "getListName", groupid = "List", groupName = "表格")
    public void listRename(@ElogPrimaryKey Long listId, String name, String describe, String tenantKey, Integer thirdPartyFlag) {
        // A flag of 1 files the log entry under the List_tpa group.
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        ebCommonlistDao.listRenameAndDescribe(listId, name, describe, tenantKey,
                new Timestamp(System.currentTimeMillis()));
    }

    @Override
    @Elog(module = "form", function = "advancedview",operateType = "2", operateTypeName = "219662", infoMethod = "getListName", groupid = "List",groupName = "219569")
    public void listRename(@ElogPrimaryKey Long listId, ListInfoDto listInfoDto) {
        // A flag of 1 in the DTO files the log entry under the List_tpa group.
        Integer thirdPartyFlag = listInfoDto.getThirdPartyFlag();
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        // Only the DTO's properties and the id are set before the update. objId is read back
        // afterwards so the published update event carries it.
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        BeanUtils.copyProperties(listInfoDto, list);
        list.setId(listId);
        ebCommonlistDao.updateListInfoById(list);
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long objId = ebCommonlistDao.getObjIdByListId(list.getId(), user.getTenantKey());
        list.setObjId(objId);
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
    }

    /**
     * 获取列表的表单ID，表ID，表类型，表名等信息
     */
    @Override
    public Map<String, Object> getFormInfoByListId(Long listId, SimpleEmployee user) {
        // Returns an empty map when listId is null or not positive. Throws when no list has that
        // id.
        Map<String, Object> result = new HashMap<String, Object>();
        if (listId != null && listId > 0) {
            com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
            if (listInfo == null) {
                throw new AppException("表单或表格不存在！");
            }
            // tableType stays "" when the list has no positive objId, and in that case none of the
            // form keys are added.
            String tableType = "";
            Long objId = listInfo.getObjId();
            if (objId != null && objId > 0) {
                Obj obj = objDao.selectByPrimaryKey(listInfo.getObjId(), user.getTenantKey());
                tableType = obj.getTableType();
                Long formId = objDao.getFormIdById(objId, user.getTenantKey());
                result.put("objId", Util.null2String(objId));
                result.put("formId", Util.null2String(formId));
                //增加判断虚拟表单标识位
                result.put("isVirtualForm", this.virtualFormUtil.checkIsVirtualFormByListId(listId));
                result.put("conditionId", Util.null2String(listInfo.getConditionId()));
                //当筛选存储字段为空且筛选条件有值时，conditionId取listId
                if (Util.isEmpty(Util.null2String(listInfo.getConditionId())) && !Util.isEmpty(listInfo.getConditionData())) {
                    result.put("conditionId", Util.null2String(listId));
                }
                result.put("conditionText", Util.null2String(listInfo.getConditionText()));
                result.put("groupField", Util.null2String(listInfo.getGroupField()));
                // 外部视图
                if ("vform".equals(tableType)) {
                    Map<String, String> vformInfo = this.vformUtil.getVformInfoNew(obj);
                    vformInfo.put("vformFollowinfo", Util.null2String(obj.getVformFollowinfo()));
                    result.put("vformInfo", vformInfo);
                }
            }
            if (!Util.isEmpty(listInfo)) {
                result.put("pageSize", listInfo.getPageSize());
                //多语言处理
                if (Util.isNotEmpty(listInfo.getNameLabelId())){
                    String listName = replaceMultilangsetData(listInfo.getName(), "", user.getEmployeeId(), user.getTenantKey(), listInfo.getNameLabelId());
                    listInfo.setName(listName);
                }
                result.put("name", listInfo.getName());
            }
            result.put("tableType", tableType);
        }
        return result;
    }

    @Override
    public List<HashMap<String, Object>> getAllBatchAddFieldsByObjId(Long objId, Long listId, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        // A null main-field list is treated as empty, which removes every import component below.
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> mainfields = Util.emptyOr(fieldPublicDao.getMainFieldsByObjId(objId, user),Collections.emptyList());
        List<Long> mainFieldsList = Util.mapList(mainfields, e->e.getId());
        Long formId = objDao.getFormIdById(objId, tenantKey);
        FormDataImportEntity formDataImportEntity = new FormDataImportEntity();
        formDataImportEntity.setFormId(formId);
        formDataImportEntity.setSplitStr(",");
        formDataImportEntity.setRequired(true);
        // The import components are listed for the form with comma splitting and required set to
        // true.
        List<EditableComponent> editableComponentList = this.formDataImportAPIService.listImportComponentByFormId(formDataImportEntity, user);
        ArrayList<String> checkedField = this.ebCommonlistDao.getcheckedBatchAddFieldsByListId(listId,tenantKey);
        // A null checked list is treated as empty, so every returned field is unchecked.
        if (Objects.isNull(checkedField)) {
            checkedField = new ArrayList<>();
        }
        List<HashMap<String, Object>> result = new ArrayList<>(editableComponentList.size());
        Iterator<EditableComponent> iterator = editableComponentList.iterator();
        while(iterator.hasNext()){
            EditableComponent editableComponent = iterator.next();
            // Components that are not main fields of objId are dropped. The result keeps only main
            // fields, in the order the import service returned them.
            if(!mainFieldsList.contains(Util.getLongValue(editableComponent.getFieldId()))){
                iterator.remove();
                continue;
            }
            HashMap<String, Object> mainFieldObj = new HashMap<>();
            String fieldid = editableComponent.getFieldId();
            mainFieldObj.put("fieldid", fieldid);
            mainFieldObj.put("title", editableComponent.getTitle());
            mainFieldObj.put("componentkey", editableComponent.getComponentKey());
            // "checked" compares string field ids against the list's saved batch-add fields.
            mainFieldObj.put("checked", checkedField.contains(fieldid));
            result.add(mainFieldObj);
        }
        return result;
    }

    @Override
    public HashMap<String, Object> saveOrUpdateBatchAddFieldsByListId(EbCommonBatchAddRequest batchAddRequest, SimpleEmployee user) {
        HashMap<String, Object> result = new HashMap<>();
        String tenantKey = user.getTenantKey();
        Long listId = batchAddRequest.getListId();
        List<BatchAdd> batchAddList = batchAddRequest.getBatchAddList();
        Iterator<BatchAdd> iterator = batchAddList.iterator();
        boolean hasShowFiled = false;
        // The scan stops at the first entry whose showtype is true.
        while(iterator.hasNext()){
            BatchAdd batchAddField = iterator.next();
            if (batchAddField.getShowtype()) {
                hasShowFiled = true;
                break;
            }
        }
        if (!hasShowFiled) { result.put("status",false);
        }
        return null;
    }

    @Override
    public EbCommonListBaseInfoRequestMul getBaseInfo(Long listId, SimpleEmployee user) {
        // An empty listId is rejected before any lookup.
        if (Util.isEmpty(listId)) {
            throw new NoSuchFormOrListException();
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        // The list is passed on as loaded, with the last argument false.
        return getBaseInfo(list, user, false);
    }


}
