/*
 * Manages the statistics configured on a list view: it reads them with display labels, creates or
 * edits one along with its filter condition, builds the log detail for such an edit, and offers
 * the choices for adding a new statistic. Every public method takes the tenant from the current
 * user. The list-based calls throw NoSuchFormOrListException when the list is missing or belongs
 * to another tenant. A save flattens the multi-language input into a ListStatisticsInfoEntity and
 * copies it into a ListStatistics record. It then stores, replaces or drops the filter condition,
 * writes the record and evicts two cache entries keyed by the list id. The Elog annotation on the
 * save method names getStatisticsLogDetailForUpdate as its infoMethod, which ties the two methods
 * together.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.vform;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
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
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.ModuleToEntityUtil;
import com.zalmevel.ebuilder.form.base.utils.ModuleType;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsFormTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsPositionEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsShowFormatEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListStatisticsTypeEnum;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListStatisticsService;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonListStatisticsServiceImpl;
import com.zalmevel.ebuilder.form.view.list.service.vform.EbCommonVformListStatisticsService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonVformListStatisticsServiceImpl")
@AopClass
public class EbCommonVformListStatisticsServiceImpl implements EbCommonVformListStatisticsService {
    /**
     * Component type keys whose fields may be offered as statistic fields.
     * getFieldsOptionsForStatistics keeps a field only when its getCompType equals one of these
     * exactly, because List.contains is case-sensitive.
     */
    private static final List<String> CAN_STATISTICS_COMPONENT_KEYS = Arrays.asList("NumberComponent", "Money", "Monitor", "Raty", "ProgressBar");

    @Autowired
    private EbCommonListStatisticsDao ebCommonlistStatisticsDao;
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private ConditionEditorDao conditionEditorDao;
    @Autowired
    private VformUtil vformUtil;
    /**
     * Holds the list and list-statistics entries that flushCache evicts after every save.
     */
    @Autowired
    private EbCache cache;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    /**
     * Used during a save to wrap a plain unit string into a unit map before it is serialized to
     * JSON.
     */
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    /**
     * Supplies getStatisticsInfo for a stored statistic, both to check ownership on edit and to
     * build the log detail.
     */
    @Autowired
    private EbCommonListStatisticsService ebCommonListStatisticsService;

    /**
     * Resolves the list's display name for the log target.
     */
    @Autowired
    private EbCommonListLogUtil ebCommonListLogUtil;
    /**
     * Removes fields from the statistic field options that the encryption helper filters out for
     * the current user.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Returns the display position, the manual-load flag and the statistics of a list filtered by
     * name, each with readable labels for its type, field or sub-form and form type.
     */
    @Override
    public ListStatisticsListEntity getStatisticsList(Long listId, String name) {
        SimpleEmployee user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectById(listId);
        // The tenant check ignores case. A list whose tenant key is null fails it, because
        // equalsIgnoreCase(null) returns false.
        if (listInfo == null || !tenantKey.equalsIgnoreCase(listInfo.getTenantKey())) {
            throw new NoSuchFormOrListException();
        }
        Obj obj = objDao.selectByPrimaryKey(listInfo.getObjId(), tenantKey);

        ListStatisticsListEntity result = new ListStatisticsListEntity();
        List<ListStatisticsListItemEntity> statisticsResultList = new ArrayList<>();
        // Top is passed as the fallback when the stored position does not resolve to an enum
        // value.
        ListStatisticsPositionEnum position = ListStatisticsPositionEnum.getListStatisticsPositionEnum(listInfo.getStatisticsPosition(), ListStatisticsPositionEnum.Top);
        result.setStatisticsPosition(position.getId());
        result.setStatisticsPositionSpan(position.getContent());
        // The list is attached before it is filled, so the items added further down reach the
        // result through this same reference.
        result.setStatisticsList(statisticsResultList);
        result.setStatisticsManualLoad(Util.emptyOr(listInfo.getStatisticsManualLoad(), false));

        List<ListStatistics> statisticsList = ebCommonlistStatisticsDao.getByListIdAndName(listId, tenantKey,name);
        // Names are localized on the records before they are copied into items, so the items are
        // built from the translated names.
        handleStatisticsList(statisticsList, user);
        // With no statistics, the result still carries the position and manual-load flag, plus an
        // empty list.
        if (CollectionUtils.isEmpty(statisticsList)) {
            return result;
        }
        statisticsList.forEach(e -> statisticsResultList.add(new ListStatisticsListItemEntity(e)));

        List<VformField> vformFields = vformUtil.getVformFields(listInfo.getObjId(), tenantKey);
        // Maps field id to display text for non-count statistics. Collectors.toMap throws
        // IllegalStateException if two fields share an id.
        Map<Long, String> fieldShowNameMap = vformFields.stream().collect(Collectors.toMap(VformField::getId, VformField::getText));

        Map<String, String> detailFormNameMap = new LinkedHashMap<>();
        // The key "-1" stands for the main table. Detail tables are added after it under their ids
        // as strings, and LinkedHashMap keeps this order.
        detailFormNameMap.put("-1", SystemEnv.getHtmlLabelName(96959, "主表"));
        List<VformField> dataSetVformFields = vformUtil.getDataSetVformFields(obj);
        List<VformField> subForms = dataSetVformFields.stream().filter(VformField::getIsDetailtable).collect(Collectors.toList());
        for (VformField subForm : subForms) {
            detailFormNameMap.put(StringUtils.toString(subForm.getId()), subForm.getName());
        }
        for (ListStatisticsListItemEntity statistics : statisticsResultList) {
            statistics.setStatisticsTypeSpan(ListStatisticsTypeEnum.getListStatisticsTypeContent(statistics.getStatisticsType()));
            // A non-count statistic shows its field's text, or "" for an unknown field id. A count
            // statistic shows its sub-form's name only when subFormId is set, and a subFormId of
            // -1 shows the main-table label.
            if (!(ListStatisticsTypeEnum.count == ListStatisticsTypeEnum.getListStatisticsTypeEnum(statistics.getStatisticsType()))) {
                statistics.setFieldIdSpan(fieldShowNameMap.getOrDefault(statistics.getFieldId(), ""));
            } else if (Util.isNotEmpty(statistics.getSubFormId())) {
                statistics.setFieldIdSpan(detailFormNameMap.get(StringUtils.toString(statistics.getSubFormId())));
            }
            // Every item is labeled with the Self form type, matching the only form type that
            // getOptionsForAdd offers.
            statistics.setFormTypeSpan(ListStatisticsFormTypeEnum.Self.getContent());
        }
        return result;
    }

    /**
     * 新增或编辑统计
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module = "form", function = "advancedview", operateType = "2",
            operateTypeName = "新建或更新表格统计", infoMethod = "getStatisticsLogDetailForUpdate", groupid = "List", groupName = "表格")
    public boolean saveOrUpdateStatistics(@ElogPrimaryBean ListStatisticsInfoEntityMul listStatisticsInfoEntityMul) {
        // A thirdPartyFlag of exactly 1 switches the log group to "List_tpa". A null or any other
        // value keeps the group "List" from the annotation.
        if (listStatisticsInfoEntityMul.getThirdPartyFlag() != null && listStatisticsInfoEntityMul.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        ListStatisticsInfoEntity listStatisticsInfoEntity = new ListStatisticsInfoEntity();
        // A null or 0 id means a new statistic. Any other id edits an existing one.
        boolean isAdd = listStatisticsInfoEntityMul.getId() == null || listStatisticsInfoEntityMul.getId() == 0L;
        Long id;
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectById(listStatisticsInfoEntityMul.getListId());
        if (isAdd) {
            // The generated id is written back into the incoming entity, so that entity carries
            // the id the record is inserted under.
            id = IdGenerator.generate();
            listStatisticsInfoEntityMul.setId(id);
            // On add, only the target list is checked for existence and tenant.
            if (listInfo == null || !tenantKey.equalsIgnoreCase(listInfo.getTenantKey())) {
                throw new NoSuchFormOrListException();
            }
        } else {
            id = listStatisticsInfoEntityMul.getId();
            // On edit, both the requested list and the list that owns the stored statistic must
            // exist and belong to the current tenant. A statistic stored under another tenant's
            // list is rejected even when the requested list passes.
            ListStatisticsInfoEntityMul existingStatistics = ebCommonListStatisticsService.getStatisticsInfo(id);
            com.zalmevel.ebuilder.form.common.entity.list.List existingList = existingStatistics == null || existingStatistics.getListId() == null
                    ? null : ebCommonlistDao.selectById(existingStatistics.getListId());
            if (listInfo == null || !tenantKey.equalsIgnoreCase(listInfo.getTenantKey())
                    || existingList == null || !tenantKey.equalsIgnoreCase(existingList.getTenantKey())) {
                throw new NoSuchFormOrListException();
            }
        }

        ListStatistics record = new ListStatistics();
        // Flattens the name and unit first. BeanUtils then copies every same-named property into
        // the record, including conditionId.
        saveHandleListStatisticsInfo(listStatisticsInfoEntityMul, listStatisticsInfoEntity, user);
        BeanUtils.copyProperties(listStatisticsInfoEntity, record);
        Long conditionId = listStatisticsInfoEntity.getConditionId();
        // fastjson returns null for null or empty text, so a missing rootdata and an empty JSON
        // object both take the branch that drops the condition.
        JSONObject rootDataJson = JSONObject.parseObject(listStatisticsInfoEntity.getRootdata());
        if (CollectionUtils.isEmpty(rootDataJson)) {
            // Deletes any stored condition, clears the record's conditionId and removes the
            // condition link on the statistic row.
            if (conditionId != null && conditionId > 0) {
                conditionEditorDao.delete(conditionId, tenantKey);
                record.setConditionId(null);
                ebCommonlistStatisticsDao.removeCondition(id);
            }
        } else {
            rootDataJson = JSONObject.parseObject(listStatisticsInfoEntity.getRootdata());
            // The flag counts only when the key is present and true. A new-style filter is stored
            // inline as conditionData, and any old condition-editor row is dropped.
            boolean isNewFilter = Objects.nonNull(rootDataJson.getBoolean("isNewFilter")) && rootDataJson.getBoolean("isNewFilter");
            if (isNewFilter) {
                record.setConditionData(rootDataJson.toJSONString());
                if (conditionId != null && conditionId > 0) {
                    conditionEditorDao.delete(conditionId, tenantKey);
                    record.setConditionId(null);
                    ebCommonlistStatisticsDao.removeCondition(id);
                }
            } else {
                // An old-style filter is compiled into SQL and readable text for the tenant. It is
                // saved as a ConditionEditor of type STATISTICS whose moduleId is the statistic
                // id.
                SqlAndText sqlAndText = new SqlUtil(user.getTenantKey()).generateSql(rootDataJson.toJSONString());
                ConditionEditor conditionEditor = new ConditionEditor();
                conditionEditor.setConditionsql(sqlAndText.getSql());
                conditionEditor.setConditiontext(sqlAndText.getSqlText());
                conditionEditor.setRootdata(listStatisticsInfoEntity.getRootdata());
                conditionEditor.setType(ModuleType.STATISTICS.getDesciption());
                conditionEditor.setModuleId(id);
                conditionEditor.setDeleteType(0);
                ConditionEditor sourceConditionEditor = conditionEditorDao.getById(conditionId, tenantKey);
                // With no existing condition row for conditionId, a new one is added with base
                // attributes and hasDetailField defaulting to false. The record then takes the id
                // the editor carries after add.
                if (sourceConditionEditor == null) {
                    BaseEntityUtil.initBaseAttr(conditionEditor, user);
                    if (Objects.isNull(conditionEditor.getHasDetailField())) {
                        conditionEditor.setHasDetailField(false);
                    }
                    conditionEditorDao.add(conditionEditor);
                    record.setConditionId(conditionEditor.getId());
                } else {
                    // An existing row is updated under the same id, which the record already holds
                    // from the bean copy.
                    conditionEditor.setId(conditionId);
                    conditionEditor.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
                    conditionEditorDao.update(conditionEditor);
                }
            }
        }
        // A count statistic stores no field. Any other type is forced onto the main table: a sum
        // over a Money field sent with subFormId 5 is stored with subFormId -1.
        if (ListStatisticsTypeEnum.count == ListStatisticsTypeEnum.getListStatisticsTypeEnum(record.getStatisticsType())) {
            record.setFieldId(null);
        } else {
            record.setSubFormId(-1L);
        }
        int count;
        if (isAdd) {
            // A new row gets base attributes and the generated id, and is enabled ("1") unless a
            // value was sent. setShowOrder runs after the insert, so the row already exists when
            // its order within the list is set.
            BaseEntityUtil.initBaseAttr(record, user);
            record.setId(id);
            if (Util.isEmpty(record.getStatisticsEnable())) {
                record.setStatisticsEnable("1");
            }
            count = ebCommonlistStatisticsDao.insert(record);
            ebCommonlistStatisticsDao.setShowOrder(id, listStatisticsInfoEntity.getListId());
        } else {
            // Updates only stamp the update time. The creation attributes come from the bean copy
            // of the input.
            record.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
            count = ebCommonlistStatisticsDao.updateById(record);
        }
        // Eviction uses the list named in the request, which both branches above have verified.
        flushCache(listInfo.getId(), user);
        // Reports success when the insert or update touched at least one row.
        return count > 0;
    }

    /**
     * 此处用于记录编辑/禁用/启用时的详细日志
     */
    public Map<String, Object> getStatisticsLogDetailForUpdate(ListStatisticsInfoEntityMul params) {
        Map<String, Object> apidatas = new HashMap<>();
        Long id = params.getId();//统计ID
        // The language id is used only for the labels of the enable entry further down.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        ListStatisticsInfoEntityMul listStatisticsInfoEntityMul = ebCommonListStatisticsService.getStatisticsInfo(id);
        ListStatisticsInfoEntity statisticsInfo = new ListStatisticsInfoEntity();
        if (listStatisticsInfoEntityMul.getStatisticsName() instanceof Map) {
            Map<String, Object> nameMap = (Map<String, Object>) listStatisticsInfoEntityMul.getStatisticsName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            statisticsInfo.setStatisticsName(name);
        } else {
            statisticsInfo.setStatisticsName(Util.null2String(listStatisticsInfoEntityMul.getStatisticsName()));
        }
        //单位单独处理下
        if (listStatisticsInfoEntityMul.getShowUnit() instanceof Map) {
            Map<String, Object> nameMap = (Map<String, Object>) listStatisticsInfoEntityMul.getShowUnit();
            String name = Util.null2String(nameMap.get("nameAlias"));
            statisticsInfo.setShowUnit(name);
        } else {
            statisticsInfo.setShowUnit(Util.null2String(listStatisticsInfoEntityMul.getShowUnit()));
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list;
        // A new statistic has no stored row, so its list comes from the request. An edit uses the
        // list that owns the stored statistic.
        if (id == null || id == 0L) {
            list = ebCommonlistDao.selectById(params.getListId());
        } else {
            list = ebCommonlistDao.selectById(listStatisticsInfoEntityMul.getListId());
        }
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        // When a log context is active, it receives the list's object id as custom info and the
        // list as target name and id.
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonListLogUtil.getNames(StringUtils.toString(list.getId()), "List"));
            loggerContext.setTargetId(StringUtils.toString(list.getId()));
        }
        //编辑-启用/禁用/编辑
        if (null != id && id != 0L) {
            // Maps field id to field for the object, so the statistic field and both sides of each
            // join condition can be shown by name.
            Map<Long, VformField> fieldMap = vformUtil.getVformFields(list.getObjId(), tenantKey).stream().collect(Collectors.toMap(VformField::getId, e -> e));
            ConditionEditor conditionEditor = conditionEditorDao.getById(listStatisticsInfoEntityMul.getConditionId(), tenantKey);
            apidatas.put(SystemEnv.getHtmlLabelName(190227, "统计名称"), StringUtils.toString(listStatisticsInfoEntityMul.getStatisticsName()));
            apidatas.put(SystemEnv.getHtmlLabelName(190228, "显示位置"), StringUtils.toString(ListStatisticsPositionEnum.getListStatisticsPositionContent(list.getStatisticsPosition())));
            apidatas.put(SystemEnv.getHtmlLabelName(190229, "表单类型"), StringUtils.toString(ListStatisticsFormTypeEnum.getListStatisticsFormTypeContent(listStatisticsInfoEntityMul.getFormType())));
            apidatas.put(SystemEnv.getHtmlLabelName(190230, "统计类型"), StringUtils.toString(ListStatisticsTypeEnum.getListStatisticsTypeContent(listStatisticsInfoEntityMul.getStatisticsType())));
            // An unknown field id falls back to an empty VformField, giving that field's default
            // show name instead of failing.
            apidatas.put(SystemEnv.getHtmlLabelName(190231, "统计字段"), fieldMap.getOrDefault(listStatisticsInfoEntityMul.getFieldId(), new VformField()).getShowName());
            apidatas.put(SystemEnv.getHtmlLabelName(190232, "连接表单"), StringUtils.toString(listStatisticsInfoEntityMul.getJoinField().getJoinObj().getContent()));
            List<ListStatisticsJoinFieldInfoEntity> joinFields = listStatisticsInfoEntityMul.getJoinField().getJoinFields();
            // Adds one entry per join pair, keyed by the label plus a 1-based index. Two pairs
            // give keys ending in 1 and 2, each with the value "field1=field2".
            for (int i = 0; i < joinFields.size(); i++) {
                String field1 = fieldMap.getOrDefault(joinFields.get(i).getField1(), new VformField()).getShowName();
                String field2 = fieldMap.getOrDefault(joinFields.get(i).getField2(), new VformField()).getShowName();
                apidatas.put(SystemEnv.getHtmlLabelName(190233, "连接条件") + (i + 1), (field1 + "=" + field2));
            }
            // A missing condition row falls back to an empty ConditionEditor's text.
            apidatas.put(SystemEnv.getHtmlLabelName(190234, "过滤条件"), StringUtils.toString(Optional.ofNullable(conditionEditor).orElse(new ConditionEditor()).getConditiontext()));
            String decimalPlaces = StringUtils.toString(listStatisticsInfoEntityMul.getDecimalPlaces());
            // A decimal-places value of -1 is shown as the label meaning the field's own
            // precision. Any other value is shown as its number.
            if ("-1".equals(decimalPlaces)) {
                decimalPlaces = SystemEnv.getHtmlLabelName(190235, "统计字段本身位数");
            }
            apidatas.put(SystemEnv.getHtmlLabelName(190236, "小数位数"), StringUtils.toString(decimalPlaces));
            String enable = listStatisticsInfoEntityMul.getStatisticsEnable();
            // Only "1" is shown as the yes label, and any other value, null included, as the no
            // label. These three labels are looked up for the user's language and tenant.
            apidatas.put(SystemEnv.getHtmlLabelName(54086, languageId, tenantKey, "启用"), "1".equals(enable) ? SystemEnv.getHtmlLabelName(62694, languageId, tenantKey, "是") : SystemEnv.getHtmlLabelName(56273, languageId, tenantKey, "否"));
        }
        return apidatas;
    }

    /**
     * 新增统计-获取下拉选项
     */
    @Override
    public ListStatisticsOptionsForAddEntity getOptionsForAdd(String objIds) {
        SimpleEmployee user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        // objIds is comma-separated, and only the first id is used.
        String[] objIdArr = objIds.split(",");
        Long objId = Util.getLongValue(objIdArr[0]);
        ListStatisticsOptionsForAddEntity result = new ListStatisticsOptionsForAddEntity();
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (obj == null) {
            throw new NoSuchFormOrListException();
        }
        result.setFormName(obj.getShowName());
        // 设置选项
        result.setPositionOptions(Arrays.asList(ListStatisticsPositionEnum.values()));
        result.setFormTypeOptions(Collections.singletonList(ListStatisticsFormTypeEnum.Self));
        result.setTypeOptions(Arrays.asList(ListStatisticsTypeEnum.values()));
        result.setShowFormatOptions(Arrays.asList(ListStatisticsShowFormatEnum.values()));
        // 设置统计字段
        List<ListStatisticsFieldEntity> fieldList = getFieldsOptionsForStatistics(objId, user);
        result.setFieldOptions(fieldList);
        // 设置明细表
        Map<String, String> detailFormNameMap = new LinkedHashMap<>();
        detailFormNameMap.put("-1", SystemEnv.getHtmlLabelName(96959, "主表"));
        List<VformField> dataSetVformFields = vformUtil.getDataSetVformFields(obj);
        List<VformField> subForms = dataSetVformFields.stream().filter(VformField::getIsDetailtable).collect(Collectors.toList());
        for (VformField subForm : subForms) {
            detailFormNameMap.put(StringUtils.toString(subForm.getId()), subForm.getName());
        }
        List<ListStatisticsSubFormEntity> subFormOptions = new ArrayList<>();
        for (Map.Entry<String, String> entry : detailFormNameMap.entrySet()) {
            ListStatisticsSubFormEntity subForm = EbCommonListStatisticsServiceImpl.
                    getStatisticsSubFormOptions(entry.getKey(), entry.getValue(), obj, false);
            subFormOptions.add(subForm);
        }
        result.setSubFormOptions(subFormOptions);
        return result;
    }

    /**
     * 填充统计字段属性
     */
    private List<ListStatisticsFieldEntity> getFieldsOptionsForStatistics(Long objId, SimpleEmployee user) {
        List<ListStatisticsFieldEntity> fieldList = new ArrayList<>();
        // The tenant is read from UserContext here, while the user argument is used only for the
        // encryption filter.
        List<VformField> vformFields = vformUtil.getVformFields(objId, true, UserContext.getCurrentUser().getTenantKey());
        String objShowName = objDao.getObjShowName(objId);
        // Drops fields with an empty component type and fields whose usage is "query", ignoring
        // case.
        vformFields = vformFields.stream().filter(e -> Util.isNotEmpty(e.getCompType()) && !"query".equalsIgnoreCase(e.getUsage())).collect(Collectors.toList());
        for (VformField field : vformFields) {
            // A field becomes an option only if its component type is in
            // CAN_STATISTICS_COMPONENT_KEYS. The option keeps the field's sub-form id, so the
            // client can relate it to the sub-form options.
            if (CAN_STATISTICS_COMPONENT_KEYS.contains(field.getCompType())) {
                ListStatisticsFieldEntity entity = new ListStatisticsFieldEntity();
                entity.setFieldId(field.getId());
                entity.setFormName(objShowName);
                entity.setFieldShowName(field.getText());
                entity.setFieldType(field.getType());
                entity.setComponentKey(field.getCompType());
                entity.setSubFormId(field.getSubFormId());
                fieldList.add(entity);
            }
        }
        // The encryption helper filters the options by field id for the given user.
        fieldList = encryptHelper.filterEncryptFields(fieldList, user, ListStatisticsFieldEntity::getFieldId);
        return fieldList;
    }

    /**
     * 转化下入参
     */
    private void saveHandleListStatisticsInfo(ListStatisticsInfoEntityMul listStatisticsInfoEntityMul, ListStatisticsInfoEntity listStatisticsInfoEntity, SimpleEmployee employee) {
        // Copies the shared properties first, so the name and unit handling below overwrites
        // whatever the copy set for those two fields.
        ModuleToEntityUtil.copyProperties(listStatisticsInfoEntityMul, listStatisticsInfoEntity);
        //名称和单位单独处理下
        if (Util.isNotEmpty(listStatisticsInfoEntityMul.getStatisticsName())) {
            if (listStatisticsInfoEntityMul.getStatisticsName() instanceof Map) {
                Map<String, Object> nameMap = (Map<String, Object>) listStatisticsInfoEntityMul.getStatisticsName();
                listStatisticsInfoEntity.setStatisticsName(Util.null2String(nameMap.get("nameAlias")));
                listStatisticsInfoEntity.setStatisticsNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                mutilangSetHelper.syncMultilangsetValue(nameMap);
            } else {
                listStatisticsInfoEntity.setStatisticsName(Util.null2String(listStatisticsInfoEntityMul.getStatisticsName()));
            }
        }
        // A non-empty unit is always stored as a JSON string. A map is serialized as given, while
        // a plain string is first wrapped by initShowUnitMap with "" as the second argument.
        if (Util.isNotEmpty(listStatisticsInfoEntityMul.getShowUnit())) {
            String showUnit = "";
            if (listStatisticsInfoEntityMul.getShowUnit() instanceof Map) {
                Map<String, Object> showUnitMap = (Map<String, Object>) listStatisticsInfoEntityMul.getShowUnit();
                showUnit = JSONObject.toJSONString(showUnitMap);
            } else {
                String showUnitName = Util.null2String(listStatisticsInfoEntityMul.getShowUnit());
                Map<String, Object> showUnitMap = ebCommonlistUtil.initShowUnitMap(showUnitName, "");
                showUnit = JSONObject.toJSONString(showUnitMap);
            }
            listStatisticsInfoEntity.setShowUnit(showUnit);
        }
    }

    /**
     * Looks up translated names in one batch. It replaces the name only on statistics whose label
     * id counts as internationalized and leaves the rest unchanged. A null or empty list is
     * skipped.
     */
    private void handleStatisticsList(List<ListStatistics> statisticsList, SimpleEmployee user) {
        if (Util.isNotEmpty(statisticsList)) {
            Map<Long, String> i18nStatisticsName = mutilangSetHelper.getI18nStatisticsName(statisticsList, user);
            statisticsList.forEach(statistics -> {
                if (mutilangSetHelper.hasBeenInternationalized(statistics.getStatisticsNameLabelId())) {
                    statistics.setStatisticsName(i18nStatisticsName.get(statistics.getStatisticsNameLabelId()));
                }
            });
        }
    }

    /**
     * Evicts both the list-statistics and list cache entries for the list id, so data cached for
     * that list before the save is not served afterward.
     */
    private void flushCache(Long listId, SimpleEmployee user) {
        cache.del(CacheKeyPrefixEnum.listStatisticsDao.getKey(listId));
        cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
    }

}
