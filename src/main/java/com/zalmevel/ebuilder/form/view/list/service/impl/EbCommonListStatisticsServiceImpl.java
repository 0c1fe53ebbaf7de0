/*
 * Manages the statistics rows configured on a list view: reading them with localized display text,
 * creating or updating them together with their filter condition and join conditions, deleting,
 * reordering and toggling them, and building the option sets a client needs to set up a new one.
 * Save and delete look up the owning list and check it against the current user's tenant before
 * writing anything. Writes go through the statistics, join-field and condition-editor DAOs, and
 * the writing methods call flushCache so cached statistics and list data for that list is dropped.
 * Multilingual statistics names and display units travel as maps in the Mul entity but as plain
 * strings or JSON text in the stored entity, and saveHandleListStatisticsInfo and
 * handleListStatisticsInfo convert between the two forms.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.SqlAndText;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsFieldEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntityMul;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsJoinFieldInfoEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsListEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsListItemEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsOptionsForAddEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsSubFormEntity;
import com.zalmevel.ebuilder.form.base.nList.util.NListStatisticsUtil;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.ModuleToEntityUtil;
import com.zalmevel.ebuilder.form.base.utils.ModuleType;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatisticsJoinField;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsFormTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsPositionEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsShowFormatEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.DataNotExistException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsJoinFieldDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListStatisticsService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * Implements both the statistics service and MultilangSetService; syncMultilangsetValue and
 * packingMultilangsetMap are called below but not declared in this class, so they come from one of
 * the implemented interfaces.
 */
@Service("ebuilderform_EbCommonListStatisticsServiceImpl")
@AopClass
public class EbCommonListStatisticsServiceImpl implements EbCommonListStatisticsService, MultilangSetService {

    /**
     * Reads and writes statistics rows, including their show order, enabled status and the link to
     * a condition-editor row.
     */
    @Autowired
    private EbCommonListStatisticsDao ebCommonlistStatisticsDao;

    /**
     * Join-condition rows, each holding a field pair and keyed by the id of the statistics row it
     * belongs to.
     */
    @Autowired
    private EbCommonListStatisticsJoinFieldDao ebCommonlistStatisticsJoinFieldDao;

    /**
     * Used for the tenant check on the owning list and for list-level settings such as statistics
     * position and manual loading.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;


    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private VirtualFormDao virtualFormDao;

    /**
     * Holds per-list statistics and list entries, which flushCache deletes after each change.
     */
    @Autowired
    private EbCache cache;

    /**
     * Condition-editor rows store the SQL and text generated from an old-style filter; new-style
     * filters bypass them.
     */
    @Autowired
    private ConditionEditorDao conditionEditorDao;

    @Autowired
    private EbCommonListLogUtil ebCommonlogUtil;

    /**
     * Decides whether a list sits on a physical table, which selects the SQL generator used for
     * filters.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    /**
     * Supplies the ids of encrypted fields, which are removed from the field options and flagged
     * on a loaded statistics entry.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Resolves the localized text of statistics names from their label ids.
     */
    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private VformUtil vformutil;
    @Autowired
    private NListUtil nListUtil;
    @Autowired
    private NListStatisticsUtil nListStatisticsUtil;

    /**
     * Throws NoSuchFormOrListException when the list is missing or belongs to another tenant;
     * otherwise the result always carries the position and manual-load flag, and the item list is
     * empty when the list has no statistics.
     */
    @Override
    public ListStatisticsListEntity getStatisticsList(Long listId, String name) {
        SimpleEmployee user = UserUtils.getCurrentEmp();
        String tenantKey = user.getTenantKey();
        List listInfo = ebCommonlistDao.selectById(listId);
        if (listInfo == null || !tenantKey.equalsIgnoreCase(listInfo.getTenantKey())) {
            //非法调用
            throw new NoSuchFormOrListException();
        }

        Long formId = objDao.getFormIdById(listInfo.getObjId(), tenantKey);
        ListStatisticsListEntity result = new ListStatisticsListEntity();
        java.util.List<ListStatisticsListItemEntity> statisticsResultList = new ArrayList<>();
        // The second argument is the fallback the lookup is given, so Top is used when the stored
        // position is not matched.
        ListStatisticsPositionEnum position = ListStatisticsPositionEnum.getListStatisticsPositionEnum(listInfo.getStatisticsPosition(), ListStatisticsPositionEnum.Top);
        result.setStatisticsPosition(position.getId());
        result.setStatisticsPositionSpan(position.getContent());
        result.setStatisticsList(statisticsResultList);

        //为空时默认为非手动加载
        result.setStatisticsManualLoad(Util.emptyOr(listInfo.getStatisticsManualLoad(), false));
        // The name argument is passed to the DAO to narrow the rows; the names are then replaced
        // with localized text before the items are built, so each item carries the translated
        // name.
        java.util.List<ListStatistics> statisticsList = ebCommonlistStatisticsDao.getByListIdAndName(listId, tenantKey, name);
        handleStatisticsList(statisticsList, user);
        if (CollectionUtils.isEmpty(statisticsList)) {
            return result;
        } else {
            statisticsList.forEach(e -> statisticsResultList.add(new ListStatisticsListItemEntity(e)));
        }

        // Joins the join-object ids into one string, e.g. joins to objects 11 and 12 give "11,12";
        // a blank string means no name lookup is made.
        String objIds = statisticsResultList.stream().filter(e -> e.getJoinObjId() != null).map(e -> StringUtils.toString(e.getJoinObjId())).collect(Collectors.joining(","));

        Map<Long, String> objNameMap = new HashMap<>();
        if (StringUtils.isNotBlank(objIds)) {
            // Collectors.toMap throws IllegalStateException if two returned rows share an id.
            objNameMap = objDao.getObjShowNames(objIds).stream().collect(Collectors.toMap(IdName::getId, IdName::getName));
        }

        // Count statistics are included too; their field id is the system "id" field that the save
        // path assigns.
        java.util.List<Long> fieldIds = statisticsResultList.stream().map(ListStatisticsListItemEntity::getFieldId).collect(Collectors.toList());
        java.util.List<Map<String, Object>> i18nInfo = fieldPublicDao.getFieldsByIdsCommon(fieldIds, user);
        // Keyed by the field id as a string, matching the StringUtils.toString lookups in the loop
        // below.
        Map<String, String> fieldShowNameMap = i18nInfo.stream().collect(Collectors.toMap(e -> StringUtils.toString(e.get("fieldId")),
                e -> StringUtils.toString(e.get("showName"))));
        Map<String, String> fieldToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        // Maps sub-form id strings to detail-form names of the list's own form.
        Map<String, String> detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(formId, tenantKey);
        // Statistics of the Other form type point at another object; its detail forms are added so
        // a count on one of its sub-forms still gets a name.
        java.util.List<String> otherObjIds = statisticsResultList.stream().filter(e -> ListStatisticsFormTypeEnum.Other == ListStatisticsFormTypeEnum.getListStatisticsFormTypeEnum(e.getFormType()) && Util.isNotEmpty(e.getJoinObjId())).map(e -> StringUtils.toString(e.getJoinObjId())).collect(Collectors.toList());
        if (Util.isNotEmpty(otherObjIds)) {
            java.util.List<Obj> objs = objDao.getByIds(otherObjIds, user.getTenantKey(), TPSearchDto.thirdPartyConfig);
            if (Util.isNotEmpty(objs)) {
                // Names are merged into one map, so an id already present is overwritten by the
                // later form's entry.
                objs.forEach(obj -> detailFormNameMap.putAll(ebCommonlistUtil.getDetailFormNameMap(Util.getLongValue(obj.getFormId()), user)));
            }
        }
        // Put last so it wins over anything merged above; sub-form id -1 stands for the main
        // table, as the save path stores -1 for non-count statistics.
        detailFormNameMap.put("-1", SystemEnv.getHtmlLabelName(96959, "主表"));
        for (ListStatisticsListItemEntity statistics : statisticsResultList) {
            statistics.setStatisticsTypeSpan(ListStatisticsTypeEnum.getListStatisticsTypeContent(statistics.getStatisticsType()));
            // Non-count statistics are labelled with their field name; count statistics all point
            // at the id field, so they are labelled with the sub-form they count instead.
            if (ListStatisticsTypeEnum.count != ListStatisticsTypeEnum.getListStatisticsTypeEnum(statistics.getStatisticsType())) {
                // Precedence: the i18n label of the field, then a system-field name, then the
                // field's show name, else an empty string.
                if (fieldToLabelValue.containsKey(StringUtils.toString(statistics.getFieldId()))) {
                    statistics.setFieldIdSpan(fieldToLabelValue.getOrDefault(StringUtils.toString(statistics.getFieldId()), ""));
                } else {
                    //系统字段单独处理
                    boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(statistics.getFieldId()));
                    if (isSystemField) {
                        statistics.setFieldIdSpan(SystemFieldEnum.getI18Name(StringUtils.toString(statistics.getFieldId()), user.getEmployeeId(), user.getTenantKey()));
                    } else {
                        statistics.setFieldIdSpan(fieldShowNameMap.getOrDefault(StringUtils.toString(statistics.getFieldId()), ""));
                    }
                }
            } else {
                // A count without a sub-form id keeps no field text.
                if (Util.isNotEmpty(statistics.getSubFormId())) {
                    statistics.setFieldIdSpan(detailFormNameMap.get(StringUtils.toString(statistics.getSubFormId())));
                }
            }

            ListStatisticsFormTypeEnum formType = ListStatisticsFormTypeEnum.getListStatisticsFormTypeEnum(statistics.getFormType());
            String formTypeSpan = formType.getContent();
            // For the Other type the joined object's name is appended in brackets, e.g. type text
            // "X" and object name "Orders" give "X[Orders]".
            if (formType == ListStatisticsFormTypeEnum.Other) {
                String objName = objNameMap.get(statistics.getJoinObjId());
                if (StringUtils.isNotBlank(objName)) {
                    formTypeSpan += "[" + objName + "]";
                }
            }
            statistics.setFormTypeSpan(formTypeSpan);

        }
        return result;
    }

    /**
     * Runs in one transaction that rolls back on any exception, so a failure after the condition
     * row is written also undoes it; the Elog info method builds the log details from the same
     * argument.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(
            module = "form",
            function = "advancedview",
            operateType = "2",
            operateTypeName = "新建或更新表格统计",
            infoMethod = "getStatisticsLogDetailForUpdate",
            groupid = "List",
            groupName = "表格"
    )
    public boolean saveOrUpdateStatistics(@ElogPrimaryBean ListStatisticsInfoEntityMul listStatisticsInfoEntityMul) {
        // A third-party flag of 1 moves the log entry into the "List_tpa" group; any other value
        // keeps "List".
        if (listStatisticsInfoEntityMul.getThirdPartyFlag() != null && listStatisticsInfoEntityMul.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        SimpleEmployee user = UserUtils.getCurrentEmp();
        String tenantKey = user.getTenantKey();
        ListStatisticsInfoEntity listStatisticsInfoEntity = new ListStatisticsInfoEntity();
        // An id of null or 0 means a new statistics row is being added.
        boolean isAdd = listStatisticsInfoEntityMul.getId() == null || listStatisticsInfoEntityMul.getId() == 0;
        Long id;
        List listInfo = ebCommonlistDao.selectById(listStatisticsInfoEntityMul.getListId());
        if (listInfo == null || !tenantKey.equalsIgnoreCase(listInfo.getTenantKey())) {
            //非法调用
            throw new NoSuchFormOrListException();
        }
        if (isAdd) {
            // The id is generated before the condition is handled because a new condition-editor
            // row records it as its module id.
            id = IdGenerator.generate();
        } else {
            id = listStatisticsInfoEntityMul.getId();
            // Throws unless the existing statistics row exists and its list belongs to the tenant;
            // the returned row is not needed here.
            statisticsOfTenant(id, tenantKey);
        }
        ListStatistics record = new ListStatistics();
        //处理多语言字段
        saveHandleListStatisticsInfo(listStatisticsInfoEntityMul, listStatisticsInfoEntity, user);
        BeanUtils.copyProperties(listStatisticsInfoEntity, record);
        // The condition id is whatever the client sent back, which ties the update to the
        // condition row created earlier.
        Long conditionId = listStatisticsInfoEntity.getConditionId();
        JSONObject rootDataJson = JSONObject.parseObject(listStatisticsInfoEntity.getRootdata());
        // A rootdata that parses to nothing or to an empty object falls to the else branch, which
        // removes any existing condition row and link.
        if (!CollectionUtils.isEmpty(rootDataJson)) {
            rootDataJson = JSONObject.parseObject(listStatisticsInfoEntity.getRootdata());
            // The new-filter style stores the raw JSON on the statistics row itself; any old
            // condition-editor row is deleted and the link is cleared both on the record and in
            // the stored row through removeCondition.
            boolean isNewFilter = Objects.nonNull(rootDataJson.getBoolean("isNewFilter")) && rootDataJson.getBoolean("isNewFilter");
            if (isNewFilter) {
                record.setConditionData(rootDataJson.toJSONString());
                if (conditionId != null && conditionId > 0) {
                    conditionEditorDao.delete(conditionId, tenantKey);
                    record.setConditionId(null);
                    ebCommonlistStatisticsDao.removeCondition(id);
                }
            } else {
                SqlAndText sqlAndText;
                // Lists on physical tables need their own SQL generator; both produce the SQL and
                // its readable text.
                if (physicalTableUtil.checkIsPhysicalTableByListId(listInfo.getId())) {
                    sqlAndText = new PhysicalTableSqlUtil(user.getTenantKey()).generateSql(rootDataJson.toJSONString());
                } else {
                    sqlAndText = new SqlUtil(user.getTenantKey()).generateSql(rootDataJson.toJSONString());
                }
                ConditionEditor conditionEditor = new ConditionEditor();
                conditionEditor.setConditionsql(sqlAndText.getSql());
                conditionEditor.setConditiontext(sqlAndText.getSqlText());
                conditionEditor.setRootdata(listStatisticsInfoEntity.getRootdata());
                conditionEditor.setType(ModuleType.STATISTICS.getDesciption());
                conditionEditor.setModuleId(id);
                conditionEditor.setDeleteType(0);
                // When no condition row exists for the given id (including a null or zero id), a
                // new one is inserted and linked; otherwise the same row is updated in place and
                // the record keeps the copied condition id.
                ConditionEditor sourceConditionEditor = conditionEditorDao.getById(conditionId, tenantKey);
                if (sourceConditionEditor == null) {
                    BaseEntityUtil.initBaseAttr(conditionEditor, user);
                    // Defaults hasDetailField to false when it is still null after the base
                    // attributes are set.
                    if (Objects.isNull(conditionEditor.getHasDetailField())) {
                        conditionEditor.setHasDetailField(false);
                    }
                    conditionEditorDao.add(conditionEditor);
                    record.setConditionId(conditionEditor.getId());
                } else {
                    conditionEditor.setId(conditionId);
                    conditionEditor.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
                    conditionEditorDao.update(conditionEditor);
                }
            }
        } else {
            if (conditionId != null && conditionId > 0) {
                conditionEditorDao.delete(conditionId, tenantKey);
                record.setConditionId(null);
                ebCommonlistStatisticsDao.removeCondition(id);
            }
        }

        // Join object and join type move from the nested join structure into flat columns, so
        // getJoinField and getJoinObj must not be null here.
        record.setJoinObjId(listStatisticsInfoEntity.getJoinField().getJoinObj().getId());
        record.setJoinType(listStatisticsInfoEntity.getJoinField().getJoinType());
        // Count statistics always point at the system "id" field; every other type is forced onto
        // sub-form -1, the main table, e.g. a sum over an amount field stores -1 whatever sub-form
        // the client sent.
        if (ListStatisticsTypeEnum.count == ListStatisticsTypeEnum.getListStatisticsTypeEnum(record.getStatisticsType())) {
            Field idField = fieldDao.getSystemFieldByName("id");
            record.setFieldId(idField.getId());
        } else {
            record.setSubFormId(-1L);
        }

        int count;

        if (isAdd) {
            BaseEntityUtil.initBaseAttr(record, user);
            // The id is set explicitly so the row uses the same id given to the condition editor's
            // module id.
            record.setId(id);
            // A new statistics entry is enabled ("1") unless the request says otherwise.
            if (Util.isEmpty(record.getStatisticsEnable())) {
                record.setStatisticsEnable("1");
            }
            count = ebCommonlistStatisticsDao.insert(record);
            //设置排序
            ebCommonlistStatisticsDao.setShowOrder(id, listStatisticsInfoEntity.getListId());
        } else {
            record.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
            count = ebCommonlistStatisticsDao.updateById(record);
            // Old join rows are cleared only when a join type is given; the loop below then
            // inserts the submitted set.
            if (StringUtils.isNotBlank(listStatisticsInfoEntity.getJoinField().getJoinType())) {
                ebCommonlistStatisticsJoinFieldDao.deleteByStatisticsId(record.getId(), tenantKey);
            }
        }

        boolean hasJoinForm = !CollectionUtils.isEmpty(listStatisticsInfoEntity.getJoinField().getJoinFields());
        if (hasJoinForm) {
            java.util.List<ListStatisticsJoinField> joinFields = new ArrayList<>();
            for (ListStatisticsJoinFieldInfoEntity joinFieldInfoEntity : listStatisticsInfoEntity.getJoinField().getJoinFields()) {
                ListStatisticsJoinField joinField = new ListStatisticsJoinField();
                BaseEntityUtil.initBaseAttr(joinField, user);
                joinField.setStatisticsId(record.getId());
                joinField.setField1(joinFieldInfoEntity.getField1());
                joinField.setField2(joinFieldInfoEntity.getField2());
                // Pairs missing either field are skipped; if every pair is skipped an AppException
                // is thrown and the whole save rolls back.
                if (joinField.getField1() == null || joinField.getField2() == null) {
                    continue;
                }
                joinFields.add(joinField);
            }
            if (CollectionUtils.isEmpty(joinFields)) {
                throw new AppException("未包含有效的连接条件！", 94309L);
            }
            ebCommonlistStatisticsJoinFieldDao.insertList(joinFields);
        }

        // Evicted after all writes so the next read rebuilds from the database.
        flushCache(listInfo.getId(), user);

        // Success reflects only the insert or update of the statistics row, not the join rows.
        return count > 0;
    }

    /**
     * Elog info method for saveOrUpdateStatistics: fills the log context with the list as target
     * and returns a map from localized labels to readable values of the stored statistics; for a
     * new entry only the target is filled.
     */
    public Map<String, Object> getStatisticsLogDetailForUpdate(ListStatisticsInfoEntityMul params) {
        Map<String, Object> apidatas = new HashMap<String, Object>();
        Long id = params.getId();
        SimpleEmployee user = UserUtils.getCurrentEmp();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        // Returns an empty entity when the id is null, so for a new entry the list must come from
        // the request parameters.
        ListStatisticsInfoEntityMul listStatisticsInfoEntityMul = getStatisticsInfo(id);
        ListStatisticsInfoEntity statisticsInfo = new ListStatisticsInfoEntity();
        // The name may be a multilingual map, whose "nameAlias" entry is taken, or a plain value.
        if (listStatisticsInfoEntityMul.getStatisticsName() instanceof Map) {
            Map<String, Object> nameMap = (Map<String, Object>) listStatisticsInfoEntityMul.getStatisticsName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            statisticsInfo.setStatisticsName(name);
        } else {
            statisticsInfo.setStatisticsName(Util.null2String(listStatisticsInfoEntityMul.getStatisticsName()));
        }
        if (listStatisticsInfoEntityMul.getShowUnit() instanceof Map) {
            Map<String, Object> nameMap = (Map<String, Object>) listStatisticsInfoEntityMul.getShowUnit();
            String name = Util.null2String(nameMap.get("nameAlias"));
            statisticsInfo.setShowUnit(name);
        } else {
            statisticsInfo.setShowUnit(Util.null2String(listStatisticsInfoEntityMul.getShowUnit()));
        }
        List list;
        // New entries have no stored row yet, so the list id comes from the request instead.
        if (null == id || id == 0) {
            list = ebCommonlistDao.selectById(params.getListId());
        } else {
            list = ebCommonlistDao.selectById(listStatisticsInfoEntityMul.getListId());
        }
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        // The logging context can be absent, in which case only the detail map is built.
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonlogUtil.getNames(StringUtils.toString(list.getId()), "List"));
            loggerContext.setTargetId(StringUtils.toString(list.getId()));
        }
        if (null != id && id != 0) {
            java.util.List<Long> fieldIds = new ArrayList<>();
            fieldIds.add(listStatisticsInfoEntityMul.getFieldId());
            // The statistics field and both sides of every join pair are resolved in one query
            // into an id-to-field map.
            fieldIds.addAll(listStatisticsInfoEntityMul.getJoinField().getJoinFields().stream().map(ListStatisticsJoinFieldInfoEntity::getField1).collect(Collectors.toList()));
            fieldIds.addAll(listStatisticsInfoEntityMul.getJoinField().getJoinFields().stream().map(ListStatisticsJoinFieldInfoEntity::getField2).collect(Collectors.toList()));
            Map<Long, Field> fieldMap = fieldDao.getFieldInfoByIds(fieldIds, tenantKey).stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
            ConditionEditor conditionEditor = conditionEditorDao.getById(listStatisticsInfoEntityMul.getConditionId(), tenantKey);
            apidatas.put(SystemEnv.getHtmlLabelName(190227, "统计名称"), StringUtils.toString(listStatisticsInfoEntityMul.getStatisticsName()));
            apidatas.put(SystemEnv.getHtmlLabelName(190228, "显示位置"), StringUtils.toString(ListStatisticsPositionEnum.getListStatisticsPositionContent(list.getStatisticsPosition())));

            apidatas.put(SystemEnv.getHtmlLabelName(190229, "表单类型"), StringUtils.toString(ListStatisticsFormTypeEnum.getListStatisticsFormTypeContent(listStatisticsInfoEntityMul.getFormType())));
            apidatas.put(SystemEnv.getHtmlLabelName(190230, "统计类型"), StringUtils.toString(ListStatisticsTypeEnum.getListStatisticsTypeContent(listStatisticsInfoEntityMul.getStatisticsType())));
            // A field id not found falls back to an empty Field, so its show name is whatever a
            // new Field holds.
            apidatas.put(SystemEnv.getHtmlLabelName(190231, "统计字段"), fieldMap.getOrDefault(listStatisticsInfoEntityMul.getFieldId(), new Field()).getShowName());
            apidatas.put(SystemEnv.getHtmlLabelName(190232, "连接表单"), StringUtils.toString(listStatisticsInfoEntityMul.getJoinField().getJoinObj().getContent()));
            java.util.List<ListStatisticsJoinFieldInfoEntity> joinFields = listStatisticsInfoEntityMul.getJoinField().getJoinFields();
            // Join pairs are numbered from 1, e.g. two pairs give keys "<label>1" and "<label>2"
            // with values such as "A=B".
            for (int i = 0; i < joinFields.size(); i++) {
                String field1 = fieldMap.getOrDefault(joinFields.get(i).getField1(), new Field()).getShowName();
                String field2 = fieldMap.getOrDefault(joinFields.get(i).getField2(), new Field()).getShowName();
                apidatas.put(SystemEnv.getHtmlLabelName(190233, "连接条件") + (i + 1), field1 + "=" + field2);
            }
            apidatas.put(SystemEnv.getHtmlLabelName(190234, "过滤条件"), StringUtils.toString(Optional.ofNullable(conditionEditor).orElse(new ConditionEditor()).getConditiontext()));
            String decimalPlaces = StringUtils.toString(listStatisticsInfoEntityMul.getDecimalPlaces());
            // -1 decimal places means the statistics field's own precision is used, and the log
            // shows that wording instead of the number.
            if ("-1".equals(decimalPlaces)) {
                decimalPlaces = SystemEnv.getHtmlLabelName(190235, "统计字段本身位数");
            }
            apidatas.put(SystemEnv.getHtmlLabelName(190236, "小数位数"), StringUtils.toString(decimalPlaces));

            String enable = listStatisticsInfoEntityMul.getStatisticsEnable();
            // Only the string "1" counts as enabled; anything else is logged as no.
            apidatas.put(SystemEnv.getHtmlLabelName(54086, languageId, tenantKey, "启用"), "1".equals(enable) ? SystemEnv.getHtmlLabelName(62694, languageId, tenantKey, "是") : SystemEnv.getHtmlLabelName(56273, languageId, tenantKey, "否"));
        }
        return apidatas;
    }

    /**
     * Uses the default third-party config as the search filter.
     */
    @Override
    public ListStatisticsOptionsForAddEntity getOptionsForAdd(String objIds, Boolean isVirtualForm) {
        return getOptionsForAdd(objIds, isVirtualForm, TPSearchDto.thirdPartyConfig);
    }

    /**
     * The objIds string is comma separated: the first id is the form itself, an optional second id
     * is the joined form, and further ids are not read; e.g. "5,9" builds options for joining form
     * 9 to form 5.
     */
    @Override
    public ListStatisticsOptionsForAddEntity getOptionsForAdd(String objIds, Boolean isVirtualForm, TPSearchDto tpSearchDto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        String[] objIdArr = objIds.split(",");
        Long objId = Util.getLongValue(objIdArr[0]);
        ListStatisticsOptionsForAddEntity result = new ListStatisticsOptionsForAddEntity();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        // Only the first object is required to exist; the join object is looked up without that
        // check.
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        Obj obj2 = null;
        result.setFormName(obj.getShowName());
        boolean joinForm = false;
        Long objId2 = null;
        if (objIdArr.length > 1) {
            joinForm = true;
            objId2 = Util.getLongValue(objIdArr[1]);
            obj2 = objDao.selectByPrimaryKey(objId2, tenantKey);
        }
        result.setPositionOptions(Arrays.asList(ListStatisticsPositionEnum.values()));
        // Virtual forms offer only the Self form type; other forms offer every form type.
        if (isVirtualForm) {
            result.setFormTypeOptions(Collections.singletonList(ListStatisticsFormTypeEnum.Self));
        } else {
            result.setFormTypeOptions(Arrays.asList(ListStatisticsFormTypeEnum.values()));
        }
        result.setTypeOptions(Arrays.asList(ListStatisticsTypeEnum.values()));
        result.setShowFormatOptions(Arrays.asList(ListStatisticsShowFormatEnum.values()));

        java.util.List<ListStatisticsFieldEntity> fieldList = getFieldsOptionsForStatistics(user, objId, objId2, joinForm, isVirtualForm);
        if (Util.isNotEmpty(fieldList)) {
            java.util.List<Long> allFieldIds = fieldList.stream().map(ListStatisticsFieldEntity::getFieldId).filter(Objects::nonNull).collect(Collectors.toList());
            if (Util.isNotEmpty(allFieldIds)) {
                // 过滤加密字段
                java.util.List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFieldIds);
                if (Util.isNotEmpty(encryptFieldIds)) {
                    // Encrypted fields are dropped before the third-party filter runs.
                    fieldList = fieldList.stream().filter(n -> !encryptFieldIds.contains(n.getFieldId())).collect(Collectors.toList());
                }

                fieldList = fieldPublicDao.filterEBBackListStatisticsFieldEntitys(fieldList, tpSearchDto, user);
            }
        }

        result.setFieldOptions(fieldList);

        Long formId = objDao.getFormIdById(obj.getId(), tenantKey);
        // LinkedHashMap keeps the main table first and then the detail forms in the order
        // returned, which is the order the sub-form options are listed.
        Map<String, String> detailFormNameMap = new LinkedHashMap<String, String>();
        detailFormNameMap.put("-1", SystemEnv.getHtmlLabelName(96959, "主表"));
        detailFormNameMap.putAll(ebCommonlistUtil.getDetailFormNameMap(formId, tenantKey, tpSearchDto));
        Map<String, String> detailFormNameMap2 = new LinkedHashMap<String, String>();
        if (Util.isNotEmpty(obj2)) {
            Long formId2 = objDao.getFormIdById(obj2.getId(), tenantKey);
            detailFormNameMap2.put("-1", SystemEnv.getHtmlLabelName(96959, "主表"));
            detailFormNameMap2.putAll(ebCommonlistUtil.getDetailFormNameMap(formId2, tenantKey));
        }

        java.util.List<ListStatisticsSubFormEntity> subFormOptions = new ArrayList<>();
        // With a join, sub-form options come from the joined object and are prefixed with its
        // name; otherwise they come from the main object without a prefix.
        if (joinForm) {
            for (Map.Entry<String, String> entry : detailFormNameMap2.entrySet()) {
                ListStatisticsSubFormEntity subForm = getStatisticsSubFormOptions(entry.getKey(), entry.getValue(), obj2, true);
                subFormOptions.add(subForm);
            }
        } else {
            for (Map.Entry<String, String> entry : detailFormNameMap.entrySet()) {
                ListStatisticsSubFormEntity subForm = getStatisticsSubFormOptions(entry.getKey(), entry.getValue(), obj, false);
                subFormOptions.add(subForm);
            }
        }
        result.setSubFormOptions(subFormOptions);
        return result;
    }

    /**
     * Builds one sub-form option: e.g. ("-1", "Main", an object shown as "Orders", true) gives id
     * -1 and content "[Orders]Main"; without joinForm the content is just the sub-form name.
     */
    public static ListStatisticsSubFormEntity getStatisticsSubFormOptions(String subFormId, String subFormName, Obj obj, boolean joinForm) {
        ListStatisticsSubFormEntity subFormEntity = new ListStatisticsSubFormEntity();
        subFormEntity.setId(Util.getLongValue(subFormId));
        String formNamePreFix = "";
        if (joinForm) {
            formNamePreFix = "[" + obj.getShowName() + "]";
        }
        subFormEntity.setContent(formNamePreFix + subFormName);
        return subFormEntity;
    }

    /**
     * Virtual forms gather fields of both underlying objects, each suffixed with its form name;
     * normal forms use their own fields; a join adds the main-table fields of the second object,
     * and in that case only those are returned.
     */
    private java.util.List<ListStatisticsFieldEntity> getFieldsOptionsForStatistics(SimpleEmployee user, Long objId, Long objId2, Boolean joinForm, Boolean isVirtualForm) {
        java.util.List<ListStatisticsFieldEntity> fieldList;
        String tenantKey = user.getTenantKey();
        if (isVirtualForm) {//虚拟视图，需要支持选择两个表单的字段来统计
            Virtualform virtualForm = virtualFormDao.getById(tenantKey, objId);
            if (virtualForm == null) {
                throw new NoSuchFormOrListException();
            }
            // The DAO list is extended in place with the second object's fields below.
            java.util.List<ListStatisticsFieldEntity> resultList1 = fieldDao.getListForStatisticsByObjId(virtualForm.getObjid1(), tenantKey);
            java.util.List<ListStatisticsFieldEntity> resultList2 = fieldDao.getListForStatisticsByObjId(virtualForm.getObjid2(), tenantKey);
            if (!CollectionUtils.isEmpty(resultList1)) {
                setFieldShowName(user, resultList1, joinForm, true);
            }
            if (!CollectionUtils.isEmpty(resultList2)) {
                setFieldShowName(user, resultList2, joinForm, true);
            }
            resultList1.addAll(resultList2);
            fieldList = resultList1;

        } else {//普通视图，只需要支持选择当前表单字段即可
            fieldList = fieldPublicDao.getListForStatisticsByObjId(objId, tenantKey);
            String objShowName = objDao.getObjShowName(objId);
            fieldList.forEach(e -> e.setFormName(objShowName));

        }
        //仅在连接信息中查询
        java.util.List<ListStatisticsFieldEntity> fieldList2 = Collections.emptyList();
        if (joinForm) {
            fieldList2 = fieldPublicDao.getListForStatisticsByObjId(objId2, tenantKey);
            String objShowName = objDao.getObjShowName(objId2);
            fieldList2.forEach(e -> e.setFormName(objShowName));

            fieldList2 = fieldList2.stream().filter(e -> StringUtils.isEmpty(e.getSubFormId())).collect(Collectors.toList());//只能选择主表字段
        }
        // Display names for non-virtual forms are set here; virtual-form fields were already named
        // above.
        if (!isVirtualForm) {
            if (!isVirtualForm) {
                if (!CollectionUtils.isEmpty(fieldList2)) {
                    setFieldShowName(user, fieldList2, joinForm, false);
                }
                if (!CollectionUtils.isEmpty(fieldList)) {
                    setFieldShowName(user, fieldList, joinForm, false);
                }
            }
        }
        // With a join only the second form's fields are offered, e.g. objIds "5,9" returns fields
        // of form 9 alone.
        if (joinForm) {
            return fieldList2;
        } else {
            // Without a join fieldList2 is the empty list, so this returns just the form's own
            // fields.
            fieldList.addAll(fieldList2);
            return fieldList;
        }
    }

    /**
     * The statistics of the id, when its list belongs to the tenant; otherwise NoSuchFormOrListException.
     */
    private ListStatistics statisticsOfTenant(Long id, String tenantKey) {
        ListStatistics statistics = ebCommonlistStatisticsDao.getById(id);
        // The list is fetched only when the row exists, so a missing row and a foreign tenant both
        // end in the same exception.
        List list = statistics == null ? null : ebCommonlistDao.selectById(statistics.getListId());
        if (list == null || !tenantKey.equalsIgnoreCase(list.getTenantKey())) {
            //非法调用
            throw new NoSuchFormOrListException();
        }
        return statistics;
    }

    /**
     * A null id returns an empty Mul entity; otherwise the row must belong to the tenant, and the
     * stored flat columns are unfolded into the nested join structure and multilingual maps.
     */
    @Override
    public ListStatisticsInfoEntityMul getStatisticsInfo(Long id) {
        ListStatisticsInfoEntityMul listStatisticsInfoEntityMul = new ListStatisticsInfoEntityMul();
        ListStatisticsInfoEntity result = new ListStatisticsInfoEntity();
        if (id == null) {
            return listStatisticsInfoEntityMul;
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        ListStatistics statistics = statisticsOfTenant(id, tenantKey);
        // A missing rich-text flag is reported as "0".
        if (Util.isEmpty(statistics.getIsRichText())) {
            statistics.setIsRichText("0");
        }
        BeanUtils.copyProperties(statistics, result);
        result.getJoinField().getJoinObj().setId(statistics.getJoinObjId());
        result.getJoinField().setJoinType(statistics.getJoinType());
        if (statistics.getJoinObjId() != null) {
            Obj obj = objDao.selectByPrimaryKey(statistics.getJoinObjId(), tenantKey);
            // A join object that no longer exists yields an empty name instead of failing.
            result.getJoinField().getJoinObj().setContent(Optional.ofNullable(obj).orElse(new Obj()).getShowName());
        }

        Long conditionId = result.getConditionId();
        // Mirrors the save path: a positive condition id means the filter lives in a
        // condition-editor row, otherwise the JSON stored on the statistics row is used.
        if (Util.getLongValue(conditionId, 0) > 0) {
            ConditionEditor conditionEditor = conditionEditorDao.getById(conditionId, tenantKey);
            result.setRootdata(Optional.ofNullable(conditionEditor).orElse(new ConditionEditor()).getRootdata());
        } else {
            result.setRootdata(statistics.getConditionData());
        }

        java.util.List<ListStatisticsJoinFieldInfoEntity> joinFields = ebCommonlistStatisticsJoinFieldDao.getByStatisticsId(id, tenantKey);
        result.getJoinField().setJoinFields(joinFields);

        // 添加加密字段标记
        java.util.List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), Arrays.asList(new Long[]{statistics.getFieldId()}));
        if (Util.isNotEmpty(encryptFieldIds)) {
            result.setEncryptField(encryptFieldIds.contains(statistics.getFieldId()));
        }

        //处理统计信息
        handleListStatisticsInfo(listStatisticsInfoEntityMul, result, user);
        return listStatisticsInfoEntityMul;
    }

    @Override
    public boolean deleteStatistics(Long id) {
        // Uses flag 0, so the log entry stays in the "List" group.
        return deleteStatistics(id, 0);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(
            module = "form",
            function = "advancedview",
            operateType = "3",
            operateTypeName = "删除表格统计",
            groupid = "List",
            groupName = "表格"
    )
    public boolean deleteStatistics(Long id, Integer thirdPartyFlag) {
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        SimpleEmployee user = UserUtils.getCurrentEmp();
        String tenantKey = user.getTenantKey();
        ListStatistics statistics = ebCommonlistStatisticsDao.getById(id);
        if (statistics == null) {
            throw new DataNotExistException();
        }
        List list = ebCommonlistDao.selectById(statistics.getListId());
        if (list == null || !tenantKey.equalsIgnoreCase(list.getTenantKey())) {
            throw new NoSuchFormOrListException();
        }
        // Join rows and the condition are deleted first; the statistics row itself goes last and
        // decides the returned result.
        ebCommonlistStatisticsJoinFieldDao.deleteByStatisticsId(id, tenantKey);
        if (statistics.getConditionId() != null) {
            conditionEditorDao.delete(statistics.getConditionId(), tenantKey);
        }
        LoggerContext<AdvancedviewLoggerContext> loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonlogUtil.getNames(StringUtils.toString(list.getId()), "List"));
            loggerContext.setTargetId(StringUtils.toString(list.getId()));
        }
        flushCache(list.getId(), user);
        return ebCommonlistStatisticsDao.deleteById(id, tenantKey) > 0;
    }

    /**
     * Uses flag 0, so the position change is logged in the "List" group.
     */
    @Override
    public boolean updateStatisticsPosition(@ElogPrimaryKey Long listId, String position, SimpleEmployee user) {
        return updateStatisticsPosition(listId, position, user, 0);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(
            module = "form",
            function = "advancedview",
            operateType = "2",
            operateTypeName = "更新表格统计位置",
            infoMethod = "getStatisticsPositionForUpdate",
            groupid = "List",
            groupName = "表格"
    )
    public boolean updateStatisticsPosition(@ElogPrimaryKey Long listId, String position, SimpleEmployee user, Integer thirdPartyFlag) {
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        String tenantKey = user.getTenantKey();
        flushCache(listId, user);
        return ebCommonlistDao.updateStatisticsPosition(listId, position, tenantKey) > 0;
    }

    /**
     * Elog info method for the position update: sets the list as log target and returns the list's
     * position text under the localized position label.
     */
    public Map<String, Object> getStatisticsPositionForUpdate(Long listId) {
        Map<String, Object> apidatas = new HashMap<String, Object>();
        UserContext.getCurrentUser();
        List list = ebCommonlistDao.selectByPrimaryKey(listId);
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonlogUtil.getNames(listId + "", "List"));
            loggerContext.setTargetId(listId + "");
        }
        apidatas.put(SystemEnv.getHtmlLabelName(190228, "显示位置"), ListStatisticsPositionEnum.getListStatisticsPositionContent(list.getStatisticsPosition()));
        return apidatas;
    }

    /**
     * The detail-form names come from the first field's form, so callers pass a non-empty list
     * from one form; the name is a system-field name, else the i18n label, else left as it was,
     * then suffixed, e.g. "Amount" on a join of form "Orders" in sub-form "Lines" becomes
     * "Amount[Orders][Lines]".
     */
    private void setFieldShowName(SimpleEmployee user, java.util.List<ListStatisticsFieldEntity> fieldList, boolean isJoinForm, boolean isVirtualForm) {
        Map<String, String> detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(fieldList.get(0).getFormId(), user);
        java.util.List<Long> fieldIds = fieldList.stream().map(ListStatisticsFieldEntity::getFieldId).collect(Collectors.toList());
        Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        for (ListStatisticsFieldEntity field : fieldList) {
            String fieldId = StringUtils.toString(field.getFieldId());
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if (isSystemField) {
                field.setFieldShowName(SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
            } else if (fieldId2LabelValue.containsKey(fieldId)) {
                field.setFieldShowName(fieldId2LabelValue.get(fieldId));
            }
            if (isJoinForm || isVirtualForm) {
                String formName = "[" + field.getFormName() + "]";
                field.setFieldShowName(field.getFieldShowName() + formName);
            }

            // Main-table fields have no entry in the detail-form map, so they get an empty suffix.
            String subFormName = detailFormNameMap.getOrDefault(StringUtils.toString(field.getSubFormId()), "");
            //如果是子表字段，处理一下显示，前缀+子表名+字段名
            if (StringUtils.isNotBlank(subFormName)) {
                subFormName = "[" + subFormName + "]";
            }

            field.setFieldShowName(field.getFieldShowName() + subFormName);

        }
    }

    /**
     * Moves the source row to the target's position: equal ids succeed at once, and both rows must
     * be found for the tenant or AppException is thrown.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateOrder(Long sourceId, Long targetId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        if (sourceId.equals(targetId)) {
            return true;
        }
        java.util.List<Long> idList = new ArrayList<>();
        idList.add(sourceId);
        idList.add(targetId);

        java.util.List<ListStatistics> statistics = ebCommonlistStatisticsDao.getByIds(idList, tenantKey);
        if (statistics.size() != 2) {
            throw new AppException("排序失败，获取源配置和目标配置失败！", 93117L);
        }
        ListStatistics source = new ListStatistics();
        ListStatistics target = new ListStatistics();

        for (ListStatistics entity : statistics) {
            if (entity.getId().equals(sourceId)) {
                source = entity;
            } else if (entity.getId().equals(targetId)) {
                target = entity;
            }
        }

        // A source below the target in order moves up; equal orders fall back to comparing ids,
        // e.g. source order 5 and target order 2 give isUpper true.
        boolean isUpper;//两者序号相同时比较id大小
        if (source.getShowOrder().equals(target.getShowOrder())) {
            isUpper = sourceId < targetId;
        } else {
            isUpper = source.getShowOrder() > target.getShowOrder();
        }

        // Shifts the rows between the two positions first; then the source takes the target's old
        // order value.
        ebCommonlistStatisticsDao.updateShowOrder(source.getListId(), tenantKey, source.getShowOrder(), target.getShowOrder(), isUpper);

        source.setShowOrder(target.getShowOrder());//移动后应与目标项一致
        // A failure while flushing the cache is ignored so the order update below still runs.
        try {
            flushCache(statistics.get(0).getListId(), user);
        } catch (Exception e) {
        }
        return ebCommonlistStatisticsDao.updateById(source) > 0;
    }

    @Override
    public boolean updateStatus(ListStatisticsInfoEntity listStatisticsAddRequest, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        flushCache(listStatisticsAddRequest.getListId(), user);
        ebCommonlistStatisticsDao.updateStatus(listStatisticsAddRequest.getId(), listStatisticsAddRequest.getStatisticsEnable(), tenantKey);
        return true;
    }

    @Override
    public boolean updateStatisticsManualLoad(Long listId, Boolean manualLoad, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        flushCache(listId, user);
        return ebCommonlistDao.updateStatisticsManualLoad(listId, manualLoad, tenantKey) > 0;
    }

    @Override
    public void saveHandleListStatisticsInfo(ListStatisticsInfoEntityMul listStatisticsInfoEntityMul, ListStatisticsInfoEntity listStatisticsInfoEntity, SimpleEmployee employee) {
        ModuleToEntityUtil.copyProperties(listStatisticsInfoEntityMul, listStatisticsInfoEntity);
        if (Util.isNotEmpty(listStatisticsInfoEntityMul.getStatisticsName())) {
            if (listStatisticsInfoEntityMul.getStatisticsName() instanceof Map) {
                Map<String, Object> nameMap = (Map<String, Object>) listStatisticsInfoEntityMul.getStatisticsName();
                listStatisticsInfoEntity.setStatisticsName(Util.null2String(nameMap.get("nameAlias")));
                listStatisticsInfoEntity.setStatisticsNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));//同步多语言数据
                syncMultilangsetValue(nameMap);
            } else {
                listStatisticsInfoEntity.setStatisticsName(Util.null2String(listStatisticsInfoEntityMul.getStatisticsName()));
            }
        }
        if (Util.isNotEmpty(listStatisticsInfoEntityMul.getShowUnit())) {
            String showUnit = "";
            if (listStatisticsInfoEntityMul.getShowUnit() instanceof Map) {
                Map<String, Object> showUnitMap = (Map<String, Object>) listStatisticsInfoEntityMul.getShowUnit();
                showUnit = JSONObject.toJSONString(showUnitMap);
            } else {
                //因为是字符串，这里设置默认多语言id为空
                String showUnitName = Util.null2String(listStatisticsInfoEntityMul.getShowUnit());
                Map<String, Object> showUnitMap = ebCommonlistUtil.initShowUnitMap(showUnitName, "");
                showUnit = JSONObject.toJSONString(showUnitMap);
            }
            listStatisticsInfoEntity.setShowUnit(showUnit);
        }


    }

    @Override
    public void handleListStatisticsInfo(ListStatisticsInfoEntityMul listStatisticsInfoEntityMul, ListStatisticsInfoEntity listStatisticsInfoEntity, SimpleEmployee user) {
        BeanUtils.copyProperties(listStatisticsInfoEntity, listStatisticsInfoEntityMul);
        //处理统计多语言字段
        Long statisticsnameLableid = listStatisticsInfoEntity.getStatisticsNameLabelId();
        if (Util.isNotEmpty(statisticsnameLableid) && !statisticsnameLableid.equals(-1L)) {
            Map<String, Object> nameMap = packingMultilangsetMap(listStatisticsInfoEntity.getStatisticsName(), statisticsnameLableid, user);
            listStatisticsInfoEntityMul.setStatisticsName(nameMap);
        }
        //展示单位多语言字段处理
        String showUnit = Util.null2String(listStatisticsInfoEntity.getShowUnit());
        if (Util.isNotEmpty(showUnit)) {
            String labelId = Util.null2String(listStatisticsInfoEntity.getShowUnitLabelId());
            Map<String, Object> showUnitMap = ebCommonlistUtil.getShowUnitStatus(showUnit, user);
            // When the stored unit cannot be parsed into a map, a map is built from the raw string
            // and its label id.
            if (Util.isEmpty(showUnitMap) && Util.isNotEmpty(showUnit)) {
                //通过显示单位字符串获取不到时，按字符串初始化
                showUnitMap = ebCommonlistUtil.initShowUnitMap(showUnit, labelId);
            }
            listStatisticsInfoEntityMul.setShowUnit(showUnitMap);
        }

    }

    /**
     * 多语言相关处理
     *
     * @param statisticsList
     */
    private void handleStatisticsList(java.util.List<ListStatistics> statisticsList, SimpleEmployee user) {
        // Rows with a label id get their name from the localized map; if the label is missing from
        // that map the name becomes null.
        if (Util.isNotEmpty(statisticsList)) {
            //找到所有的i18nBase信息
            Map<Long, String> i18nStatisticsName = mutilangSetHelper.getI18nStatisticsName(statisticsList, user);
            statisticsList.forEach(statistics -> {
                if (Util.isNotEmpty(statistics.getStatisticsNameLabelId())) {
                    statistics.setStatisticsName(i18nStatisticsName.get(statistics.getStatisticsNameLabelId()));
                }
            });
        }
    }

    /**
     * Deletes the list's statistics and list cache entries, then refreshes the general config
     * cache using the current employee rather than the user argument.
     */
    private void flushCache(Long listId, SimpleEmployee user) {
        cache.del(CacheKeyPrefixEnum.listStatisticsDao.getKey(listId));
        cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
        refreshConfigCache(listId, UserUtils.getCurrentEmp());
    }

    private void refreshConfigCache(Long listId, SimpleEmployee user) {
        nListUtil.flushGeneralConfigCache(Collections.singletonList(listId), user);
    }
}
