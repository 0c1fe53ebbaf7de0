/*
 * Builds, saves and describes the column layout of lists whose forms are defined by vform field
 * metadata, for both PC and mobile clients. Reads go through getListFieldVO. It loads the list,
 * its object and the row-end buttons, and prunes or adds the operate column in columnFilterCheck.
 * It then appends detail-table columns, sorts by showOrder, resolves combo-select data and
 * translated names, and flags which setting sections of the list hold data. saveListField and
 * saveMobileListField upsert submitted columns in batches of 40, delete stored columns whose ids
 * were not submitted and publish an update event; saveListField then reloads both column sets for
 * its reply. The field catalogue methods pass vform fields through type-specific filters in
 * getFieldsByObj and fieldsFilter and return one map per field, with the component-key lists at
 * the top deciding what the search, filter and quick-search catalogues accept.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.vform;

import com.alibaba.druid.util.Utils;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.component.dao.page.CommonPageSettingsDao;
import com.zalmevel.common.component.entity.pageSetting.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterVformService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFormulaRange;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.externalShare.MulLanguage;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListPermissionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListMul;
import com.zalmevel.ebuilder.form.view.list.entity.GetListFieldVO;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonListServiceImpl;
import com.zalmevel.ebuilder.form.view.list.service.impl.EbCommonListServiceUtil;
import com.zalmevel.ebuilder.form.view.list.service.vform.EbCommonVformListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 高级视图vform对于列表service
 *
 */
@Service("ebuilderform_EbCommonVformListServiceImpl")
@AopClass
public class EbCommonVformListServiceImpl implements EbCommonVformListService, ReconbineFilterVformService, MultilangSetService {

    public static ThreadLocal<List<String>> conditionSqlStrList = new ThreadLocal<>();
    //判断字段类型是否可以键入搜索
    List<String> notFilterComponentKeys = Arrays.asList("MatrixComponent", "FileComponent", "ImageComponent", "PositionComponent",
            "TreeSelect", "Mainline", "Task", "Document", "Workflow", "AgendaComponent",
            "FormComponent", "CustomerComponent", "ClueComponent", "OrderComponent", "ContactComponent",
            "ChanceComponent", "ProductionComponent", "ContractComponent", "ActivityComponent",
            "WorkreportComponent", "CompetitorComponent", "KpiFlowComponent", "QuoteComponent", "AttendComponent",
            "DataSource", "Task", "ProgressBar");

    /**
     * 键入搜索，不可键入标识
     */
    List<String> unInputableComponentKeys = Arrays.asList("MatrixComponent", "FileComponent",
            "ImageComponent", "radioboximg", "DividingLine");

    /**
     * 前端用户可键入组件 快搜
     */
    public final static List<String> filterCanQuickComponentKeys = Arrays.asList("text", "numbercomponent", "money", "email", "idcard", "textarea", "phone", "mobile", "serialnumber");

    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonListServiceUtil ebCommonlistServiceUtil;
    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private EbCommonListStatisticsDao ebCommonstatisticsDao;

    /**
     * Holds the per-user page settings that saveListField adds or updates with the list's page
     * size.
     */
    @Autowired
    private CommonPageSettingsDao commonPageSettingsDao;

    /**
     * The qualifier selects one specific FilterDefaultSetService bean; it is only used to add
     * default-value info to filter catalogues in getFieldsByObj.
     */
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    @Autowired
    private FilterDefaultSetService filterDefaultSetService;

    @Autowired
    private EbCommonListPermissionDao ebCommonlistPermissionDao;

    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private EbCommonListFieldActionDao ebCommonlistFieldActionDao;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;


    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private EbCommonListFieldDao ebCommonlistFieldDao;

    @Autowired
    private EbCache cache;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    
    @Autowired
    private FieldPublicDao fieldPublicDao;
    
    /**
     * Handles field catalogues for objects that are not vform objects; see getMainFieldsByObjId.
     */
    @Autowired
    private EbCommonListService listService;
    
    /**
     * Removes encrypted fields from the filter and order catalogues.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    /**
     * 日志
     */
    private static final Logger log = LoggerFactory.getLogger(EbCommonVformListServiceImpl.class);

    /**
     * Returns the view object from getListFieldVO as a map from each field name declared directly
     * on GetListFieldVO to its value; inherited fields are not included. setAccessible lets
     * private fields be read, and a field that still cannot be read is logged and left out rather
     * than failing the whole call.
     */
    @Override
    public Map<String, Object> getListFields(@ElogPrimaryKey Long listId, SimpleEmployee user, String clientType, Integer thirdPartyFlag) {
        GetListFieldVO getListFieldVO = this.getListFieldVO(listId, user, clientType, thirdPartyFlag);
        Map<String, Object> map = new HashMap<>();
        Class<?> clazz = getListFieldVO.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            try {
                Object value = field.get(getListFieldVO);
                map.put(field.getName(), value);
            } catch (Exception e) {
                log.error("getListFields error:{}", e);
            }
        }
        return map;
    }

    /**
     * Uses thirdPartyFlag 1, which getListFieldVO only forwards to the list-field loader.
     */
    @Override
    public Map<String, Object> getListFields(@ElogPrimaryKey Long listId, SimpleEmployee user, String clientType) {
        return getListFields(listId,user,clientType,1);
    }

    /**
     * Assembles the PC and mobile column sets for one list together with merge settings, the
     * checked setting sections and, for vform tables, vform info. Each column set goes through the
     * same order of steps: load, operate-column check, detail fields, sort, combo-select
     * packaging, then name and remark translation. The operate-column check runs before the sort,
     * so an operate column it creates with showOrder 99 is placed by the sort like any other
     * column.
     */
    @Override
    public GetListFieldVO getListFieldVO(Long listId, SimpleEmployee user, String clientType, Integer thirdPartyFlag) {
        // The list is read by id alone, without the tenant key used for the other lookups.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        String mergeColumnInfo = list.getMergeColumnInfo();
        Long objId = list.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        List<ListField> pcFieldList = ebCommonlistUtil.getVformListField(obj, listId, false, user.getTenantKey(),thirdPartyFlag);
        VformUtil.checkEbForm(obj);
        // For listId 42 the pattern is "42_table":%"lineEnd"%; isButtonAtLineEnd uses it to find
        // the buttons this object shows at the end of each row of this list's table. An empty
        // result means the operate column is dropped or not created by the check that follows.
        String showPosition = "\"" + listId + "_table\":%\"lineEnd\"%";
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        List<Button> buttons = buttonDao.isButtonAtLineEnd(objId, showPosition, user.getTenantKey());
        //栏位过滤及检查
        columnFilterCheck(pcFieldList, buttons, user, listId, true);


        // Detail-table columns are appended after the check, so the check never removes them; the
        // sort then orders everything by showOrder and throws a NullPointerException if any column
        // has a null showOrder.
        pcFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, pcFieldList, true, obj));
        pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());

        // The mobile set is loaded and checked the same way, but with isPc false columnFilterCheck
        // never creates an operate column for it; it still removes extra operate columns and tag
        // columns.
        List<ListField> mobileFieldList = ebCommonlistUtil.getVformListField(obj, listId, true, user.getTenantKey(),thirdPartyFlag);

        columnFilterCheck(mobileFieldList, buttons, user, listId, false);

        mobileFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, mobileFieldList, true, obj));
        mobileFieldList = mobileFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());

        // Object ids from both column sets are gathered into one set so a single
        // getAllFieldsByObjId call serves the combo-select packaging of PC and mobile columns.
        Set<Long> objIdSet = new HashSet<>();
        for (ListField field : pcFieldList) {
            if (Util.isNotEmpty(field.getObjId())) {
                objIdSet.add(field.getObjId());
            }
        }
        for (ListField field : mobileFieldList) {
            if (Util.isNotEmpty(field.getObjId())) {
                objIdSet.add(field.getObjId());
            }
        }
        List<Long> objIds = new ArrayList<>(objIdSet);
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(objIds, user.getTenantKey());
        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(pcFieldList);
        allListFields.addAll(mobileFieldList);
        // Combo-select info is collected from the PC and mobile top-level columns together, giving
        // one lookup map for every packageComboSelect call below; sub-field lists are not part of
        // this collection here.
        Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(allListFields, new HashMap<>(), user.getTenantKey());
        // The list returned by packageComboSelect is the one used from here on. Sub-field lists
        // are packaged separately: PC ones in the loop that follows, mobile ones inside the naming
        // loop further down.
        pcFieldList = complexFieldHelper.packageComboSelect(pcFieldList, objIds, allFields, comboFieldInfoMap, user.getTenantKey());

        for (ListField listField : pcFieldList) {
            if (!listField.getSubFieldList().isEmpty()) {
                listField.setSubFieldList(complexFieldHelper.packageComboSelect(listField.getSubFieldList(), objIds, allFields, comboFieldInfoMap, user.getTenantKey()));
            }
        }
        mobileFieldList = complexFieldHelper.packageComboSelect(mobileFieldList, objIds, allFields, comboFieldInfoMap, user.getTenantKey());

            //更新展示名称
        Map<Long, String> targetId2ValuePc = pcFieldList.stream().filter(listField1 -> Util.isNotEmpty(listField1.getShowNameLabelId())).
                collect(Collectors.toMap(ListField::getShowNameLabelId, ListField::getShowName));
        // Translates the list-level label ids of the PC columns into the user's language. The map
        // passed in is built with Collectors.toMap, which throws if two columns share a label id
        // or if a column with a label id has a null showName.
        Map<Long, String> newTargetId2ValuePc = getMultilingualForBatch(targetId2ValuePc, "", user.getEmployeeId(), user.getTenantKey());
        
        // Same label-id map and translation for the mobile columns, with the same failures on
        // duplicate label ids or null names.
        Map<Long, String> targetId2ValueMobile = mobileFieldList.stream().filter(listField1 -> Util.isNotEmpty(listField1.getShowNameLabelId())).
                collect(Collectors.toMap(ListField::getShowNameLabelId, ListField::getShowName));
        Map<Long, String> newTargetId2ValueMobile = getMultilingualForBatch(targetId2ValueMobile, "", user.getEmployeeId(), user.getTenantKey());

        //更新备注
        List<Long> listPcFieldIds = pcFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        // PC and mobile column ids are merged into one list so remarks for both sets come back
        // from a single batch lookup under the "ebdf_list_field.remark" key.
        List<Long> listMbFieldIds = mobileFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        listPcFieldIds.addAll(listMbFieldIds);
        Map<Long, EBFormBatchMultilingual> remarkMap = mutilangSetUtil.getEBFormBatchMultilingualListMap(listPcFieldIds, "ebdf_list_field.remark", user.getEmployeeId(), user.getTenantKey());

        // Field-level label translations keyed by the field id as a string; they are the fallback
        // when a column has no translated list-level label.
        List<Long> pcFieldId = pcFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        Map<String, String> fieldIdToValuePc = fieldI18nUtils.getFieldId2LabelValue(pcFieldId, user);
        Set<String> fieldIdSetPc = fieldIdToValuePc.keySet();

        List<Long> mobileFieldId = mobileFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        Map<String, String> fieldIdToValueMobile = fieldI18nUtils.getFieldId2LabelValue(mobileFieldId, user);
        Set<String> fieldIdSetMobile = fieldIdToValueMobile.keySet();

        // Naming rule for each mobile column: a translated list-level label wins. Otherwise a
        // system field whose showName still equals its enum default, ignoring case, gets the
        // enum's i18n name, and a translated field-level label for the same field id then
        // overrides that. Remarks are replaced by their translated alias in every case.
        for (ListField listField : mobileFieldList) {
            if (!listField.getSubFieldList().isEmpty()) {
                listField.setSubFieldList(complexFieldHelper.packageComboSelect(listField.getSubFieldList(), objIds, allFields, comboFieldInfoMap, user.getTenantKey()));
            }

            if (Util.isNotEmpty(newTargetId2ValueMobile) && newTargetId2ValueMobile.containsKey(listField.getShowNameLabelId())) {
                listField.setShowName(newTargetId2ValueMobile.get(listField.getShowNameLabelId()));
            } else {
                boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(listField.getFieldId()));
                SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));
                if(Util.isNotEmpty(systemField)){
                    // A system column that was renamed keeps its custom name here, because the
                    // enum's default name no longer matches it.
                    boolean isNotModified = systemField.getShowName().equalsIgnoreCase(listField.getShowName());
                    if (isSystemField && isNotModified) {
                        listField.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(listField.getFieldId())));
                    }
                }
                String fieldId = Util.null2String(listField.getFieldId());
                if (Util.isNotEmpty(fieldIdToValueMobile) && fieldIdSetMobile.contains(fieldId)) {
                    listField.setShowName(fieldIdToValueMobile.get(fieldId));
                }
            }
            // remarkInfo is null when no remark translation is stored; getMulLanguage also
            // receives the current remark text, and the alias it returns replaces the remark.
            EBFormBatchMultilingual remarkInfo = remarkMap.get(listField.getId());
            MulLanguage remarkMulLanguage = mutilangSetUtil.getMulLanguage(remarkInfo, listField.getRemark());
            listField.setRemark(remarkMulLanguage.getNameAlias());
            // Sum formulas with no stored range default to ListFormulaRange.allPage; PC columns
            // get the same default below.
            if(Util.equals(listField.getFormulaType(),"sum") && Util.isEmpty(listField.getFormulaRange())) {
                listField.setFormulaRange(ListFormulaRange.allPage.name());
            }
        }
        // PC columns get the same naming, remark and formula handling as mobile ones, plus the
        // canNotLink flag.
        for (ListField listField : pcFieldList) {
            String componentKey = listField.getComponentKey();
            // Field id 13 is the id the display catalogue in getFieldsByObj gives the operate
            // column; it and the Monitor, Raty, PositionComponent and ProgressBar components are
            // marked as not linkable.
            if ("13".equals(Util.null2String(listField.getFieldId())) || "Monitor".equals(componentKey)
                    || "Raty".equals(componentKey)
                    || "PositionComponent".equals(componentKey)
                    || "ProgressBar".equals(componentKey)) {
                listField.setCanNotLink(true);
            }

            if (Util.isNotEmpty(newTargetId2ValuePc) && newTargetId2ValuePc.containsKey(listField.getShowNameLabelId())) {
                listField.setShowName(newTargetId2ValuePc.get(listField.getShowNameLabelId()));
            } else {
                boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(listField.getFieldId()));
                SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));
                if(Util.isNotEmpty(systemField)) {
                    boolean isNotModified = systemField.getShowName().equalsIgnoreCase(listField.getShowName());
                    if (isSystemField && isNotModified) {
                        listField.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(listField.getFieldId())));
                    }
                }
                String fieldId = Util.null2String(listField.getFieldId());
                if (Util.isNotEmpty(fieldIdToValuePc) && fieldIdSetPc.contains(fieldId)) {
                    listField.setShowName(fieldIdToValuePc.get(fieldId));
                }
            }
            EBFormBatchMultilingual remarkInfo = remarkMap.get(listField.getId());
            MulLanguage remarkMulLanguage = mutilangSetUtil.getMulLanguage(remarkInfo, listField.getRemark());
            listField.setRemark(remarkMulLanguage.getNameAlias());
            if(Util.equals(listField.getFormulaType(),"sum") && Util.isEmpty(listField.getFormulaRange())) {
                listField.setFormulaRange(ListFormulaRange.allPage.name());
            }

        }
        // When no mobile columns are stored, the mobile set is rebuilt from the PC columns except
        // sub-form columns. This runs after translation, so the copies carry translated names and
        // remarks.
        if (mobileFieldList.size() == 0) {
            for (ListField listField : pcFieldList) {
                //跳过子表
                if (Util.isNotEmpty(listField.getSubFormId())) {
                    continue;
                }
                ListField mobileField = new ListField();
                // BeanUtils.copyProperties copies references, so a copy shares its sub-field list
                // and other object values with its PC column; its id is then cleared so it is not
                // taken for a stored mobile row.
                BeanUtils.copyProperties(listField, mobileField);
                mobileField.setId(null);
                mobileFieldList.add(mobileField);
            }
        }
        GetListFieldVO fieldList = new GetListFieldVO();
        JSONArray jsonArray = new JSONArray();
        // Merge info is stored as a JSON array string; blank or unparsable text leaves the empty
        // array, and a parse error is only logged.
        if (StringUtils.isNotBlank(mergeColumnInfo)){
            try {
                jsonArray = JSONArray.parseArray(mergeColumnInfo);
            } catch (Exception e) {
                log.error("格式化合并列信息异常:", e);
            }
        }
        fieldList.setMergeColumnInfoList(jsonArray);

        //是否开启表格合并
        Integer hasMerge = Objects.isNull(list.getHasMerge()) ? 0 : list.getHasMerge();
        // A null hasMerge on the list is reported as 0.
        fieldList.setHasMerge(hasMerge);

        // checkedTypes names each setting section of the list that currently holds data, in this
        // order: order, filter, condition, statistics, baseInfo, fieldSearch. Each is added only
        // when its count query returns more than zero or, for baseInfo, when one of its flags is
        // set.
        List<String> checkedTypes = new ArrayList<>();

        //设置默认排序
        int orderCount = ebCommonlistDao.getOrderCount(listId, null, user.getTenantKey());
        if (orderCount > 0) {
            checkedTypes.add("order");
        }
        //设置过滤条件
        int filterCount = 0;
        // clientType is compared with "MOBILE" ignoring case; any other value, null included,
        // counts filters with the PC query.
        if("MOBILE".equalsIgnoreCase(clientType)){
            filterCount = ebCommonlistDao.getFilterCountForMobile(listId, null, user.getTenantKey());
        } else {
            filterCount = ebCommonlistDao.getFilterCount(listId, null, user.getTenantKey());
        }
        if (filterCount > 0) {
            checkedTypes.add("filter");
        }
        // The data condition is only counted when the list references a condition id; a null id
        // skips the query and leaves "condition" out.
        if (list.getConditionId() != null) {
            //设定了数据过滤条件
            int conditionCount = ebCommonlistDao.getConditionCount(list.getConditionId(), user.getTenantKey());
            if (conditionCount > 0) {
                checkedTypes.add("condition");
            }
        }
        //设置列表统计
        int statisticsCount = ebCommonstatisticsDao.getEnabledCountByListId(listId, user.getTenantKey());
        if (statisticsCount > 0) {
            checkedTypes.add("statistics");
        }
        //设置基本信息
        if (
                (Util.isNotEmpty(list.getIsShowFollow()) && "1".equals(list.getIsShowFollow()))
                        || (Util.isNotEmpty(list.getIsNoPermissionList()) && "1".equals(list.getIsNoPermissionList().toString()))
                        || (Util.isNotEmpty(list.getEnableGroup()) && Util.equals(list.getEnableGroup(), 1))) {
            // baseInfo is checked when follow display is "1", the no-permission list flag reads
            // "1", or grouping is enabled with value 1; any one of the three is enough.
            checkedTypes.add("baseInfo");
        }
        //设置字段查询模式
        int filterAndGroupCount = ebCommonlistFilterDao.getFilterAndGroupCountByListId(listId, user.getTenantKey());
        if (filterAndGroupCount > 0) {
            checkedTypes.add("fieldSearch");
        }
        fieldList.setCheckedTypes(checkedTypes);

        // PC ids are extended with sub-field ids below because actions can be attached to
        // sub-fields; mobile ids cover only top-level columns.
        List<Long> pcFieldIdList = pcFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        List<Long> mobileFieldIdList = mobileFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        //获取子字段的
        for (ListField listField : pcFieldList) {
            List<ListField> subFieldList = listField.getSubFieldList();
            if (Util.isNotEmpty(subFieldList)) {
                pcFieldIdList.addAll(subFieldList.stream().map(ListField::getId).collect(Collectors.toList()));
            }
        }
        // Actions are fetched once for all ids and grouped by list-field id as a string, so each
        // column only needs a map lookup.
        if (Util.isNotEmpty(pcFieldIdList)) {
            List<ListFieldAction> pcFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(pcFieldIdList, user.getTenantKey());
            Map<String, List<ListFieldAction>> pcFieldActionMap = pcFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));
            // A column with actions of its own is flagged and its sub-fields are not checked;
            // sub-fields are only inspected, and flagged one by one, when their parent has no
            // actions.
            for (ListField listField : pcFieldList) {
                List<ListFieldAction> actionList = pcFieldActionMap.get(StringUtils.toString(listField.getId()));
                if (Util.isNotEmpty(actionList)) {
                    listField.setHaveActions(true);
                } else {
                    //去查询子字段的
                    List<ListField> subFieldList = listField.getSubFieldList();
                    if (Util.isNotEmpty(subFieldList)) {
                        for (ListField subField : subFieldList) {
                            List<ListFieldAction> subActionList = pcFieldActionMap.get(StringUtils.toString(subField.getId()));
                            if (Util.isNotEmpty(subActionList)) {
                                subField.setHaveActions(true);
                            }
                        }
                    }
                }
            }
        }
        // Mobile columns get the same action flag, but their sub-fields are not inspected.
        if (Util.isNotEmpty(mobileFieldIdList)) {
            List<ListFieldAction> mobileFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(mobileFieldIdList, user.getTenantKey());
            Map<String, List<ListFieldAction>> mobileFieldActionMap = mobileFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));
            for (ListField listField : mobileFieldList) {
                List<ListFieldAction> actionList = mobileFieldActionMap.get(StringUtils.toString(listField.getId()));
                if (Util.isNotEmpty(actionList)) {
                    listField.setHaveActions(true);
                }
            }
        }
        // fieldName is cleared on every column and sub-column of both sets just before they are
        // placed in the reply; nothing after this point reads it.
        pcFieldList.forEach(e -> {
            e.setFieldName(null);
            if (Util.isNotEmpty(e.getSubFieldList())) {
                e.getSubFieldList().forEach(se -> se.setFieldName(null));
            }
        });
        mobileFieldList.forEach(e -> {
            e.setFieldName(null);
            if (Util.isNotEmpty(e.getSubFieldList())) {
                e.getSubFieldList().forEach(se -> se.setFieldName(null));
            }
        });
        //汇总行信息
        EbCommonListUtil.getListFieldWrap(pcFieldList);
        // The PC columns went through getListFieldWrap just before this, so they carry the
        // summary-row data.
        fieldList.setPc(pcFieldList);
        fieldList.setMobile(mobileFieldList);

        //vform类型的表单附带vform信息
        if("vform".equals(obj.getTableType())){
            // Only objects whose tableType is "vform" carry vform info; for other objects it stays
            // unset.
            Map<String, String> vformInfo = vformUtil.getVformInfoNew(obj);
            fieldList.setVformInfo(vformInfo);
        }
        return fieldList;
        
    }

    /**
     * Creates or updates a list and its PC columns, optionally replaces its mobile columns, then
     * returns the request with both column sets reloaded from storage. A list id that is null or 0
     * means create: a new id, defaults, a page setting and a default permission are written.
     * Otherwise the list row and the user's page setting are updated. Column handling is the same
     * in both cases and uses the listId as it stands after that branch.
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "新建或更新表格",
            infoMethod = "getListFields", groupid = "List", groupName = "表格")
    public EbCommonListFieldRequestMul saveListField(@ElogPrimaryBean EbCommonListFieldRequestMul listFieldRequest, SimpleEmployee user) {
        // Third-party lists (flag 1) are logged under the "List_tpa" group instead of the
        // annotation's "List".
        if (listFieldRequest.getThirdPartyFlag() != null && listFieldRequest.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        Map<String, Object> map = new HashMap<>();
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        EbCommonListMul listMul = listFieldRequest.getList();
        // Properties are copied from the request's list, but the name is set separately below
        // because it may arrive as a multilingual map or as plain text.
        BeanUtils.copyProperties(listMul, list);
        Map<String, Object> nameMap = new HashMap<>();
        // With a map, its "nameAlias" entry becomes the stored name and the whole map is saved as
        // translations later; with any other value the value is turned into a string and no
        // translations are saved.
        if (listMul.getName() instanceof Map){
            //多语言的情况下
            nameMap = (Map<String, Object>) listMul.getName();
            list.setName(Util.null2String(nameMap.get("nameAlias")));
        } else {
            //非多语言的话
            list.setName(Util.null2String(listMul.getName()));
        }

        if (list == null) {//视图
            throw new NoSuchFormOrListException();
        }
        // The object supplies the vform fields whose texts are compared with column show names
        // below.
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
        Long listId = list.getId();
        Page pageSetting = new Page();
        BaseEntityUtil.initBaseAttr(pageSetting, user);
        // The page setting is keyed per list and per employee, for example "e-builder_list_42_7"
        // for list 42 and employee 7, and stores that user's page size.
        String pageUid = "e-builder_list_" + listId + "_" + user.getEmployeeId();
        pageSetting.setPageUid(pageUid);
        boolean isCreate = false;
        // An id of null or 0 means a new list; any other value updates the existing one.
        if (listId != null && listId != 0) {
            // The user's page setting is updated when one already exists for the uid and added
            // otherwise, in both cases with the list's page size.
            int settingCount = commonPageSettingsDao.queryForPageUid(pageSetting);
            pageSetting.setSize(list.getPageSize());
            if (settingCount > 0) {
                commonPageSettingsDao.changePageSettings(pageSetting);
            } else {
                commonPageSettingsDao.addPageSettings(pageSetting);
            }
            // Saving marks the list as saved and stamps the update time.
            list.setIsSaved("1");
            list.setUpdateTime(new Date());
            list.setName(null);
            list.setSupField(null);
            try{
                // A missing merge-column list is stored as an empty JSON array; if serialising
                // fails, the error is logged and the merge info copied from the request is kept.
                List<Map<String, Object>> mergeColumnInfoList = Optional.ofNullable(listFieldRequest.getMergeColumnInfoList()).orElse(new ArrayList<>());
                String mergeColumnInfo = JSONUtil.stringify(mergeColumnInfoList);
                list.setMergeColumnInfo(mergeColumnInfo);
            }catch (Exception e){
                log.error("合并列信息存储异常",e);
            }
            // hasMerge defaults to 0 when the request leaves it empty.
            Integer hasMerge = Util.isEmpty(listFieldRequest.getHasMerge()) ? 0 : listFieldRequest.getHasMerge();
            list.setHasMerge(hasMerge);
            ebCommonlistDao.update(list);
            // Name translations are saved, and the default value synced, only when the name
            // arrived as a map; the sync step runs on update only.
            if (Util.isNotEmpty(nameMap)){
                mutilangSetUtil.saveEBFormMultilingual(listId, nameMap, "ebdf_list.name", user.getEmployeeId(), user.getTenantKey());
                mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
            }
        } else {
            // A new list gets page size 10 when none or 0 was sent, then a generated id, creator,
            // creation time, tenant and flags before insertSelective.
            if (list.getPageSize() == null || list.getPageSize() == 0) {
                list.setPageSize(10);
            }
            listId = IdGenerator.generate();
            list.setId(listId);
            list.setCreator(user.getEmployeeId());
            list.setCreateTime(new Date());
            list.setTenantKey(user.getTenantKey());
            list.setIsDelete("0");
            list.setDeleteType(0);
            list.setProcessed(1);
            ebCommonlistDao.insertSelective(list);
            if (Util.isNotEmpty(nameMap)){
                mutilangSetUtil.saveEBFormMultilingual(listId, nameMap, "ebdf_list.name", user.getEmployeeId(), user.getTenantKey());
            }
            pageSetting.setSize(list.getPageSize());
            commonPageSettingsDao.addPageSettings(pageSetting);
            // Each new list starts with one permission row for all users; see
            // createDefaultListPermission.
            createDefaultListPermission(list.getId(), user);
            isCreate = true;
        }
        // A null column list is handled as empty.
        List<ListField> listFields = Optional.ofNullable(listFieldRequest.getListFields()).orElse(Collections.emptyList());
        // validateParams receives the final listId, so on create it checks against the newly
        // generated id; a false result stops the save with an AppException.
        Boolean validateRes = ebCommonlistServiceUtil.validateParams(listFields, listId, user);
        if (!validateRes) {
            throw new AppException("未通过参数校验");
        }
        //排除子字段的没有主字段
        boolean includeMainField = listFields.stream().anyMatch(e -> StringUtils.isEmpty(e.getSubFormId()));
        // Columns are grouped by sub-form id. If no column belongs to the main table (empty
        // subFormId) and the columns come from two or more sub-forms, the save fails with code
        // 96922; for example columns only from sub-forms A and B are rejected, while columns only
        // from A are accepted.
        int subFormCount = listFields.stream().filter(e -> e.getSubFormId() != null).collect(Collectors.groupingBy(ListField::getSubFormId)).size();
        if (!includeMainField && subFormCount > 1) {
            throw new AppException("不包含主表字段的情况下，只允许显示一个子表", 96922L);
        }
        // The kept-id list starts with "0" so it is never empty when deleteListFieldNotIn runs,
        // even for a request without columns.
        List<String> ids = new ArrayList<>();
        ids.add("0");
        List<VformField> fields = vformUtil.getVformFields(obj);
        // Collectors.toMap throws if two vform fields share an id or a field has a null text.
        Map<Long, String> fieldIdToNameMap = fields.stream().collect(Collectors.toMap(VformField::getId, VformField::getText));

        Set<Long> objIds = new HashSet<>();
        List<ListField> addListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        List<ListField> updateListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        // The index in the request becomes showOrder, so the order the client sends is the stored
        // display order.
        for (int i = 0; i < listFields.size(); i++) {
            ListField listField = listFields.get(i);
            Long fieldId = Util.getLongValue(Util.null2String(listField.getFieldId()));
            if (Util.isNotEmpty(listField.getObjId())) {
                objIds.add(listField.getObjId());
            }
            listField.setShowOrder(i);
            String showName = StringUtils.toString(listField.getShowName());
            String fieldName = StringUtils.toString(fieldIdToNameMap.get(listField.getFieldId()));
            // A show name equal to the field's own text is stored as an empty string; only names
            // that differ from the field text are kept as custom names.
            if (showName.equals(fieldName)) {
                listField.setShowName("");
            }
            listField.setListId(Long.parseLong(listId.toString()));
            listField.setTenantKey(user.getTenantKey());
            // A missing width defaults to 150 and a missing percentage to "5%".
            int width = listField.getWidth() == null ? 150 : listField.getWidth();
            String widthPercent = Util.isEmpty(listField.getWidthPercent()) ? "5%" : listField.getWidthPercent();
            listField.setWidth(width);
            listField.setWidthPercent(widthPercent);
            listField.setDeleteType(0);
            // A column is inserted only when it has no id and is not the operate system column;
            // every other column, an operate column without id included, takes the update branch.
            if (StringUtils.isEmpty(listField.getId()) && !SystemFieldEnum.operate.getFieldId().equals(fieldId)) {
                listField.setId(IdGenerator.generate());
                listField.setCreator(user.getEmployeeId());
                listField.setCreateTime(new Date());
                if (StringUtils.isBlank(listField.getConversionSet())) {
                    listField.setConversionSet("[]");
                }
                addListFieldList.add(listField);
            } else {
                listField.setUpdateTime(new Date());
                listField.setAlignment(null);
                listField.setConversionSet(null);
                listField.setFormulaType(null);

                // In display-column mode only id, showOrder, isEditField and hiddenColumn are
                // sent, through batchUpdateDisplayColumn, so the column's other properties are
                // left out of the update.
                if (listFieldRequest.isDisplayColumn()) {
                    ListField updateField = new ListField();
                    updateField.setId(listField.getId());
                    updateField.setShowOrder(listField.getShowOrder());
                    updateField.setIsEditField(listField.getIsEditField());
                    updateField.setHiddenColumn(listField.getHiddenColumn());
                    updateListFieldList.add(updateField);

                } else {
                    updateListFieldList.add(listField);
                }
            }
            // Every submitted id, new or existing, goes into the kept list used by the delete
            // below.
            ids.add(Util.null2String(listField.getId()));

        }
        if (Util.isNotEmpty(addListFieldList)) {
            // Rows are written 40 per DAO call; for example 95 new columns make three calls of 40,
            // 40 and 15. Updates below are split the same way.
            List<List<ListField>> partition = Lists.partition(addListFieldList, 40);
            for (List<ListField> p : partition) {
                ebCommonlistDao.addListFields(p);
            }
        }
        if (Util.isNotEmpty(updateListFieldList)) {
            List<List<ListField>> partition = Lists.partition(updateListFieldList, 40);
            partition.forEach(tempListFields -> {
                if (listFieldRequest.isDisplayColumn()) {
                    ebCommonlistDao.batchUpdateDisplayColumn(tempListFields);
                } else {
                    ebCommonlistDao.updateListFieldBatchSelective(tempListFields);
                }
            });
        }
        // Stored PC columns whose ids are not in the kept list are deleted; a null thirdPartyFlag
        // is passed as 0.
        ebCommonlistDao.deleteListFieldNotIn(ids, listId, user.getTenantKey(), true, Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0));
        // Mobile columns are replaced only when the request carries a list; null leaves them
        // untouched, while an empty list still runs saveMobileListField.
        List<ListField> mobileListFields = listFieldRequest.getMobileListFields();
        if (mobileListFields != null) {
            saveMobileListField(mobileListFields, listId, listFieldRequest.getThirdPartyFlag(), user);
        }
        // The update event is published after both column sets are stored.
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        // Both sets are reloaded from storage so the reply shows generated ids and stored values;
        // detail fields are added with a null form id.
        List<ListField> pcFieldList = ebCommonlistUtil.getVformListField(list, false, user.getTenantKey());
        pcFieldList.addAll(ebCommonlistUtil.getDetailFields(user, null, pcFieldList, true, obj));
        pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());

        List<ListField> mobileFieldList = ebCommonlistUtil.getVformListField(list, true, user.getTenantKey());
        mobileFieldList.addAll(ebCommonlistUtil.getDetailFields(user, null, mobileFieldList, true, obj));
        mobileFieldList = mobileFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());


        // As in getListFieldVO, an empty mobile set is rebuilt from the PC columns without
        // sub-form columns, with ids cleared.
        if (mobileFieldList.size() == 0) {
            for (ListField listField : pcFieldList) {
                //跳过子表
                if (Util.isNotEmpty(listField.getSubFormId())) {
                    continue;
                }
                ListField mobileField = new ListField();
                BeanUtils.copyProperties(listField, mobileField);
                mobileField.setId(null);
                mobileFieldList.add(mobileField);
            }
        }
        pcFieldList.forEach(e -> {
            e.setFieldName(null);
            if (Util.isNotEmpty(e.getSubFieldList())) {
                e.getSubFieldList().forEach(se -> se.setFieldName(null));
            }
        });
        mobileFieldList.forEach(e -> {
            e.setFieldName(null);
            if (Util.isNotEmpty(e.getSubFieldList())) {
                e.getSubFieldList().forEach(se -> se.setFieldName(null));
            }
        });
        // The object ids used here come from the submitted PC columns, not from the reloaded ones.
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(objIds, user.getTenantKey());
        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(mobileFieldList);
        allListFields.addAll(pcFieldList);

        // Unlike getListFieldVO, sub-fields of both sets are included when collecting combo-select
        // info.
        for (ListField field : mobileFieldList) {
            allListFields.addAll(field.getSubFieldList());
        }
        for (ListField field : pcFieldList) {
            allListFields.addAll(field.getSubFieldList());
        }
        Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(allListFields, new HashMap<>(), user.getTenantKey());
        mobileFieldList = complexFieldHelper.packageComboSelect(mobileFieldList, new ArrayList(objIds), allFields, comboFieldInfoMap, user.getTenantKey());
        pcFieldList = complexFieldHelper.packageComboSelect(pcFieldList, new ArrayList(objIds), allFields, comboFieldInfoMap, user.getTenantKey());

        for (ListField field : mobileFieldList) {
            if (!field.getSubFieldList().isEmpty()) {
                field.setSubFieldList(complexFieldHelper.packageComboSelect(field.getSubFieldList(), new ArrayList(objIds), allFields, comboFieldInfoMap, user.getTenantKey()));
            }
        }
        // PC columns get their actions attached through EbCommonListServiceImpl.setActionList from
        // one grouped lookup, and their sub-fields are packaged for combo-select; mobile
        // sub-fields were packaged in the loop above.
        if (Util.isNotEmpty(pcFieldList)) {
            List<Long> pcFieldIdList = pcFieldList.stream().map(ListField::getId).collect(Collectors.toList());
            List<ListFieldAction> pcFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(pcFieldIdList, user.getTenantKey());
            Map<String, List<ListFieldAction>> pcFieldActionMap = pcFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));
            for (ListField field : pcFieldList) {
                EbCommonListServiceImpl.setActionList(field, pcFieldActionMap);
                if (!field.getSubFieldList().isEmpty()) {
                    field.setSubFieldList(complexFieldHelper.packageComboSelect(field.getSubFieldList(), new ArrayList(objIds), allFields, comboFieldInfoMap, user.getTenantKey()));
                }
            }
        }
        // The request object itself is returned, with its column lists replaced by the reloaded
        // ones.
        listFieldRequest.setMobileListFields(mobileFieldList);
        listFieldRequest.setListFields(pcFieldList);

        return listFieldRequest;
    }


    /**
     * Uses thirdPartyFlag 0, so logging keeps the annotation's group and 0 is passed to the
     * delete.
     */
    @Override
    public List<ListField> saveMobileListField(List<ListField> listFields, @ElogPrimaryKey Long listId, SimpleEmployee user) {
        return saveMobileListField(listFields,listId,0,user);
    }

    /**
     * Upserts a list's mobile columns, deletes stored mobile columns that were not submitted, then
     * publishes an update event. The operate system column is skipped completely: it is not saved,
     * not ordered and not added to the kept ids. showOrder is the position in the submitted list,
     * so a skip leaves a gap: with the operate column at index 1, the other columns get 0, 2, 3.
     * Returns the same list it was given, with ids, orders and defaults filled in.
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "getMobileListField",
            infoMethod = "getMobileListField", groupid = "List", groupName = "219569")
    public List<ListField> saveMobileListField(List<ListField> listFields, @ElogPrimaryKey Long listId, Integer thirdPartyFlag, SimpleEmployee user) {
        if(thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        Map<String,Object> m = new HashMap<String, Object>();
        List<String> ids = new ArrayList<>();
        ids.add("0");
        // The list and its object are loaded to get the vform field texts used for the show-name
        // comparison.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
        List<VformField> fields = vformUtil.getVformFields(obj);
        Map<Long, String> fieldIdToNameMap = fields.stream().collect(Collectors.toMap(VformField::getId, VformField::getText));

        List<ListField> addListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        List<ListField> updateListFieldList =  Lists.newArrayListWithExpectedSize(listFields.size());
        for (int i=0; i<listFields.size(); i++) {
            ListField listField = listFields.get(i);
            Long fieldId = Util.getLongValue(Util.null2String(listField.getFieldId()));
            if(!SystemFieldEnum.operate.getFieldId().equals(fieldId)) {
                listField.setShowOrder(i);
                listField.setDeleteType(0);
                String showName = StringUtils.toString(listField.getShowName());
                String fieldName = StringUtils.toString(fieldIdToNameMap.get(listField.getFieldId()));
                // Same rule as the PC save: a show name equal to the field text is stored as an
                // empty string.
                if(showName.equals(fieldName)){
                    listField.setShowName("");
                }
                listField.setListId(listId);
                listField.setTenantKey(user.getTenantKey());
                int width = listField.getWidth() == null ? 150 : listField.getWidth();
                String widthPercent = Util.isEmpty(listField.getWidthPercent()) ? "5%" : listField.getWidthPercent();
                listField.setWidth(width);
                listField.setWidthPercent(widthPercent);
                // isMobile 1 marks the row as a mobile column.
                listField.setIsMobile(1);
                // There is no display-column mode here; existing columns are updated with
                // everything they carry.
                if(StringUtils.isEmpty(listField.getId())) {
                    listField.setId(IdGenerator.generate());
                    listField.setCreator(user.getEmployeeId());
                    listField.setCreateTime(new Date());
                    if(Util.isEmpty(listField.getConversionSet())){
                        listField.setConversionSet("[]");
                    }
                    addListFieldList.add(listField);
                } else {
                    listField.setUpdateTime(new Date());
                    updateListFieldList.add(listField);
                }
                ids.add(Util.null2String(listField.getId()));
            }
        }
        // Inserts and updates go out 40 rows per DAO call.
        if(Util.isNotEmpty(addListFieldList)) {
            List<List<ListField>> partition = Lists.partition(addListFieldList, 40);
            for(List<ListField> p : partition){
                ebCommonlistDao.addListFields(p);
            }
        }
        if(Util.isNotEmpty(updateListFieldList)) {
            List<List<ListField>> partition = Lists.partition(updateListFieldList, 40);
            for(List<ListField> p : partition){
                ebCommonlistDao.updateListFieldBatchSelective(p);
            }
        }

        // Stored mobile columns outside the kept ids are deleted; a null thirdPartyFlag becomes 0.
        ebCommonlistDao.deleteMobileListFieldNotIn(ids, listId, user.getTenantKey(),Util.getIntValue(thirdPartyFlag,0));
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        return listFields;
    }

    /**
     * Gives a list one permission row for OrgType.all with a generated id, creator, timestamp and
     * tenant. The permission cache key and the list cache key for this id are both deleted before
     * the row is inserted.
     */
    @Override
    public void createDefaultListPermission(@ElogPrimaryKey Long listId, User user) {
        ListPermission listPermission = new ListPermission(listId, OrgType.all, null, 0, 0);
        listPermission.setId(IdGenerator.generate());
        listPermission.setCreator(user.getEmployeeId());
        listPermission.setCreateTime(DateUtils.getCurrentTimestamp());
        listPermission.setTenantKey(user.getTenantKey());
        List<ListPermission> permissionList = new ArrayList<>(Arrays.asList(listPermission));
        cache.del("listPermissionDao:" + listId);
        cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
        ebCommonlistPermissionDao.batchAddListPermission(permissionList);
    }



    /**
     * Defaults hasFieldInfo to true.
     */
    @Override
    public List<Map<String, Object>> getMainFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, Long listId, String module) {
        return this.getMainFieldsByObjId(objId, type, user, listId, module,true);
    }

    /**
     * Defaults hasFieldInfo to true and keeps the given thirdPartyFlag.
     */
    @Override
    public List<Map<String, Object>> getMainFieldsByObjId(Long objId, String type, SimpleEmployee user, Long listId, String module, Integer thirdPartyFlag) {
        return this.getMainFieldsByObjId(objId, type, user, listId, module,true, thirdPartyFlag);
    }

    /**
     * Defaults thirdPartyFlag to 1, which skips the platform field filter.
     */
    @Override
    public List<Map<String, Object>> getMainFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, Long listId, String module, boolean hasFieldInfo) {
        return this.getMainFieldsByObjId(objId, type, user, listId, module, hasFieldInfo, 1);
    }

    /**
     * Returns the main-table field catalogue of an object for the purpose named by type. Vform
     * objects go through getVformMainFields, the optional encryption and platform filters, and
     * getFieldsByObj as main fields. Other objects are delegated to the general list service, with
     * hasFieldInfo and thirdPartyFlag not passed on. A missing object raises
     * NoSuchFormOrListException.
     */
    @Override
    public List<Map<String, Object>> getMainFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, Long listId, String module, boolean hasFieldInfo, Integer thirdPartyFlag) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (Util.isEmpty(obj)) {
            throw new NoSuchFormOrListException();
        }
        if (VformUtil.checkVformByObj(obj)) {
        	List<VformField> fields = vformUtil.getVformMainFields(obj);
        	if("filter".equals(type) || "order".equals(type)) {
        		//筛选到其他配置的，去掉加密字段
        		fields = encryptHelper.filterEncryptFields(fields, user, VformField::getId);
        	}
        	// Only flag 0 removes the fields that the platform system configuration does not
        	// support; 1, null or any other value keeps them.
        	if (Util.equals(0, thirdPartyFlag)) {
                //filter去除部分字段
                fields = fieldPublicDao.filterEBBackVformFields(fields, TPSearchDto.systemConfig, user);
            }
        	return this.getFieldsByObj(obj, type, user, listId, module, fields, false,hasFieldInfo);
        } else {
        	return listService.getMainFieldsByObjId(objId, type, user, false, listId, module, "0");
        }
    }

    /**
     * Turns vform fields into client field maps for one purpose. The steps run in this order: a
     * type-specific filter, the listGroup filter, fieldsFilter, and bean-to-map conversion with
     * renamed keys and condition types. Next come a pass fixing canNotLink and multiSelect, an
     * operate entry for main display lists with row-end buttons, and filter defaults. A final pass
     * handles quick search, option names, system names and values lifted from formInfo and
     * browserParams, and for EB forms system fields are moved to the end. isDetailField only
     * suppresses the operate entry.
     */
    private List<Map<String, Object>> getFieldsByObj(Obj obj, String type, SimpleEmployee user, Long listId, String module, List<VformField> fields, boolean isDetailField, boolean hasFieldInfo) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        //过滤掉不支持字段
        if ("search".equals(type) || "quickSearch".equals(type)) {
            //过滤不支持的键入字段
            fields = fields.stream().filter(e -> Util.isNotEmpty(e.getCompType()) && !notFilterComponentKeys.contains(e.getCompType())).collect(Collectors.toList());
        } else if ("filter".equals(type)) {
            // Filter catalogues drop fields without a component type, those in
            // unInputableComponentKeys and those whose usage is "display" in any case; physical EB
            // forms also drop every sub-form field. The search and quick-search branch above drops
            // fields in notFilterComponentKeys instead; both lists are matched against compType
            // exactly, with case.
            fields = fields.stream().filter(e -> Util.isNotEmpty(e.getCompType())).filter(e -> !unInputableComponentKeys.contains(e.getCompType()) && !"display".equalsIgnoreCase(e.getUsage())).collect(Collectors.toList());
            if (VformUtil.checkEbForm(obj) && vformUtil.checkIsPhysical(obj)) {
                fields = fields.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
            }
        } else if ("order".equals(type)) {
            // 排除不能降序或升序的字段
            fields = fields.stream().filter(e -> {
                //可排序类型
                String componentKey = Util.null2String(e.getComponentKey());
                // A field is sortable when its component key is an order field; for keys that are
                // also multi-field order fields, only single-select fields pass.
                boolean flag = false;
                if (ListComponentKeyUtil.isOrderField(componentKey)) {
                    //多选类型的需要排除掉false即多选的
                    if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                        if (!e.getMultiSelect()) {
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                }
                return flag;
            }).collect(Collectors.toList());
        } else if ("export".equals(type)) {
            //排除字段ID为11、12的字段
            fields = fields.stream().filter(e -> !Utils.equals(Util.null2String(e.getId()), "11") && !Utils.equals(Util.null2String(e.getId()), "12")).collect(Collectors.toList());
        } else if ("exportDataField".equals(type)) {
            //导出打包附件，可选的要求是文件，通用文件或图片。
            fields = fields.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(e.getComponentKey())).collect(Collectors.toList());
        }
        //分组专属
        if ("listGroup".equals(type)) {
            // Grouping only offers component types that support multi-select handling and whose
            // field is not itself multi-select.
            fields = fields.stream().filter(f1 -> EbCommonListSearchConfigServiceUtil.isDoMultiSelect(f1.getComponentKey()) && !f1.getMultiSelect()).collect(Collectors.toList());
        }
        // fieldsFilter then applies a second, type-based filter and removes the batch-id system
        // fields for every type.
        fields = fieldsFilter(type, fields, obj);

        // extendParam is an empty map only for FORM sources, or for LOGIC sources with the group
        // id named in the condition; in every other case null is passed to
        // FilterConditionTypeEnum.getValues.
        Map<String, Object> extendParam = null;
        if ("FORM".equals(obj.getVformSourceType()) || ("weaver-ebuilder-form-service".equals(obj.getVformGroupId()) && "LOGIC".equals(obj.getVformSourceType()))) {
            extendParam = new HashMap<>();
        }

        for (VformField field : fields) {
            //将属性转为map
            Map<String, Object> fieldMap = JSONUtil.convertBeanToMap(field);
            // The map is reshaped for the client: the id becomes the string fieldId, text becomes
            // fieldName and compType becomes componentKey. canNotLink is seeded with the
            // multiSelect value, which the next pass turns into the multiSelect entry.
            fieldMap.put("fieldId", StringUtils.toString(field.getId()));
            fieldMap.put("fieldName", field.getText());
            fieldMap.remove("id");
            fieldMap.put("subFormId", StringUtils.toString(field.getSubFormId()));

            fieldMap.remove("showName");
            fieldMap.put("fieldType", field.getType());
            fieldMap.put("typec", field.getTypec());
            fieldMap.put("componentKey", field.getCompType());
            fieldMap.put("canNotLink", field.getMultiSelect());
            fieldMap.put("complexId", null);


            Long fieldId = field.getId();
            String componentKey = Util.null2String(field.getComponentKey());
            boolean multiSelect = Util.emptyOr(field.getMultiSelect(), false);
            // Condition types come from the field's own conditionType when that yields a non-empty
            // list, and otherwise from the defaults for its component key, multi-select flag and
            // id; the first entry's id becomes the preselected conditionTypeValue.
            List<FilterConditionTypeEnum> filterConditionTypeEnums = Util.emptyOr(VformUtil.getConditionTypeByDto(Util.emptyOr(field, new com.zalmevel.ebuilder.form.client.entity.field.Field()).getConditionType())
                    , FilterConditionTypeEnum.getValues(ListComponentKeyUtil.getComponentKey(fieldId, componentKey), multiSelect, fieldId, false, extendParam, true));
            if (Util.isNotEmpty(filterConditionTypeEnums)) {
                fieldMap.put("conditionType", filterConditionTypeEnums);
                fieldMap.put("conditionTypeValue", filterConditionTypeEnums.get(0).getId());
            }

            // For cascader fields, templateId is taken from the config JSON; an empty or
            // unparsable config leaves it out, and a parse error is only logged.
            if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(field.getComponentKey())) {
                String configStr = field.getConfig();
                JSONObject config = new JSONObject();
                if (Util.isNotEmpty(configStr)) {
                    try {
                        config = JSONObject.parseObject(configStr);
                    } catch (Exception e) {
                        log.error("转换异常", e);
                    }
                }
                if (Util.isNotEmpty(config)) {
                    fieldMap.put("templateId", config.get("templateId"));
                }
            }

            fieldMap.put("otherProperties", field.getConfig());
            resultList.add(fieldMap);
        }

        // canNotLink still holds the multiSelect value here. A non-negative integer reading of it
        // is turned into a boolean, with 0 as false. multiSelect is then set from the boolean
        // reading of the same entry, and do-multi-select components are forced to canNotLink true.
        for (Map<String, Object> map : resultList) {
            int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
            if (canNotLink >= 0) {
                map.put("canNotLink", canNotLink == 0 ? false : true);
            }
            map.put("multiSelect", Util.getBooleanValue(StringUtils.toString(map.get("canNotLink"))));
            String componentKey = StringUtils.toString(map.get("componentKey"));
            //公共组件、扩展多选处理
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            //复合组件ID、对象ID转为字符串
            if (map.containsKey("complexId")) {
                // complexId and objId are sent as strings when the keys are present.
                map.put("complexId", Util.null2String(map.get("complexId")));
            }
            if (map.containsKey("objId")) {
                map.put("objId", Util.null2String(map.get("objId")));
            }
        }
        // Only main-field display catalogues get the operate entry, with field id "13", and only
        // when the object has buttons at the end of this list's rows, found with the same pattern
        // as in getListFieldVO.
        if (!isDetailField) {
            String parentKey = Util.null2String(module);
            if ("display".equals(type)) {
                //有行末按钮时增加操作列
                String showPosition = "\"" + listId + "_table\":%\"lineEnd\"%";
                List<Button> buttonList = buttonDao.isButtonAtLineEnd(obj.getId(), showPosition, user.getTenantKey());
                if (!Util.isEmpty(buttonList)) {
                    resultList.add(MapUtil.constructMap("fieldId", "13", "fieldName", SystemEnv.getHtmlLabelName(189872L, "操作"), "fieldType", "String",
                            "componentKey", "operate"));
                }
            }
        }
        // Every filter field is marked as allowing the multi-select switch, and default-value info
        // is added only when hasFieldInfo is true.
        if ("filter".equals(type)) {
            for (Map<String, Object> fieldInfo : resultList) {
                fieldInfo.put("isChangeMultiSelect", true);
            }
            if (hasFieldInfo) {
                filterDefaultSetService.getFieldInfoForDefaultSet(user, resultList, true, obj);
            }
        }
        // This pass runs after the operate entry and the filter defaults were added, so they get
        // the same canNotLink, name and parameter handling as the other fields.
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            //公共组件、扩展多选不可链接
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            //可键入组件支持快搜
            String fieldId = StringUtils.toString(map.get("fieldId"));
            if ("filter".equals(type)) {
                // The component key is lowercased because filterCanQuickComponentKeys is all
                // lowercase; field id "1" supports quick search whatever its component.
                if (filterCanQuickComponentKeys.contains(componentKey.toLowerCase())
                        || "1".equals(fieldId)) {
                    map.put("canQuick", true);
                }
                //处理选项的显示名称
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    // Option names are resolved through getArchiveOptionName with each option's
                    // archive value; a field without options gets an empty list here and nothing
                    // changes.
                    List<Map<String, Object>> options = Optional.ofNullable((List<Map<String, Object>>) map.get("options")).orElse(new ArrayList<>());
                    for (Map<String, Object> option : options) {
                        String archive = Util.null2String(option.get("archive"));
                        String opName = ebCommonlistUtil.getArchiveOptionName(archive, Util.null2String(option.get("name")));
                        option.put("name", opName);
                    }
                }
            }
            // System fields get their i18n name instead of the vform text.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if (isSystemField) {
                map.put("fieldName", SystemFieldEnum.getI18Name(fieldId));
            }
            try {
                // formId and layoutId from formInfo, and module and type from browserParams, are
                // copied to the top level of the map when not empty; any error while doing so is
                // logged, and the loop goes on to the next field.
                if (map.containsKey("formInfo")) {
                    JSONObject formInfo = JSONObject.parseObject(JSONObject.toJSONString(map.get("formInfo")));
                    if (Util.isNotEmpty(formInfo)) {
                        String formId = formInfo.getString("formId");
                        String layoutId = formInfo.getString("layoutId");
                        if (Util.isNotEmpty(formId)) {
                            map.put("formId", formId);
                        }
                        if (Util.isNotEmpty(layoutId)) {
                            map.put("layoutId", layoutId);
                        }
                    }
                }
                Map<String, Object> browserParams = (Map<String, Object>) map.get("browserParams");
                if (Util.isNotEmpty(browserParams)) {
                    String browserModule = StringUtils.toString(browserParams.get("module"));
                    String browserType = StringUtils.toString(browserParams.get("type"));
                    if (Util.isNotEmpty(browserModule)) {
                        map.put("module", browserModule);
                    }
                    if (Util.isNotEmpty(browserType)) {
                        map.put("type", browserType);
                    }
                }
            } catch (Exception e) {
                log.error(e.getMessage(), e);
            }
        }
        // For EB forms, system fields are moved to the end and sorted by numeric id, while the
        // other fields keep their order; for example ids 5, 2, 9, 1, with 1 and 2 as system
        // fields, become 5, 9, 1, 2.
        if (VformUtil.checkEbForm(obj)) {
            List<Map<String, Object>> systemFieldList = resultList.stream().filter(field -> FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId"))))).collect(Collectors.toList());
            resultList = resultList.stream().filter(field -> !FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId"))))).collect(Collectors.toList());
            systemFieldList.sort(Comparator.comparing(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))));
            resultList.addAll(systemFieldList);
        }
        return resultList;
    }


    /**
     * Passes null as source.
     */
    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, Long subFormId, Long listId) {
        return getDetailFieldsByObjId(objId, type, user, subFormId, listId, null);
    }

    /**
     * The source argument is not forwarded: null is passed, with thirdPartyFlag 1.
     */
    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, Long subFormId, Long listId, String source) {
        return this.getDetailFieldsByObjId(objId, type, user, subFormId, listId, null, 1);
    }

    /**
     * Returns the sub-form field catalogue of an object. withDetailTableName is false only when
     * source is "template", ignoring case. Encrypted fields are removed for filter and order and
     * platform-unsupported fields for flag 0, and then only fields with a sub-form id are kept.
     * getFieldsByObj is called as a detail catalogue, so no operate entry is added, and filter
     * defaults are enabled.
     */
    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, Long subFormId, Long listId, String source, Integer thirdPartyFlag) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (Util.isEmpty(obj)) {
            throw new NoSuchFormOrListException();
        }
        //拿没有明细表拼接的清单
        boolean withDetailTableName = !"template".equalsIgnoreCase(source);
        List<VformField> fields = vformUtil.getVformFields(obj,withDetailTableName);
        if("filter".equals(type) || "order".equals(type)) {
    		//筛选到其他配置的，去掉加密字段
    		fields = encryptHelper.filterEncryptFields(fields, user, VformField::getId);
    	}
        //对外的，先过滤掉平台不能支持的字段
        if (Util.equals(0, thirdPartyFlag)) {
            fields = fieldPublicDao.filterEBBackVformFields(fields, TPSearchDto.systemConfig, user);
        }
        fields = fields.stream().filter(e -> Util.isNotEmpty(e.getSubFormId())).collect(Collectors.toList());
        return this.getFieldsByObj(obj, type, user, listId, null, fields, true,true);
    }


    @Override
    public List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee user, String type) {
        return this.getDetailFormByObjId(objId, user, type, 1);
    }

    /**
     * Lists an object's detail tables as maps with the sub-form id as a string under "id" and its
     * name under "content". Filter requests on EB forms get an empty list. With flag 0, both the
     * dataset fields and the sub-forms are run through the platform filters.
     */
    @Override
    public List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee user, String type, Integer thirdPartyFlag) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (Util.isEmpty(obj)) {
            throw new NoSuchFormOrListException();
        }
        List<Map<String, Object>> resultList = new ArrayList<>();
        if ("filter".equals(type)) {
            if (VformUtil.checkEbForm(obj)) {
                return resultList;
            }
        }
        List<VformField> dataSetVformFields = vformUtil.getDataSetVformFields(obj);
        if (Util.equals(0, thirdPartyFlag)) {
            dataSetVformFields = fieldPublicDao.filterEBBackVformFields(dataSetVformFields, TPSearchDto.systemConfig, user);
        }
        List<VformField> subForms = dataSetVformFields.stream().filter(VformField::getIsDetailtable).collect(Collectors.toList());
        //对外的，子表也要过滤
        if (Util.equals(0, thirdPartyFlag)) {
            subForms = fieldPublicDao.filterEBBackVformFieldSubForms(subForms, TPSearchDto.systemConfig, user);
        }
        //组装子表列表
        for (VformField subForm : subForms) {
            resultList.add(MapUtil.constructMap("id", StringUtils.toString(subForm.getId()), "content", subForm.getName()));
        }
        return resultList;
    }

    private void columnFilterCheck(List<ListField> fieldList, List<Button> buttons, SimpleEmployee user) {
    }
 /**
     * 对于字段的重复校验
     *
     * @param fieldList
     * @param buttons
     * @param user
     */
    private void columnFilterCheck(List<ListField> fieldList, List<Button> buttons, SimpleEmployee user, Long listId, boolean isPc) {
        // Removes unwanted system columns from a loaded column set and may add an operate column.
        // Operate columns are counted in k: the first is kept only when buttons exist, and every
        // further one is removed and its stored row deleted. Batch tag columns are removed when
        // the tag module is not available for the tenant. With no operate column, isPc true and
        // buttons present, a new operate column is stored and appended, so fieldList must be
        // modifiable.
        boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
        List<String> operateColumns = new ArrayList<>();
        if (Util.isNotEmpty(fieldList)) {
            int k = 0;
            // Removing index i shifts the next element into i, so i-- makes the loop read it. For
            // example [A, op, op, B] with buttons keeps A, the first op and B, and deletes the
            // second op's stored row.
            for (int i = 0; i < fieldList.size(); i++) {
                Long fid = fieldList.get(i).getFieldId();
                boolean flag = false;
                if (SystemFieldEnum.operate.getFieldId().equals(fid)) {
                    k++;
                    if (k > 1) {
                        operateColumns.add(Util.null2String(fieldList.get(i).getId()));
                        flag = true;
                    }
                    // Without buttons the first operate column is only dropped from the returned
                    // list; its id is not added to operateColumns, so its stored row stays.
                    if (Util.isEmpty(buttons)) {
                        flag = true;
                    }

                } else if (!isServerRegistered && (SystemFieldEnum.batchpubtags.getFieldId().equals(fid) || SystemFieldEnum.batchmytags.getFieldId().equals(fid))) {
                    flag = true;
                }
                if (flag) {
                    fieldList.remove(i);
                    i--;
                }
            }
            if (Util.isNotEmpty(operateColumns)) {
                ebCommonlistFieldDao.deleteOperateListFields(operateColumns, user.getTenantKey());
            }
            // A new operate column is created only for a PC set that had none at all while row-end
            // buttons exist; it is written with fieldDao.addListField and appended, and the
            // caller's later sort places it by showOrder 99.
            if (k == 0 && isPc && Util.isNotEmpty(buttons)) {
                ListField operListField = new ListField();
                operListField.setFieldId(SystemFieldEnum.operate.getFieldId());
                operListField.setListId(listId);
                operListField.setId(IdGenerator.generate());
                operListField.setDeleteType(0);
                operListField.setComponentKey("operate");
                operListField.setShowName(SystemEnv.getHtmlLabelName(189872L, "操作"));
                operListField.setWidth(150);
                operListField.setWidthPercent("NaN%");
                operListField.setShowOrder(99);
                operListField.setTenantKey(user.getTenantKey());
                operListField.setHrefType("0");
                operListField.setOpenType("2");
                operListField.setCreator(user.getEmployeeId());
                operListField.setAlignment("left");
                operListField.setPageWidth(50);
                operListField.setCreateTime(new Date());
                operListField.setCanNotLink(true);
                fieldDao.addListField(operListField);
                fieldList.add(operListField);
            }
        }
    }
 /**
  * Second, type-based filter for catalogues: display and order fields pass through
  * fieldsFilterQuery, and filter, search, quickSearch and listGroup through fieldsFilterDisplay.
  * exportDataField keeps only simple file or picture fields, and title drops ComboSelect fields.
  * Every type, unknown ones included, then loses the add and update batch-id system fields,
  * matched by field name.
  */
 private List<VformField> fieldsFilter(String type, List<VformField> fields, Obj obj) {
        if ("display".equals(type) || "order".equals(type)) {
            //过滤排版字段
            fields = vformUtil.fieldsFilterQuery(fields, obj);
        } else if ("filter".equals(type) || "search".equals(type) || "quickSearch".equals(type) || "listGroup".equals(type)) {
            //过滤非用户控件
            fields = vformUtil.fieldsFilterDisplay(fields, obj);
        } else if ("exportDataField".equals(type)) {
            fields = fields.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(e.getComponentKey())).collect(Collectors.toList());
        } else if ("title".equals(type)) {
            //去掉公共组件的组合选择
            fields = fields.stream().filter(e -> !"ComboSelect".equals(e.getComponentKey())).collect(Collectors.toList());
        }
        fields = fields.stream().filter(e -> !Util.equals(e.getName(), SystemFieldEnum.add_batch_id.getFieldName())
                && !Util.equals(e.getName(), SystemFieldEnum.update_batch_id.getFieldName())).collect(Collectors.toList());
        return fields;
    }
}
