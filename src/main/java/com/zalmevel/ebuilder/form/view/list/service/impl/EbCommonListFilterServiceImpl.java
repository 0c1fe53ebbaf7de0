/*
 * Reads and saves a list's search-filter configuration: quick filters, common (advanced) filters,
 * group filters and the option sets under groups and custom-group filters. getSearchFilters turns
 * stored filter and group rows into entities with default settings, localized names and option
 * labels, drops those on encrypted fields, and returns a multilingual result with list-level
 * flags. saveSearchFilter runs the reverse path: it inserts or updates filters in batches, saves
 * groups via saveGroupFilters, merges their option sets with custom-group sets in
 * saveListGroupSetsForFilter, deletes absent rows on a full update, stores list-level settings and
 * publishes an update event.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.common.form.util.FreeFormUtil;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.datasource.api.enums.FieldClassificationEnum;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjSystemFieldInitDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.ColumnIndexEntity;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.bean.filter.ListSearchGroupCustomSetEnum;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldOptionEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListFiltersPositionEnum;
import com.zalmevel.ebuilder.form.common.entity.list.enums.ListGroupSetModuleTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.FilterDefaultSetEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.FilterDefaultSetEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupSetEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ShowCountNumType;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListTpaSettingBaseService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.eventbus.listener.filter.FilterIndexListener;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListGroupSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListGroupSetPO;
import com.zalmevel.ebuilder.form.view.list.dao.personalization.EbCommonPersonalTabDao;
import com.zalmevel.ebuilder.form.view.list.dao.personalization.EbCommonPersonalizationDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListGroupMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterGroupService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListGroupSetService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonCascaderGroupSearchHelper;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.ListTpaSettingUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.IdName;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import lombok.Data;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 封装filter数据
 */
@Service("ebuilderform_EbCommonListFilterServiceImpl")
@AopClass
public class EbCommonListFilterServiceImpl implements EbCommonListFilterService {
    private static final Logger log = LoggerFactory.getLogger(EbCommonListFilterServiceImpl.class);

    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonListServiceUtil ebCommonlistServiceUtil;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private VirtualFormDao virtualFormDao;
    @Autowired
    private ObjDao objDao;
    /**
     * Supplies default settings for filters and groups, start-value labels and the saving of
     * filter sets; the qualifier binds this field to one named bean.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    private FilterDefaultSetService filterDefaultSetService;
    @Autowired
    private GroupDao groupDao;
    @Autowired
    private EbCommonListGroupSetDao ebCommonlistGroupSetDao;
    @Autowired
    private EbCommonPersonalizationDao ebCommonpersonalizationDao;
    @Autowired
    private EbCommonPersonalTabDao ebCommonpersonalTabDao;
    @Autowired
    private ComplexFieldHelper complexFieldHelper;
    @Autowired
    private EbdfEncryptHelper encryptHelper;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private EbCommonListGroupSetService ebCommonlistGroupSetService;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    /**
     * Loads, localizes and saves the groups JSON stored for a list as target id; the qualifier
     * binds this field to one named bean.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonListFilterGroupServiceImpl")
    private EbCommonListFilterGroupService ebCommonlistFilterGroupService;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private FieldOptionService fieldOptionService;
    @Autowired
    private EbCommonCascaderGroupSearchHelper ebCommoncascaderGroupSearchHelper;
    @Autowired
    private ObjSystemFieldInitDao objSystemFieldInitDao;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbCommonListLogUtil ebCommonListLogUtil;
    @Autowired
    private ListTpaSettingBaseService listTpaSettingBaseService;
    @Autowired
    private ListTpaSettingUtil listTpaSettingUtil;

    /**
     * Convenience overload that asks for option data (hasOptions true); the chain ends in the
     * six-argument version with third-party flag 0.
     */
    @Override
    public SearchFilterEntityMul getSearchFilters(Long listId, String viewType, SimpleEmployee user, boolean isVirtualForm) {
        return getSearchFilters(listId, viewType, user, isVirtualForm, true);
    }

    @Override
    public SearchFilterEntityMul getSearchFilters(Long listId, String viewType, SimpleEmployee user, boolean isVirtualForm, boolean hasOptions) {
        return getSearchFilters(listId, viewType, user, isVirtualForm, hasOptions, 0);
    }

    /**
     * Builds the filter panel for one list. It loads the list and its object, picks field and
     * filter sources by whether the object is a vform, and copies each stored filter into a quick
     * or common entity carrying default settings, browser parameters and localized names. It then
     * builds group entities whose option labels are resolved concurrently. Afterwards it tags
     * virtual-form field names with their object, removes filters on encrypted fields, repackages
     * combo selects, converts common and group filters into multilingual variants and adds
     * list-level flags and the filter-group JSON.
     */
    @Override
    public SearchFilterEntityMul getSearchFilters(Long listId, String viewType, SimpleEmployee user,
            boolean isVirtualForm, boolean hasOptions, int thirdPartyFlag) {
        SearchFilterEntity commonFilterEntity = new SearchFilterEntity();
        List<ListFilterEntity> quickFilters = new ArrayList<>();
        List<ListFilterEntity> commonFilters = new ArrayList<>();
        List<ListFilterEntityMul> commonFilterMuls = new ArrayList<>();
        List<ListGroupEntity> groupFilters = new ArrayList<>();
        List<ListGroupEntityMul> groupFilterMuls = new ArrayList<>();
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        // A missing list and a missing object both raise NoSuchFormOrListException before any
        // filter work starts.
        if (Util.isEmpty(listInfo)) {
            throw new NoSuchFormOrListException();
        }
        Long objId = listInfo.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (Util.isEmpty(obj)) {
            //抛出列表不存在的异常
            throw new NoSuchFormOrListException();
        }
        // A vform takes its fields from vformUtil and forces isVirtualForm to false, leaving
        // virtualform and detailFormNameMap null; the null map is never read because
        // setDetailFieldName runs only for non-vform lists.
        boolean isVform = VformUtil.checkVformByObj(obj);
        Virtualform virtualform;
        Map<String, String> detailFormNameMap = null;
        List<? extends IField> fields;
        if (!isVform) {
            virtualform = virtualFormDao.getByListId(user.getTenantKey(), listId);
            // The caller's isVirtualForm argument is overwritten here: it becomes true exactly
            // when a virtual form row exists for this list id.
            isVirtualForm = Util.isNotEmpty(virtualform);
            Long formId = Util.getLongValue(obj.getFormId());
            detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(formId, user.getTenantKey());
            fields = fieldPublicDao.getAllFieldsByObjId(objId, user);
        } else {
            virtualform = null;
            isVirtualForm = false;
            fields = vformUtil.getVformFields(obj, false);
        }
        // fieldMap is handed to getStartValueSpan for every group set; Collectors.toMap throws
        // IllegalStateException if two fields share an id.
        Map<Long, IField> fieldMap = fields.stream().collect(Collectors.toMap(IField::getId, e -> e));

        // commonSearchType stays "0" when listId is null or not positive, because every assignment
        // to it sits inside the guard below; the quick, common and group lists are then returned
        // empty.
        String commonSearchType = "0";
        if (Util.isEmpty(viewType)) {
            viewType = "tableView";
        }
        if (listId != null && listId > 0) {
            List<ListGroupSet> allGroupSet = ebCommonlistGroupSetDao.getByListId(listId, user.getTenantKey());
            // Sets stored with optionId "-1" whose conditionData is recognized as a system option
            // get op type SYSTEM before grouping, so the copies made from them below carry that
            // type.
            allGroupSet.forEach(e -> {
                if (Util.equals(e.getOptionId(), "-1") && ListSearchGroupCustomSetEnum.checkSysOption(e.getConditionData())) {
                    //如果设置了该选择类型字段的全部的筛选规则（目前主要是系统选择类型字段）
                    e.setOpType(FieldClassificationEnum.SYSTEM);
                }
            });
            // groupSetMap is keyed by groupId, which holds a ListGroup id for ordinary groups and
            // a ListFilter id for GroupCustom filters (saveSearchFilter assigns the filter id as
            // groupId), so both loops below look their sets up in this one map.
            Map<Long, List<ListGroupSet>> groupSetMap = allGroupSet.stream()
                    .collect(Collectors.groupingBy(ListGroupSet::getGroupId));
            List<ListFilter> searchFilters;
            if (isVform) {
                searchFilters = ebCommonlistUtil.getVformListFilters(listInfo, null, user.getTenantKey(), true);
            } else {
                searchFilters = ebCommonlistFilterDao.getSearchFilters(listId, user.getTenantKey(), thirdPartyFlag);
            }
            // Default settings for all filters come from one batched call keyed by filter id, as
            // do relate-field infos, field label values (keyed by the field id as a string) and
            // localized filter names (keyed by label id).
            Map<Long, FilterDefaultSetEntity> filterDefaultSetsMap = filterDefaultSetService
                    .getFilterDefaultSet(searchFilters.stream().map(ListFilter::getId).collect(Collectors.toList()),
                            user, isVform, obj, hasOptions);
            Map<Long, FormField> relateFieldInfos = getRelateFields(searchFilters, user);
            List<Long> fieldIds = searchFilters.stream().map(ListFilter::getFieldId)
                    .collect(Collectors.toList());
            Map<String, String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
            Set<String> fieldIdSet = fieldIdToValue.keySet();
            Map<Long, String> i18nFilterName = mutilangSetHelper.getI18nListFilterName(searchFilters, user);
            for (ListFilter listFilter : searchFilters) {
                Long fieldId = listFilter.getFieldId();
                if (!isVform) {
                    // Sub-form filters get the sub-form name appended in brackets before the
                    // entity copy, so the copy already carries the decorated name.
                    setDetailFieldName(listFilter, detailFormNameMap);
                }
                if (listFilter.getObjId() == null && listFilter.getSubFormId() != null) {
                    // A sub-form filter without its own object id inherits the list's object id;
                    // the virtual-form pass further down calls equals on each filter's objId.
                    listFilter.setObjId(objId);
                }
                //兼容老数据生成组件key
                if (Util.isEmpty(listFilter.getComponentKey())) {
                    listFilter.setComponentKey(ListComponentKeyUtil.getSysFieldComponentKeyByFieldId(fieldId));
                }
                String isAdvance = Util.null2String(listFilter.getIsAdvance());
                ListFilterEntity entity = BaseEntityUtil
                        .copyBean(listFilter, ListFilterEntity.class);
                // 如果有平铺配置选项
                if (Util.isNotEmpty(listFilter.getTileOptions())) {
                    // tileOptions is split on commas without trimming, so "3, 5" becomes ["3", "
                    // 5"]; an empty or null value gives an empty list rather than null.
                    List<String> tileOptionList = Arrays.stream(listFilter.getTileOptions().split(","))
                            .collect(Collectors.toList());
                    entity.setTileOptionList(tileOptionList);
                }
                // 如果没有平铺配置
                else {
                    entity.setTileOptionList(Collections.emptyList());
                }
               // Filters with no stored default settings get a fresh FilterDefaultSetEntity, so
               // the setters called on getListFilterDefaultSets() below have an object to work on.
               entity.setListFilterDefaultSets(
                        filterDefaultSetsMap.getOrDefault(listFilter.getId(), new FilterDefaultSetEntity()));
                // For GroupCustom filters these are the option sets saved under the filter id;
                // they are attached to the default settings further down.
                List<ListGroupSetEntity> listGroupSets = BaseEntityUtil
                        .copyBean(groupSetMap.get(entity.getId()), ListGroupSetEntity.class);

                // 添加是否是多选字段
                if ("14".equals(Util.null2String(fieldId))) {
                    // Field id 14 is reported as single-select regardless of the stored flag;
                    // every other filter passes its own multiSelect into the default settings.
                    entity.getListFilterDefaultSets().setMultiSelect(false);
                }
                else {
                    entity.getListFilterDefaultSets().setMultiSelect(entity.getMultiSelect());
                }
                // 处理标签的字段信息
                if ("11".equals(Util.null2String(fieldId))) {
                    Map<String, Object> tagMap = entity.getListFilterDefaultSets().getFieldInfo();
                    tagMap.put("componentKey", "common");
                    tagMap.put("module", "my");
                }
                else if ("12".equals(Util.null2String(fieldId))) {
                    Map<String, Object> tagMap = entity.getListFilterDefaultSets().getFieldInfo();
                    tagMap.put("componentKey", "my");
                    tagMap.put("module", "my");
                }
                // 处理关联的字段信息
                FormField relateField = relateFieldInfos.get(fieldId);
                // Only RelateBrowser filters appear in relateFieldInfos. For them fieldInfo
                // receives the browser module and type, taken from the field itself or, when the
                // field's component key is the RelateTag key, from the browser type config
                // registered for that key.
                if (Util.isNotEmpty(relateField)) {
                    String browserModule = relateField.getBrowserModule();
                    String browserType = relateField.getBrowserType();
                    if (ComponentKeyAndDesc.RelateTag.getComponentKey().equals(relateField.getComponentKey())) {
                        BrowserFieldTypeConfig browserFieldTypeConfig = FreeFormUtil
                                .findBrowserFieldTypeConfig(relateField.getComponentKey());
                        browserModule = browserFieldTypeConfig.getModule();
                        browserType = browserFieldTypeConfig.getType();
                    }
                    Map<String, Object> relateMap = entity.getListFilterDefaultSets().getFieldInfo();
                    relateMap.put("module", browserModule);
                    relateMap.put("type", browserType);
                    Map<String, Object> otherParams = ebCommonlistServiceUtil.getOtherParams(Util.null2String(fieldId),
                            objId);

                    // The browser is marked multi-select only when single is non-null and false; a
                    // null single yields single-select. The bean is serialized and parsed back so
                    // fieldInfo holds a plain Map rather than a WeaBrowserBean.
                    WeaBrowserBean browserParams = FieldConfigUtils.buildWeaBrowserBean(relateField.getOtherProperties(),
                            browserModule, browserType,
                            Util.isNotEmpty(relateField.getSingle()) && !relateField.getSingle(),
                            JSON.toJSONString(otherParams));
                    String relateBrowserParams = JSON.toJSONString(browserParams);
                    Map<String, Object> browserParamMap = JSON.parseObject(relateBrowserParams, Map.class);
                    relateMap.put("browserParams", browserParamMap);
                    relateMap.put("browserType", "browser");
                }
                entity.getListFilterDefaultSets().setListGroupSets(listGroupSets);
                boolean optionTile = false;
                // optionTile is true only when the flag is non-null and true; null and false both
                // yield false, so the default settings receive a primitive value.
                if (Util.isNotEmpty(entity.getIsOptionTile()) && entity.getIsOptionTile()) {
                    optionTile = entity.getIsOptionTile();
                }
                entity.getListFilterDefaultSets().setIsOptionTile(optionTile);
                entity.getListFilterDefaultSets().setEnableBrowserFilter(listFilter.getEnableBrowserFilter());

                if (entity.getFieldId() == -1) {
                    // Field id -1 marks a custom group filter; its component key is forced to
                    // GroupCustom, which the virtual-form pass and handleSearchFilterEntity test
                    // for.
                    entity.setComponentKey("GroupCustom");
                }
                // Only an isAdvance of exactly "0" makes a quick filter; null, empty or any other
                // value lands in the common list and is normalized to "1".
                if ("0".equals(isAdvance)) {
                    quickFilters.add(entity);
                }
                else {
                    entity.setIsAdvance("1");
                    commonFilters.add(entity);
                }
                // Show name precedence: a non-vform system field takes the system's localized
                // name, otherwise the field's label value if one exists; if the filter's own label
                // id has been internationalized, that localized name overrides both.
                boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(fieldId));
                if (!isVform && isSystemField) {
                    entity.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(fieldId), user.getEmployeeId(),
                            user.getTenantKey()));
                } else if (Util.isNotEmpty(fieldIdToValue) && fieldIdSet.contains(StringUtils.toString(fieldId))) {
                    entity.setShowName(fieldIdToValue.get(StringUtils.toString(fieldId)));
                }
                if (mutilangSetHelper.hasBeenInternationalized(listFilter.getShowNameLabelId())) {
                    entity.setShowName(i18nFilterName.get(listFilter.getShowNameLabelId()));
                }
                String configNameJson = entity.getConfigNameJson();
                // configNameJson is replaced by its variant for the current employee and tenant
                // before the entity is returned.
                entity.setConfigNameJson(
                        MutilangSetUtil.getMultilingSetByJson(configNameJson, user.getEmployeeId(), user.getTenantKey()));
            }
            // Groups are loaded with the caller's third-party flag; their default settings come in
            // one batch keyed by group id.
            List<ListGroup> listGroups = groupDao.getByListId(listId, user.getTenantKey(), thirdPartyFlag, 0);
            Map<Long, FilterDefaultSetEntity> filterDefaultSetMap = 
                    filterDefaultSetService.getGroupDefaultSet(listGroups, user, isVform, obj, hasOptions);
            if (Util.isNotEmpty(listGroups)) {
                List<Long> groupFieldIds = listGroups.stream().map(ListGroup::getGroupField).collect(Collectors.toList());
                Map<String, String> groupFieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(groupFieldIds, user);
                // One FieldOptionSearchParam per group field lets all option lists load in a
                // single call; the result is keyed by field id and read per group below.
                List<FieldOptionSearchParam> searchParams = new ArrayList<>(listGroups.size());
                for (ListGroup listGroup : listGroups) {
                    FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
                    fieldOptionSearchParam.setFieldId(listGroup.getGroupField());
                    searchParams.add(fieldOptionSearchParam);
                }
                Map<Long, List<FieldOption>> fieldOptions = 
                        fieldOptionService.listFieldOptionByFieldIdAndParam(searchParams, true, user);
                for (ListGroup listGroup : listGroups) {
                    ListGroupEntity entity = BaseEntityUtil
                            .copyBean(listGroup, ListGroupEntity.class);
                    List<ListGroupSet> listGroupSets = groupSetMap.getOrDefault(entity.getId(), new ArrayList<>());
                    List<ListGroupSetEntity> listGroupSetEntities = new ArrayList<>();
                    List<ListGroupSetEntityMul> listGroupSetEntityMuls = new ArrayList<>();
                    Long fieldId = entity.getGroupField();

                    FilterDefaultSetEntity filterDefaultSetEntity = filterDefaultSetMap.get(listGroup.getId());
                    FilterDefaultSetEntityMul filterDefaultSetEntityMul = new FilterDefaultSetEntityMul();
                    // Custom groups (field id -1) fetch their default settings individually,
                    // replacing whatever the batch returned for them.
                    if (fieldId == -1) {
                        filterDefaultSetEntity = filterDefaultSetService
                                .getFilterDefaultSet(listGroup.getId(), fieldId, user);
                    }
                    // A group with no default settings or no fieldInfo is dropped entirely: it
                    // reaches neither groupFilters nor groupFilterMuls.
                    if (filterDefaultSetEntity != null && filterDefaultSetEntity.getFieldInfo() != null) {
                        boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(fieldId));
                        if (!isVform && isSystemField) {
                            entity.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(fieldId),
                                    user.getEmployeeId(), user.getTenantKey()));
                        } else if (Util.isNotEmpty(groupFieldIdToValue)
                                && groupFieldIdToValue.containsKey(StringUtils.toString(fieldId))) {
                            entity.setShowName(groupFieldIdToValue.get(StringUtils.toString(fieldId)));
                        }
                        String componentKey = Util.null2String(filterDefaultSetEntity.getFieldInfo().get("componentKey"));
                        EbCommonListUtil.fillOptionsForGroupSet(listGroup.getId(), listGroupSets, 
                                filterDefaultSetEntity, componentKey, ListGroupSet.class);
                        // Deleted options are filtered out before indexing, so a set pointing at a
                        // deleted option keeps the label from the earlier steps in
                        // getStartValueSpan.
                        List<FieldOption> fieldOption = fieldOptions.get(entity.getGroupField()).stream().filter(e -> !e.isDelete()).collect(Collectors.toList());
                        Map<String, FieldOption> fieldOptionMap = fieldOption.stream().collect(Collectors.toMap(e1 -> StringUtils.toString(e1.getId()), e2 -> e2));
                        // 除了获取id 为key的fieldOption ，也使用 valueKey 为key 获取下 fieldOption，来兼容可能会滞留的脏数据
                        Map<String, FieldOption> optionValueKeyMap = fieldOption.stream().collect(Collectors.toMap(e1 -> StringUtils.toString(e1.getValueKey()), e2 -> e2));
                        // Sets are labeled in parallel suppliers, so the child-to-parent option
                        // map they fill is concurrent; it is read after doAll for cascader
                        // reshaping.
                        Map<String,String> id2ParentIdMap = new ConcurrentHashMap<>();
                        CompletableFutureUtil<ListGroupSetEntity> futureUtil = new CompletableFutureUtil<>(
                                "getListGroupSetsStartValueSpan");
                        for (ListGroupSet groupSet : listGroupSets) {
                            // isVirtualForm is copied into an effectively final local because the
                            // lambda cannot capture the reassigned parameter.
                            boolean finalIsVirtualForm = isVirtualForm;
                            futureUtil.addSupplyFuture(()->{
                                String startValueSpan = getStartValueSpan(user, finalIsVirtualForm, groupSet, virtualform,
                                        fieldId, componentKey, obj, fieldMap, isVform, fieldOptionMap, optionValueKeyMap, isSystemField);
                                ListGroupSetEntity setEntity1 = new ListGroupSetEntity();
                                BeanUtils.copyProperties(groupSet, setEntity1);
                                setEntity1.setOptionName(startValueSpan);
                                if (groupSet.getOptionId() != null && groupSet.getParentOptionId() != null)
                                {
                                    id2ParentIdMap.put(groupSet.getOptionId(),groupSet.getParentOptionId());
                                }
                                return setEntity1;
                            });
                        }
                        // doAll waits for the suppliers before get() hands back the labeled
                        // copies; each copy has the original set's properties plus its resolved
                        // option name.
                        futureUtil.doAll();
                        for (ListGroupSetEntity setEntity : futureUtil.get()) {
                            ListGroupSetEntityMul setEntityMul = new ListGroupSetEntityMul();
                            BeanUtils.copyProperties(setEntity, setEntityMul);
                            // When a set's name label has been internationalized, the multilingual
                            // variant carries a name map instead of the plain string; the plain
                            // entity keeps the string.
                            if (mutilangSetHelper.hasBeenInternationalized(setEntity.getSetNameLabelId())) {
                                Map<String, Object> setNameMap = mutilangSetHelper.packingMultilangsetMap(setEntity.getSetName(), setEntity.getSetNameLabelId(), user);
                                setEntityMul.setSetName(setNameMap);
                            }
                            listGroupSetEntityMuls.add(setEntityMul);
                            listGroupSetEntities.add(setEntity);
                        }
                        // The showName inside fieldInfo is used only as a fallback when neither
                        // the system name nor the label value set one above.
                        String showName = StringUtils
                                .toString(filterDefaultSetEntity.getFieldInfo().get("showName"));
                        if (Util.isNotEmpty(showName) && Util.isEmpty(entity.getShowName())) {
                            entity.setShowName(showName);
                        }
                        filterDefaultSetEntity.setMultiSelect(entity.getMultiSelect());
                        // For cascader groups the flat, labeled lists (plain and multilingual) are
                        // rebuilt using the collected child-to-parent option map.
                        if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)) {
                            listGroupSetEntities = ebCommoncascaderGroupSearchHelper
                                    .getCascaderEntities(listGroupSetEntities, id2ParentIdMap);
                            listGroupSetEntityMuls = ebCommoncascaderGroupSearchHelper
                                    .getCascaderEntityMuls(listGroupSetEntityMuls, id2ParentIdMap);
                        }
                       
                        filterDefaultSetEntity.setListGroupSets(listGroupSetEntities);
                        filterDefaultSetEntity.setTileOptionAllConfig(listGroup.getTileOptionAllConfig());
                        filterDefaultSetEntity.setTileOptionNoGroupConfig(listGroup.getTileOptionNoGroupConfig());
                        filterDefaultSetEntity.setEnableCustomFilter(listGroup.getEnableCustomFilter());
                        filterDefaultSetEntity.setCustomFilterOptions(listGroup.getCustomFilterOptions());
                        // Counting defaults when the group has none: enableShowCountNum 1,
                        // showCountNumType withConditionUpdate, enableShowCountNumLimit 0.
                        filterDefaultSetEntity.setEnableShowCountNum(
                                Objects.isNull(entity.getEnableShowCountNum()) ? 1 : entity.getEnableShowCountNum());
                        filterDefaultSetEntity.setShowCountNumType(
                                Objects.isNull(entity.getShowCountNumType()) ? ShowCountNumType.withConditionUpdate : entity.getShowCountNumType());
                        filterDefaultSetEntity.setEnableShowCountNumLimit(
                                Objects.isNull(entity.getEnableShowCountNumLimit()) ? 0 : entity.getEnableShowCountNumLimit());
                        filterDefaultSetEntity.setOptionOrderConfig(entity.getOptionOrderConfig());
                        filterDefaultSetEntity.setEnableBrowserFilter(
                                listGroup.getEnableBrowserFilter());

                        // The plain default settings are copied into the multilingual variant,
                        // whose sets are then replaced with the multilingual set list built above.
                        BeanUtils.copyProperties(filterDefaultSetEntity, filterDefaultSetEntityMul);
                        filterDefaultSetEntityMul.setListGroupSets(listGroupSetEntityMuls);
                        entity.setListFilterDefaultSets(filterDefaultSetEntity);
                        entity.setComponentKey(componentKey);
                        // fieldId mirrors groupField so that getAllFilterFieldIds and the
                        // encryption filter treat groups like filters.
                        entity.setFieldId(entity.getGroupField());
                        groupFilters.add(entity);

                        ListGroupEntityMul listGroupEntityMul = new ListGroupEntityMul();
                        BeanUtils.copyProperties(entity, listGroupEntityMul);
                        listGroupEntityMul.setListFilterDefaultSets(filterDefaultSetEntityMul);

                        if (mutilangSetHelper.hasBeenInternationalized(entity.getShowNameLabelId())) {
                            Map<String, Object> showNameMap = mutilangSetHelper.packingMultilangsetMap(
                                    entity.getShowName(), entity.getShowNameLabelId(), user);
                            listGroupEntityMul.setShowName(showNameMap);
                        }
                        if (entity.getComponentKey().equalsIgnoreCase("GroupCustom")
                                && mutilangSetHelper.hasBeenInternationalized(entity.getShowNameLabelId())) {
                            Map<String, Object> showNameMap = mutilangSetHelper.packingMultilangsetMap(
                                    entity.getShowName(), entity.getShowNameLabelId(), user);
                            listGroupEntityMul.setShowName(showNameMap);
                        }
                        groupFilterMuls.add(listGroupEntityMul);
                    }
                }
            }
            // For the table view the common search type comes from listInfo after
            // listTpaSettingUtil runs against it (third-party) or from the list row, defaulting to
            // 1 when null; other views use "1".
            if (viewType.equals("tableView")) {
                if (thirdPartyFlag == 1) {
                    listTpaSettingUtil.runtimeListTpaSetting(listInfo, user);
                    commonSearchType = Util.null2String(
                            Optional.ofNullable(listInfo.getCommonSearch()).orElse(1));
                } else {
                    Integer commonSearchTypeInt = ebCommonlistDao.getCommonSearchType(listId, user.getTenantKey());
                    commonSearchType = Util.null2String(
                            Optional.ofNullable(commonSearchTypeInt).orElse(1));
                }
            }
            else {
                commonSearchType = "1";
            }

        }
        // Virtual-form lists append the owning object's name to each non-custom filter's field
        // name; objId 0 resolves to objid1 and 100 to objid2, any other id is used as is. With
        // field "Amount" and object name "Orders" the name becomes "Amount[Orders]"; an object
        // missing from objNameMap shows as "[null]".
        if (isVirtualForm) {
            String objIds = virtualform.getObjid1() + "," + virtualform.getObjid2();
            List<IdName> objShowNames = objDao.getObjShowNames(objIds);
            Map<Long, String> objNameMap = new HashMap<>();
            for (IdName idName : objShowNames) {
                objNameMap.put(idName.getId(), idName.getName());
            }
            for (ListFilterEntity listFilter : quickFilters) {
                if (listFilter.getComponentKey().equals("GroupCustom")) {
                    continue;
                }
                Long fieldObjId = listFilter.getObjId();
                if (fieldObjId.equals(Long.valueOf("0"))) {
                    fieldObjId = virtualform.getObjid1();
                }
                else if (fieldObjId.equals(Long.valueOf("100"))) {
                    fieldObjId = virtualform.getObjid2();
                }
                listFilter.setFieldName(listFilter.getFieldName() + "[" + objNameMap.get(fieldObjId) + "]");
            }
            for (ListFilterEntity listFilter : commonFilters) {
                if (listFilter.getComponentKey().equals("GroupCustom")) {
                    continue;
                }
                Long fieldObjId = listFilter.getObjId();
                if (fieldObjId.equals(Long.valueOf("0"))) {
                    fieldObjId = virtualform.getObjid1();
                }
                else if (fieldObjId.equals(Long.valueOf("100"))) {
                    fieldObjId = virtualform.getObjid2();
                }
                listFilter.setFieldName(listFilter.getFieldName() + "[" + objNameMap.get(fieldObjId) + "]");
            }
        }
        // Outside vforms, filters and groups on encrypted fields are removed first; combo-select
        // repackaging then applies to common filters only.
        if(!isVform) {
            List<Long> allObjIds = Arrays.asList(objId);
            List<Long> allFilterFieldIds = getAllFilterFieldIds(quickFilters, commonFilters, groupFilters);
            if (Util.isNotEmpty(allFilterFieldIds)) {
                List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFilterFieldIds);
                if (Util.isNotEmpty(encryptFieldIds)) {
                    quickFilters = encryptHelper.filterFilterEntities(quickFilters, encryptFieldIds);
                    commonFilters = encryptHelper.filterFilterEntities(commonFilters, encryptFieldIds);
                    groupFilters = encryptHelper.filterGroupEntities(groupFilters, encryptFieldIds);
                }
            }
            //获取所有字段数据（包括组合字段）
            List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(commonFilters, new HashMap<>(16), user.getTenantKey());
            commonFilters = complexFieldHelper.packageComboSelect(commonFilters, objId, allFields, comboFieldInfoMap, user.getTenantKey());
        }
        commonFilterEntity.setListId(listId);
        commonFilterEntity.setFixedCol(Util.emptyOr(listInfo.getFixedCol(), "0"));
        commonFilterEntity.setFixedColCount(listInfo.getFixedColCount());
        commonFilterEntity.setCommonSearchType(commonSearchType);
        commonFilterEntity.setGroupFilters(groupFilters);
        commonFilterEntity.setQuickFilters(quickFilters);
        commonFilterEntity.setCommonFilters(commonFilters);
        // Common filters are converted into multilingual entities here, after encryption filtering
        // and combo packaging, so the multilingual list matches the final plain one.
        handleSearchFilterEntity(commonFilterMuls, commonFilters, user);

        SearchFilterEntityMul searchFilterEntityMul = new SearchFilterEntityMul();
        // BeanUtils copies the plain result first; group and common filters are then replaced with
        // their multilingual lists, while quick filters are not replaced.
        BeanUtils.copyProperties(commonFilterEntity, searchFilterEntityMul);
        searchFilterEntityMul.setGroupFilters(groupFilterMuls);
        searchFilterEntityMul.setCommonFilters(commonFilterMuls);
        // The stored filter-group JSON, if present, is localized for the current employee before
        // being attached.
        ListFilterGroup listFilterGroup = ebCommonlistFilterGroupService.getBytargetId(listId, user.getTenantKey());
        ebCommonlistFilterGroupService.handleMultilingSet(listFilterGroup, user.getEmployeeId(), user.getTenantKey());
        if (listFilterGroup != null) {
            String grupsJson = listFilterGroup.getGroupsJson();
            grupsJson = MutilangSetUtil.getMultilingSetByGroupJsons(grupsJson, user.getEmployeeId(), user.getTenantKey());
            searchFilterEntityMul.setCommonFilterGroupsJson(grupsJson);
        }
        // File and image components among common filters are presented as Document: the key is
        // rewritten on the entity, in fieldInfo and inside the otherProperties JSON, so all three
        // agree.
        List<String> components = Arrays.asList("FileComponent", "ImageComponent");
        if (Util.isNotEmpty(searchFilterEntityMul.getCommonFilters())) {
            for (ListFilterEntityMul filterEntityMul : searchFilterEntityMul.getCommonFilters()) {
                if (components.contains(filterEntityMul.getComponentKey())) {
                    filterEntityMul.setComponentKey("Document");
                    Map<String, Object> fieldInfo = filterEntityMul.getListFilterDefaultSets().getFieldInfo();
                    fieldInfo.put("componentKey", "Document");
                    String otherProperties = Util.null2String(fieldInfo.get("otherProperties"));
                    Map<String, Object> map = JsonUtil.parseMap(otherProperties, Object.class);
                    map.put("componentKey", "Document");
                    fieldInfo.put("otherProperties", JsonUtil.toJsonString(map));
                }
            }
        }
        // List-level flags with their fallbacks: hideFilterField and noneOfShow "0",
        // searchRelationEnable 1, manualFilter 0, needOtherCustom 1; hiddenFieldsForOther "a,b"
        // becomes ["a","b"] and an empty value an empty array.
        searchFilterEntityMul.setHideFilterField(Util.null2String(Optional.ofNullable(listInfo.getHideFilterField()).orElse(0)));
        searchFilterEntityMul.setNoneOfShow(Util.null2String( Optional.ofNullable(listInfo.getNoneOfShow()).orElse(0)));
        searchFilterEntityMul.setSearchRelationEnable(Optional.ofNullable(listInfo.getSearchRelationEnable()).orElse(1));
        searchFilterEntityMul.setManualFilter(Optional.ofNullable(listInfo.getManualFilter()).orElse(0));
        // 默认支持其他自定义筛选项
        searchFilterEntityMul.setNeedOtherCustom(Util.emptyOr(listInfo.getNeedOtherCustom(), 1));
        searchFilterEntityMul.setHiddenFieldsForOther(Util.emptyOr(listInfo.getHiddenFieldsForOther(), e -> e.split(","), new String[0]));
        return searchFilterEntityMul;
    }

    /**
     * Resolves the display label of one group option through a chain where each later step
     * overrides the earlier: optionId "-1" gives the localized label for all options; otherwise
     * the default-set service supplies a label, using for virtual forms objid1 on a left join and
     * objid2 otherwise, and for other lists the field from fieldMap or an empty Field. A live
     * option matched by id, then one matched by valueKey, replaces it, and for system fields the
     * system option name replaces everything. Example: optionId "5" matching an option named
     * "Open" returns "Open" unless the field is a system field.
     */
    @Nullable
    private String getStartValueSpan(SimpleEmployee user, boolean isVirtualForm, ListGroupSet groupSet,
            Virtualform virtualform, Long fieldId, String componentKey, Obj obj, Map<Long, IField> fieldMap, boolean isVform,
            Map<String, FieldOption> fieldOptionMap, Map<String, FieldOption> optionValueKeyMap, boolean isSystemField) {
        String startValue = StringUtils.toString(groupSet.getOptionId());
        String startValueSpan;
        if ("-1".equals(startValue)) {
            startValueSpan = SystemEnv.getHtmlLabelName(92000, "全部");
        }
        else if (isVirtualForm) {
            Long virtualObjId = "left".equals(virtualform.getJoinType()) ? virtualform.getObjid1()
                    : virtualform.getObjid2();
            startValueSpan = filterDefaultSetService.getStartValueSpan(user, virtualObjId, fieldId, "1", startValue, "",
                    componentKey);
        }
        else {
            startValueSpan = filterDefaultSetService.getStartValueSpan(user, obj, fieldMap.getOrDefault(fieldId, new Field()), "1", startValue, "",
                    componentKey, isVform);
        }
        String optionId = groupSet.getOptionId();
        if (Util.isNotEmpty(fieldOptionMap) && fieldOptionMap.containsKey(optionId)) {
            FieldOption fieldOption1 = fieldOptionMap.get(optionId);
            startValueSpan = fieldOption1.getName();
        }
        if (Util.isNotEmpty(optionValueKeyMap) && optionValueKeyMap.containsKey(optionId)) {
            FieldOption fieldOption1 = optionValueKeyMap.get(optionId);
            startValueSpan = fieldOption1.getName();
        }
        // 系统字段的选项使用国际化名称
        if (isSystemField) {
            startValueSpan = SystemFieldOptionEnum.getI18Name(StringUtils.toString(fieldId), optionId, user.getEmployeeId(), user.getTenantKey());
        }
        return startValueSpan;
    }

    /**
     * Appends the sub-form name in brackets to a sub-form filter's field name, e.g. "Qty" on
     * sub-form "Lines" becomes "Qty[Lines]", or "Qty[]" when the sub-form id is not in the map.
     * The show name takes the same value only when it is empty or still equal to the raw field
     * name, so a custom show name survives. Filters without a sub-form id are left untouched.
     */
    private void setDetailFieldName(ListFilter listFilter, Map<String, String> detailFormNameMap) {
        if (listFilter.getSubFormId() != null) {
            String filedName = listFilter.getFieldName() + "[" + detailFormNameMap.getOrDefault(StringUtils.toString(listFilter.getSubFormId()), "") + "]";
            if (Util.isEmpty(listFilter.getShowName())) {
                listFilter.setShowName(filedName);
            } else if (listFilter.getShowName().equals(listFilter.getFieldName())) {
                listFilter.setShowName(filedName);
            }
            listFilter.setFieldName(filedName);
        }
    }

    /**
     * Saves with fullUpdate true, so filters and groups absent from the request are deleted. The
     * Elog annotation names getSearchFilter as its info method; that method fills the log context
     * with the list's object id and name.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "219654", infoMethod = "getSearchFilter", groupid = "List", groupName = "219569")
    public EbCommonListFilterRequestMul saveSearchFilter(@ElogPrimaryKey("listId") EbCommonListFilterRequestMul listFilterRequestMul, SimpleEmployee user) {
        return saveSearchFilter(listFilterRequestMul, user, true);
    }
    
    /**
     * Builds a one-entry map for operation logging: under a localized label it joins the show
     * names of the list's filter fields, then of its group fields, with "、". For filters A, B and
     * group C the value is "A、B、C"; with no groups it ends in a trailing "、", since the empty
     * group string is still joined. Queries use third-party flag 1. When a log context exists it
     * also receives the object id, target name and target id. Any exception is logged and yields
     * an empty map.
     */
    public Map<String, Object> getSearchFilter(Long listId) {
        try {
            Map<String, Object> apidatas = new HashMap<>();
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
            LoggerContext loggerContext = ElogUtils.currentElogContext();
            if (loggerContext != null) {
                AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
                advancedviewLoggerContext.setObjId(list.getObjId());
                loggerContext.setCustomInfo(advancedviewLoggerContext);
                loggerContext.setTargetName(ebCommonListLogUtil.getNames(listId+"","List"));
                loggerContext.setTargetId(listId + "");
            }
            SimpleEmployee user = UserUtils.getCurrentEmp();
            String tenantKey = user.getTenantKey();
            List<Field> fields = Optional.ofNullable(fieldPublicDao.getAllFieldsByObjId(list.getObjId(), user)).orElse(Collections.emptyList());
            // fieldMap maps a null field id to -1 and keeps the first field when ids repeat, so
            // building it does not throw on duplicates.
            Map<Long, Field> fieldMap = fields.stream()
                    .collect(Collectors.toMap(key -> key.getId() == null ? -1L : key.getId(),
                            Function.identity(),
                            (pre, cur) -> pre));
            List<ListFilter> listFilters = ebCommonlistFilterDao.getSearchFilters(listId, tenantKey,1);
            List<ListGroup> groups = groupDao.getByListId(listId, tenantKey,1, 0);
            String filters = listFilters.stream().map(e1 -> Optional.ofNullable(fieldMap.get(e1.getFieldId())).orElse(new Field()).getShowName()).collect(Collectors.joining("、"));
            String groupStr = groups.stream().map(e1 -> Optional.ofNullable(fieldMap.get(e1.getGroupField())).orElse(new Field()).getShowName()).collect(Collectors.joining("、"));
            apidatas.put(SystemEnv.getHtmlLabelName(190273, "表格搜索条件"),String.join("、",Arrays.asList(filters,groupStr)));
            return apidatas;
        }catch (Exception e){
            log.error("getSearchFilter:error:",e);
            return new HashMap<>();
        }
    }

    /**
     * Persists a whole filter panel. Quick and common filters are merged into one ordered list,
     * and each is inserted with a new id or updated, together with its filter sets and
     * multilingual show name; groups and their option sets follow via saveGroupFilters and
     * saveListGroupSetsForFilter. With fullUpdate, filters whose ids are not in the request are
     * deleted. List-level settings go onto the list row, or into the third-party settings record
     * when thirdPartyFlag is 1. The request object is returned with generated ids filled in.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "保存表格筛选条件", infoMethod = "getSearchFilter", groupid = "List", groupName = "表格")
    public EbCommonListFilterRequestMul saveSearchFilter(
            @ElogPrimaryKey("listId") EbCommonListFilterRequestMul listFilterRequestMul, SimpleEmployee user,
            boolean fullUpdate) {
        // searchFilter is a snapshot taken from the request; it is filled with the converted
        // filter lists and published as the update event at the end.
        SearchFilterEntity searchFilter = BaseEntityUtil.copyBean(listFilterRequestMul, SearchFilterEntity.class);

        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao
                .selectByPrimaryKey(listFilterRequestMul.getListId());
        searchFilter.setObjId(listInfo.getObjId());
        boolean isTpa = false;
        // A third-party request (thirdPartyFlag 1) logs under its own group id and sets isTpa,
        // which stops the list row and common search type from being written and routes settings
        // to ListTpaSettingPO instead.
        if (listFilterRequestMul.getThirdPartyFlag() != null && listFilterRequestMul.getThirdPartyFlag() == 1) {
            // 设置为第三方过滤设置
            ElogUtils.currentElogContext().setGroupId("List_tpa");
            isTpa = true;
        }
        String tenantKey = user.getTenantKey();
        if (listFilterRequestMul != null) {
            EbCommonListFilterRequest listFilterRequest = new EbCommonListFilterRequest();
            BeanUtils.copyProperties(listFilterRequestMul, listFilterRequest);
            Long listId = listFilterRequest.getListId();
            // viewType falls back to tableView when null; only tableView writes the common search
            // type.
            String viewType = Util.null2String(listFilterRequest.getViewType(), "tableView");
            List<ListFilterEntity> searchFilters = new ArrayList<>();
            List<ListFilterEntityMul> searchFilterMuls = new ArrayList<>();
            // Quick filters arrive as plain entities while common and group filters arrive
            // multilingual and are converted first; handleListGroupEntity reads each group's
            // default settings without a null check, so every group in the request must carry
            // them.
            List<ListFilterEntity> quickFilters = listFilterRequest.getQuickFilters();
            List<ListFilterEntityMul> commonFilterMuls = listFilterRequestMul.getCommonFilters();
            List<ListFilterEntity> commonFilters = new ArrayList<>();
            handleListFilterEntity(commonFilterMuls, commonFilters, user);
            List<ListGroupEntityMul> groupFilterMuls = listFilterRequestMul.getGroupFilters();
            List<ListGroupEntity> groupFilters = new ArrayList<>();
            handleListGroupEntity(groupFilterMuls, groupFilters, user);
            searchFilter.setQuickFilters(quickFilters);
            searchFilter.setCommonFilters(commonFilters);
            searchFilter.setGroupFilters(groupFilters);
            // Quick filters are marked "0", copied into multilingual form and placed ahead of the
            // common filters, so the single loop below numbers showOrder across both: with 2 quick
            // and 3 common filters, orders are 0–1 and 2–4.
            for (ListFilterEntity listFilter : quickFilters) {
                listFilter.setIsAdvance("0");
                searchFilters.add(listFilter);
                ListFilterEntityMul listFilterEntityMul = new ListFilterEntityMul();
                BeanUtils.copyProperties(listFilter, listFilterEntityMul);
                searchFilterMuls.add(listFilterEntityMul);
            }
            for (ListFilterEntity listFilter : commonFilters) {
                listFilter.setIsAdvance("1");
                searchFilters.add(listFilter);
            }
            for (ListFilterEntityMul listFilterEntityMul : commonFilterMuls) {
                listFilterEntityMul.setIsAdvance("1");
                searchFilterMuls.add(listFilterEntityMul);
            }

            String commonSearchType = listFilterRequest.getCommonSearchType();
            // 为第三方时不update通用过滤配置
            if (viewType.equals("tableView") && !isTpa) {
                ebCommonlistDao.updateCommonSearchType(listId, commonSearchType, user.getTenantKey());
            }
            // ids starts with "0" so the NOT IN list handed to deleteListFilterNotIn is never
            // empty; it then collects the id of every filter kept.
            List<String> ids = new ArrayList<>();
            ids.add("0");
            List<ListFilterEntity> newQuickFilters = new ArrayList<>();
            List<ListFilterEntity> newCommonFilters = new ArrayList<>();
            List<ListFilter> addRecords = new ArrayList<>();//插入的item
            List<ListFilter> updateRecords = new ArrayList<>();//更新的item
            List<ListGroupSetEntity> listGroupSets = new ArrayList<>();

            Obj obj = objDao.selectByPrimaryKey(listInfo.getObjId(), user.getTenantKey());
            Long formId = objDao.getFormIdById(listInfo.getObjId(), user.getTenantKey());
            // Field names keyed by field id are used to blank show names that merely repeat the
            // field name, here and in saveGroupFilters.
            Map<String, String> fieldIdToNameMap = ebCommonlistUtil.getFieldIdToNameList(user, obj, listInfo, formId);

            for (int i = 0; i < searchFilterMuls.size(); i++) {
                ListFilterEntityMul entityMul = searchFilterMuls.get(i);
                ListFilterEntity entity = new ListFilterEntity();
                BeanUtils.copyProperties(entityMul, entity);

                Map<String, Object> showNameMap = new HashMap<>();
                // The returned map is the request's show-name map when the show name arrived as a
                // map, otherwise the empty map passed in; only a non-empty map triggers the
                // multilingual save below.
                showNameMap = handleFilterDefaultSetEntity(entityMul, entity, showNameMap, user);

                String showName = StringUtils.toString(entity.getShowName());
                String fieldName = StringUtils.toString(fieldIdToNameMap.get(StringUtils.toString(entity.getFieldId())));

                // A plain show name equal to the field's own name is stored empty, e.g. show name
                // "Status" on a field named "Status" becomes "", so the filter keeps following the
                // field name.
                if (Util.isEmpty(showNameMap) && showName.equals(fieldName)) {
                    entity.setShowName("");
                }

                boolean isGroupCustom = "GroupCustom".equals(entity.getComponentKey());
                // ListFilterEntityMul carries no deleteType, and ListFilter's is an int, which a null cannot be copied into
                entity.setDeleteType(0);
                ListFilter listFilter = BaseEntityUtil.copyBean(entity, ListFilter.class);

                // multiSelect and conditionTypeValue come from the default settings, which must be
                // present; they override the values copied from the entity.
                listFilter.setMultiSelect(entity.getListFilterDefaultSets().getMultiSelect());
                listFilter.setConditionTypeValue(entity.getListFilterDefaultSets().getConditionTypeValue());
                listFilter.setDeleteType(0);
                List<String> tileOptionList = entity.getTileOptionList();
                if (Util.isNotEmpty(tileOptionList)) {
                    // Tile options are stored comma-joined, ["3","5"] becoming "3,5"; an empty
                    // list leaves the copied value in place.
                    listFilter.setTileOptions(String.join(",", tileOptionList));
                }
                if (Util.isNotEmpty(entity.getListFilterDefaultSets().getShowDateStyle())) {
                    listFilter.setShowDateStyle(entity.getListFilterDefaultSets().getShowDateStyle());
                }
                listFilter.setTenantKey(user.getTenantKey());
                // showOrder is the position in the merged list, so reordering in the request
                // reorders the stored filters.
                listFilter.setShowOrder(i);
                listFilter.setListId(Long.parseLong(listId.toString()));

                // isCurrentMax and isDateMenu are converted to ints only when present; otherwise
                // the copied values stay.
                if (Util.isNotEmpty(entity.getListFilterDefaultSets().getIsCurrentMax())) {
                    String isCurrentMax = Util.null2String(entity.getListFilterDefaultSets().getIsCurrentMax());
                    listFilter.setIsCurrentMax(Util.getIntValue(isCurrentMax));
                }

                if (Util.isNotEmpty(entity.getListFilterDefaultSets().getIsDateMenu())) {
                    String isDateMenu = Util.null2String(entity.getListFilterDefaultSets().getIsDateMenu());
                    listFilter.setIsDateMenu(Util.getIntValue(isDateMenu));
                }

                //id不存在、id小于1或为复合字段的筛选器时，走insert逻辑
                if (StringUtils.isEmpty(listFilter.getId()) || listFilter.getId() < 1
                        || Util.isNotEmpty(listFilter.getComplexId())) {
                    // The new id is written back to the entity and the multilingual request entry,
                    // so the returned response carries it and the GroupCustom sets built below use
                    // it as groupId.
                    listFilter.setId(IdGenerator.generate());
                    entity.setId(listFilter.getId());
                    entityMul.setId(listFilter.getId());
                    // New filters default to the drop-down position when none is given; both new
                    // and updated filters store required as 0 when null.
                    if (Util.isEmpty(listFilter.getShowPosition())) {
                        listFilter.setShowPosition(ListFiltersPositionEnum.DropDown.getId());
                    }
                    listFilter.setCreator(user.getEmployeeId());
                    listFilter.setCreateTime(DateUtil.getTimestamp());
                    listFilter.setRequired(Objects.isNull(entity.getRequired()) ? 0 : entity.getRequired());
                    addRecords.add(listFilter);
                } else { // 更新逻辑
                    listFilter.setUpdateTime(DateUtil.getTimestamp());
                    listFilter.setRequired(Objects.isNull(entity.getRequired()) ? 0 : entity.getRequired());
                    updateRecords.add(listFilter);
                }

                // Show name translations are saved against the filter id, which is why this runs
                // after the id is settled.
                if (Util.isNotEmpty(showNameMap)) {
                    String tableField = "ebdf_list_filter.showName";
                    handleMutilingset(listFilter.getId(), showNameMap, tableField, user.getEmployeeId(), user.getTenantKey());
                }

                ids.add(listFilter.getId().toString());
                // The quick or common split for the response follows isAdvance as set by the merge
                // loops above.
                if (Util.null2String(listFilter.getIsAdvance()).equals("0")) {
                    newQuickFilters.add(entity);
                }
                else {
                    newCommonFilters.add(entity);
                }

                // optionTile is captured before copyProperties below overwrites listFilter from
                // the default settings, and restored afterwards, so the filter's own tile flag
                // wins.
                boolean optionTile = Util.getBooleanValue(Util.null2String(listFilter.getIsOptionTile()));
                List<ListFilterSet> filterSetList = entity.getListFilterDefaultSets().getListFilterSets();
                // A non-empty date menu group replaces the ordinary filter sets as what gets
                // saved.
                if (Util.isNotEmpty(entity.getListFilterDefaultSets().getDateMenuGroup())) {
                    filterSetList = entity.getListFilterDefaultSets().getDateMenuGroup();
                }
                // saveListFilterSet stores the sets under the filter id; a non-empty returned id
                // becomes the start value of both the entity and the stored filter.
                String checkId = filterDefaultSetService.saveListFilterSet(user, listFilter.getId(), filterSetList,
                        false, entity.getListFilterDefaultSets().getStartValue());
                // listFilter was already added to addRecords or updateRecords by reference and the
                // batches run only after the loop, so this copy and every later change in this
                // iteration are persisted. listFilterId, listFilterSets and fieldInfo are excluded
                // from the copy.
                BeanUtils.copyProperties(entity.getListFilterDefaultSets(), listFilter,
                        new String[]{"listFilterId", "listFilterSets", "fieldInfo"});
                // multiSelect为空时默认为false
                listFilter.setMultiSelect(Util.emptyOr(entity.getListFilterDefaultSets().getMultiSelect(), false));
                // enableTime falls back to 0, and defaultType and optionEnable to 0 when missing.
                listFilter.setEnableTime(Util.emptyOr(listFilter.getEnableTime(),0));
                listFilter.setIsOptionTile(optionTile);
                if (Util.isNotEmpty(checkId)) {
                    entity.getListFilterDefaultSets().setStartValue(checkId);
                    listFilter.setStartValue(checkId);
                }
                listFilter.setDefaultType(Util.getIntValue(entity.getListFilterDefaultSets().getDefaultType(), 0));
                listFilter.setOptionEnable(Util.getIntValue(entity.getListFilterDefaultSets().getOptionEnable(), 0));
                // If the default settings gave no start value label, the one sent by the client is
                // kept.
                if (Util.isEmpty(listFilter.getStartValueSpan())
                    && Util.isNotEmpty(entityMul.getListFilterDefaultSets().getStartValueSpan())){
                    // startValueSpan为空时使用前台传入的值
                   listFilter.setStartValueSpan(entityMul.getListFilterDefaultSets().getStartValueSpan());
                }
                List<ListGroupSetEntityMul> listGroupSetEntityMuls = entityMul.getListFilterDefaultSets()
                        .getListGroupSets();
                // Only GroupCustom filters turn their option sets into rows here: names given as a
                // map are split into alias and label id and synced, a missing id gets a generated
                // one, groupId becomes the filter id and optionId "-1". The rows are saved later
                // by saveListGroupSetsForFilter; for other filters the loop does nothing.
                for (ListGroupSetEntityMul listGroupSetEntityMul : listGroupSetEntityMuls) {
                    if (isGroupCustom) {
                        ListGroupSetEntity listGroupSetEntity = new ListGroupSetEntity();
                        BeanUtils.copyProperties(listGroupSetEntityMul, listGroupSetEntity);

                        Map<String, Object> setNameMap = new HashMap<>();
                        if (Util.isNotEmpty(listGroupSetEntityMul.getSetName())
                                && listGroupSetEntityMul.getSetName() instanceof Map) {
                            setNameMap = (Map)listGroupSetEntityMul.getSetName();
                            listGroupSetEntity.setSetName(Util.null2String(setNameMap.get("nameAlias")));
                            listGroupSetEntity.setSetNameLabelId(Util.getLongValue(Util.null2String(setNameMap.get("nameAliasLabelId"))));
                            mutilangSetHelper.syncMultilangsetValue(setNameMap);
                        }
                        else {
                            listGroupSetEntity.setSetName(Util.null2String(listGroupSetEntityMul.getSetName()));
                        }
                        if (Util.isEmpty(listGroupSetEntity.getId())) {
                            listGroupSetEntity.setId(IdGenerator.generate());
                        }
                        listGroupSetEntity.setGroupId(listFilter.getId());
                        listGroupSetEntity.setOptionId("-1");
                      
                        listGroupSets.add(listGroupSetEntity);
                    }
                }

                if (isGroupCustom) {
                    // A GroupCustom filter's start value is the comma-joined ids of its checked
                    // sets, e.g. checked sets 7 and 9 give "7,9".
                    List<String> checkedOptions = entity.getListFilterDefaultSets().getListGroupSets().stream()
                            .filter(ListGroupSetEntity::getIsChecked).map(e -> StringUtils.toString(e.getId()))
                            .collect(Collectors.toList());
                    listFilter.setStartValue(String.join(",", checkedOptions));
                }

            }
            if (Util.isNotEmpty(addRecords)) {
                // Lists.partition gives consecutive views of 25, so 60 new filters are inserted as
                // 25, 25 and 10.
                List<List<ListFilter>> partition = Lists.partition(addRecords, 25);
                for (List<ListFilter> listFilters : partition) {
                    ebCommonlistFilterDao.insertListFilters(listFilters);
                }
            }
            if (Util.isNotEmpty(updateRecords)) {
                List<List<ListFilter>> partition = Lists.partition(updateRecords, 25);
                for (List<ListFilter> listFilters : partition) {
                    ebCommonlistFilterDao.updateBatchSelective(listFilters);
                }
            }
            // Groups are saved after the filters; the option sets they return are merged with the
            // GroupCustom sets collected above so that one delete-and-diff pass covers both.
            List<ListGroupSet> filterListGroupSets = saveGroupFilters(groupFilterMuls, user, listId, fullUpdate,
                    fieldIdToNameMap, Util.getIntValue(listFilterRequestMul.getThirdPartyFlag(), 0));
            saveListGroupSetsForFilter(listGroupSets, user, listId, filterListGroupSets,
                    Util.getIntValue(listFilterRequestMul.getThirdPartyFlag(), 0));
           
            if (fullUpdate) {
                // Deletion uses flag 2 when the list itself has thirdPartyFlag 1, otherwise the
                // request's flag (0 when missing).
                ebCommonlistFilterDao.deleteListFilterNotIn(ids, listId, user.getTenantKey(), Util.equals(listInfo.getThirdPartyFlag(), 1)
                            ? 2 : Util.getIntValue(listFilterRequestMul.getThirdPartyFlag(), 0));
            }
            // The response is rewritten with the processed filters, which hold generated ids and
            // normalized show names.
            listFilterRequest.setQuickFilters(newQuickFilters);
            listFilterRequest.setCommonFilters(newCommonFilters);
            listFilterRequestMul.setQuickFilters(newQuickFilters);
            listFilterRequestMul.setCommonFilters(BaseEntityUtil.copyBean(newCommonFilters, ListFilterEntityMul.class));
            listFilterRequestMul.setGroupFilters(groupFilterMuls);
            // 如果是默认固定高级筛选,并且非第三方组件时保存如下配置
            if ("1".equals(commonSearchType) && !isTpa) {
                // These display settings are written only when the common search type is "1" and
                // the request is not third-party; missing hideFilterField, noneOfShow and fixedCol
                // default to "0".
                String hideFilterField = Util.null2String(listFilterRequestMul.getHideFilterField(), "0");
                String noneOfShow = Util.null2String(listFilterRequestMul.getNoneOfShow(), "0");
                String fixedCol = Util.emptyOr(listFilterRequest.getFixedCol(), "0");
                Integer fixedColCount = listFilterRequest.getFixedColCount();
                ebCommonlistDao.updateCommonSearchConfig(listId, hideFilterField, noneOfShow, fixedCol, fixedColCount,
                        tenantKey);
            }
            // 不是第三方组件下才能调用
            if (!isTpa) {
                // Non-third-party requests update a sparse list row: searchRelationEnable defaults
                // to 1, manualFilter to 0, needOtherCustom is set only when given, and
                // hiddenFieldsForOther is comma-joined when the array is non-null, an empty array
                // giving "". A list update event follows.
                Integer searchRelationEnable = listFilterRequestMul.getSearchRelationEnable();
                searchRelationEnable = searchRelationEnable == null ? 1 : searchRelationEnable;
                com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
                list.setId(listId);
                list.setTenantKey(tenantKey);
                list.setSearchRelationEnable(searchRelationEnable);
                // 设置是否支持手动触发后再查询
                Integer manualFIlter = Util.getIntValue(Util.null2String(listFilterRequest.getManualFilter()),0);
                list.setManualFilter(manualFIlter);
                // 设置是否支持其他自定义筛选项及隐藏字段
                if (Util.isNotEmpty(listFilterRequest.getNeedOtherCustom())) {
                    list.setNeedOtherCustom(listFilterRequest.getNeedOtherCustom());
                }
                String[] hiddenFields = listFilterRequest.getHiddenFieldsForOther();
                if (hiddenFields != null) {
                    list.setHiddenFieldsForOther(String.join(",", hiddenFields));
                }
                ebCommonlistDao.update(list);
                com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil.publish(list, user, EventBusMessageType.update);
            } else {
                // Third-party requests put the same settings plus the common search type into
                // ListTpaSettingPO, creating it with base attributes when the list has none and
                // updating it otherwise.
                int hideFilterField = Util.getIntValue(Util.null2String(listFilterRequestMul.getHideFilterField()), 0);
                int noneOfShow = Util.getIntValue(Util.null2String(listFilterRequestMul.getNoneOfShow()), 0);
                String fixedCol = Util.emptyOr(listFilterRequest.getFixedCol(), "0");
                Integer fixedColCount = listFilterRequest.getFixedColCount();
                Integer searchRelationEnable = listFilterRequestMul.getSearchRelationEnable();
                searchRelationEnable = searchRelationEnable == null ? 1 : searchRelationEnable;
                Integer manualFIlter = Util.getIntValue(Util.null2String(listFilterRequest.getManualFilter()),0);
                ListTpaSettingPO listTpaSetting = listTpaSettingBaseService.getByListId(listId, user);
                if (listTpaSetting == null) {
                    listTpaSetting = new ListTpaSettingPO();
                    BaseEntityUtil.initBaseAttr(listTpaSetting, user);
                    listTpaSetting.setListId(listId);
                    ListTpaSettingUtil.setListTpaSetting(listTpaSetting, manualFIlter, fixedCol, fixedColCount,
                            searchRelationEnable, noneOfShow, hideFilterField, commonSearchType);
                    if (Util.isNotEmpty(listFilterRequest.getNeedOtherCustom())) {
                        listTpaSetting.setNeedOtherCustom(listFilterRequest.getNeedOtherCustom());
                    }
                    String[] hiddenFields = listFilterRequest.getHiddenFieldsForOther();
                    if (hiddenFields != null) {
                        listTpaSetting.setHiddenFieldsForOther(String.join(",", hiddenFields));
                    }
                    listTpaSettingBaseService.save(listTpaSetting);
                } else {
                    ListTpaSettingUtil.setListTpaSetting(listTpaSetting, manualFIlter, fixedCol, fixedColCount,
                            searchRelationEnable, noneOfShow, hideFilterField, commonSearchType);
                    if (Util.isNotEmpty(listFilterRequest.getNeedOtherCustom())) {
                        listTpaSetting.setNeedOtherCustom(listFilterRequest.getNeedOtherCustom());
                    }
                    String[] hiddenFields = listFilterRequest.getHiddenFieldsForOther();
                    if (hiddenFields != null) {
                        listTpaSetting.setHiddenFieldsForOther(String.join(",", hiddenFields));
                    }
                    listTpaSettingBaseService.updateById(listTpaSetting);
                }
            }
        }
        // The filter-group JSON is saved for every request, third-party or not, keyed by the list
        // id as target; the event is published last, after all writes.
        Long listId = listFilterRequestMul.getListId();
        String commonFilterGroupsJson = listFilterRequestMul.getCommonFilterGroupsJson();
        ListFilterGroup listFilterGroup = new ListFilterGroup();
        listFilterGroup.setTargetId(listId);
        listFilterGroup.setGroupsJson(commonFilterGroupsJson);
        listFilterGroup.setCreator(user.getId());
        listFilterGroup.setTenantKey(user.getTenantKey());
        ebCommonlistFilterGroupService.saveByTarget(listFilterGroup);
        
        EbCommonListSearchConfigServiceUtil.publish(searchFilter, null, user, EventBusMessageType.update);
        return listFilterRequestMul;
    }

    /**
     * Drops the indexes of a table that were created for filters, recognized by a name starting,
     * case-insensitively, with FilterIndexListener's prefix. A failed drop is logged and the loop
     * goes on, so the returned list holds every matching index whether or not its drop succeeded.
     */
    @Override
    public List<ColumnIndexEntity> clearSearchIndex(String tableName) {
        // 删除该表中由筛选条件生成的索引
        List<ColumnIndexEntity> existIndexes = objSystemFieldInitDao.getTableIndexForFilter(tableName);
        if (Util.isNotEmpty(existIndexes)) {
            existIndexes.removeIf(e -> !e.getIndexName().toLowerCase().startsWith(FilterIndexListener.INDEX_PREFIX));
        }
        for (ColumnIndexEntity existIndex : existIndexes) {
            String index = existIndex.getIndexName();
            try {
                objSystemFieldInitDao.deleteIndex(tableName,index);
            }catch (Exception e){
                log.error("删除索引失败",e);
            }
        }
        return existIndexes;
    }
    // 针对所有已有的groupSets,和针对变化了的groupSets进行一个更新的细粒度操作
    private void saveListGroupSetsForFilter(List<ListGroupSetEntity> listGroupSetEntities, SimpleEmployee user,
            Long listId,List<ListGroupSet> filterListGroupSets,int thirdPartyFlag) {
        // Custom-group sets are converted with module type GROUP_CUSTOM and merged with the group
        // sets from saveGroupFilters. Rows of the list whose ids are not among them are deleted
        // first and the remaining rows reloaded, so the comparison sees only rows the request
        // keeps. Sets matching a stored id but differing in a compared field are updated; sets
        // without a stored row are inserted.
        List<ListGroupSet> listGroupSets = getListGroupSetFromEntity(user, listId, listGroupSetEntities,
                ListGroupSetModuleTypeEnum.GROUP_CUSTOM);
        List<Long> setIds = listGroupSets.stream().map(BaseEntity::getId).collect(Collectors.toList());
        List<Long> filterSetIds = filterListGroupSets.stream().map(BaseEntity::getId).collect(Collectors.toList());
        setIds.addAll(filterSetIds);
        listGroupSets.addAll(filterListGroupSets);
        // 删掉没有入参的那些数据，根据listId和setId
        ebCommonlistGroupSetDao.deleteListGroupSetByListAndNotIn(listId,user.getTenantKey(),setIds,thirdPartyFlag);
        // 查询当前listId内的全量数据
        List<ListGroupSet> rawListGroupSets = ebCommonlistGroupSetDao.getByListId(listId, user.getTenantKey());
        // Both lists are sorted ascending by id because findTwoGroups walks them in step.
        rawListGroupSets.sort(Comparator.comparing(BaseEntity::getId));
        Map<Boolean, List<ListGroupSet>> groupByHasIdMap = listGroupSets.stream()
                .collect(Collectors.partitioningBy(k -> k.getId() == null));
        List<ListGroupSet> noIdList = groupByHasIdMap.get(true);
        List<ListGroupSet> hasIdList = groupByHasIdMap.get(false);
        // 需要比较的list
        hasIdList.sort(Comparator.comparing(BaseEntity::getId));

        CompareResult compareResult = findTwoGroups(rawListGroupSets, hasIdList);
        // 需要插入的数据
        List<ListGroupSet> needAdd = compareResult.getNeedAdd();
        // 需要更新的数据
        List<ListGroupSet> hasChangeList = compareResult.getHasChangeList();
        // 没有id，新增的数据
        needAdd.addAll(noIdList);
        try {
            if (Util.isNotEmpty(listGroupSets)) {
                if (Util.isNotEmpty(needAdd)) {
                    int batchSize = 25;
                    // The ceiling division gives the batch count: 60 sets yield 3 batches of 25,
                    // 25 and 10.
                    IntStream.range(0, (needAdd.size() + batchSize - 1) / batchSize)
                            .mapToObj(i -> needAdd.subList(i * batchSize, Math.min((i + 1) * batchSize, needAdd.size())))
                            .forEach(group -> ebCommonlistGroupSetDao.batchInsert(group));
                }
                if (Util.isNotEmpty(hasChangeList)) {
                    ebCommonlistGroupSetService
                            .updateBatchById(EBBaseEntity.convert(hasChangeList, EbCommonListGroupSetPO.class));
                }
            }
        }
        catch (Exception e) {
            // The failure is logged with the full input and rethrown, so it propagates out of
            // saveSearchFilter, whose transaction rolls back on any Exception.
            log.error("saveListGroupSetsForFilter: ", e);
            log.error("saveListGroupSetsForFilter params: " + JSONObject.toJSONString(listGroupSets), e);
            throw e;
        }

    }

    @Data
    static class CompareResult {
        List<ListGroupSet> hasChangeList;
        List<ListGroupSet> needAdd;
    }

    /**
     * 比较原始的list和更新后的list，找出需要更新的数据(id相同但内容变化)，
     * 以及需要插入的数据(在原始数据中没有，但是现在的数据中有了)
     * 前提：rawList 和 fromList 都按id升序排列
     * @param rawList 原始数据的list
     * @param fromList 更新后的list
     * @return 需要更新的数据以及需要插入的数据
     */
    public CompareResult findTwoGroups(List<ListGroupSet> rawList, List<ListGroupSet> fromList) {
        // Example: stored ids [1, 3, 5] against incoming [3, 4, 5, 6]: 1 is skipped, 3 and 5 are
        // compared field by field, 4 is added when the stored side reaches 5, and 6 is added by
        // the tail loop. Stored rows missing from the incoming list are ignored here; deletion
        // happens before this is called.
        List<ListGroupSet> hasChangeList = new ArrayList<>();
        List<ListGroupSet> needAdd = new ArrayList<>();
        int rawIndex = 0;
        int fromIndex = 0;
        while(rawIndex < rawList.size() && fromIndex < fromList.size()) {
            ListGroupSet element1 = rawList.get(rawIndex);
            ListGroupSet element2 = fromList.get(fromIndex);
            boolean isEqual = equalsData(element1, element2);
            // The sign of the id difference decides which side advances; both lists must hold
            // non-null ids, since the Long ids are unboxed for the subtraction.
            long x = element1.getId() - element2.getId();
            if (x == 0) {
                if (!isEqual) {
                    hasChangeList.add(element2);
                }
                rawIndex++;
                fromIndex++;
            }else if (x < 0) {
                // 原始数据在fromList中不存在，跳过
                rawIndex++;
            }else {
                // 在fromList中添加了新的数据，需要插入新的数据
                needAdd.add(element2);
                fromIndex++;
            }
        }
        while(fromIndex < fromList.size()) {
            // 在fromList中添加了新的数据，需要插入新的数据
            needAdd.add(fromList.get(fromIndex));
            fromIndex++;
        }
        CompareResult compareResult = new CompareResult();
        compareResult.setHasChangeList(hasChangeList);
        compareResult.setNeedAdd(needAdd);
        return compareResult;
    }


    /**
     * Compares the eleven persisted fields listed here and nothing else; a change confined to any
     * other property does not put a set into the update list.
     */
    private boolean equalsData(ListGroupSet first, ListGroupSet second) {
        return Objects.equals(first.getListId(), second.getListId()) &&
            Objects.equals(first.getGroupId(), second.getGroupId()) &&
            Objects.equals(first.getSetName(), second.getSetName()) &&
            Objects.equals(first.getShowOrder(), second.getShowOrder()) &&
            Objects.equals(first.getOptionId(), second.getOptionId()) &&
            Objects.equals(first.getIsShow(), second.getIsShow()) &&
            Objects.equals(first.getIsChecked(), second.getIsChecked()) &&
            Objects.equals(first.getModuleType(), second.getModuleType()) &&
            Objects.equals(first.getConditionData(), second.getConditionData()) &&
            Objects.equals(first.getParentOptionId(), second.getParentOptionId()) &&
            Objects.equals(first.getSetNameLabelId(), second.getSetNameLabelId());
    }

    /**
     * Formats a filter as "{showName:label}", using one localized label when isAdvance is "1" and
     * the other for every other value.
     */
    public String filterString(ListFilter listFilter) {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(listFilter.getShowName()).append(":");
        if (listFilter.getIsAdvance().equals("1")) {
            sb.append(SystemEnv.getHtmlLabelName(190274,"常用搜索"));
        }
        else {
            sb.append(SystemEnv.getHtmlLabelName(190275,"快捷搜索"));
        }
        sb.append("}");
        return sb.toString();
    }

    public String groupString(ListGroup listGroup) {
        StringBuilder sb = new StringBuilder();
        sb.append("{").append(listGroup.getShowName()).append("}");
        return sb.toString();
    }

    /**
     * Delegates with third-party flag 0.
     */
    @Deprecated
    public List<ListGroupSet> saveGroupFilters(List<ListGroupEntityMul> groupFilters, SimpleEmployee user, Long listId,
            boolean fullUpdate, Map<String, String> fieldIdToNameMap) {
        return saveGroupFilters(groupFilters, user, listId, fullUpdate, new HashMap<>(), 0);
    }

    /**
     * Persists group filters and returns their option sets without saving them, leaving that to
     * saveListGroupSetsForFilter. Each group's order is its index in the request; new groups
     * receive base attributes and an id, written back to the request entity. Groups are inserted
     * or updated in batches of 25; personalization is cleared when the earlier tab group is no
     * longer a tab, and on a full update groups not in the request are deleted.
     */
    public List<ListGroupSet> saveGroupFilters(List<ListGroupEntityMul> groupFilters, SimpleEmployee user, Long listId,
            boolean fullUpdate, Map<String, String> fieldIdToNameMap, int thirdPartyFlag) {
        List<String> ids = new ArrayList<>();
        ids.add("0");
        List<ListGroup> addRecords = new ArrayList<>();
        List<ListGroup> updateRecords = new ArrayList<>();
        List<ListGroupSet> allListGroupSets = new ArrayList<>();

        //查询已有的页签的id
        List<ListGroup> oldGroups = groupDao.getByListId(listId, user.getTenantKey(),1, 0);
        // oldTabGroupId keeps the last stored group styled "tab", or 0 when there is none; only
        // that id is checked after saving.
        Long oldTabGroupId = 0L;
        for (ListGroup oldGroup : oldGroups) {
            if ("tab".equals(oldGroup.getTabStyle())) {
                oldTabGroupId = oldGroup.getId();
            }
        }

        if (Util.isNotEmpty(groupFilters)) {
            for (int i = 0; i < groupFilters.size(); i++) {
                List<ListGroupSet> listGroupSets = new ArrayList<>();
                ListGroupEntityMul entity = groupFilters.get(i);
                String componentKey = entity.getComponentKey();
                boolean isGroupCustom = "GroupCustom".equals(componentKey);
                EbCommonListGroupMul groupMul = BaseEntityUtil
                        .copyBean(entity, EbCommonListGroupMul.class);
                ListGroup group = new ListGroup();
                BeanUtils.copyProperties(groupMul, group);

                Map<String, Object> nameMap = new HashMap<>();
                // A map show name supplies the alias and its label id; a plain one equal to the
                // field's name is stored empty so the group follows the field name.
                if (groupMul.getShowName() instanceof Map) {
                   nameMap = (Map)groupMul.getShowName();
                   group.setShowName(Util.null2String(nameMap.get("nameAlias")));
                   group.setShowNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                }
                else {
                    String showName = StringUtils.toString(groupMul.getShowName());
                    String fieldName = StringUtils.toString(fieldIdToNameMap.get(StringUtils.toString(entity.getFieldId())));
                    group.setShowName(Util.null2String(groupMul.getShowName()));
                    if (showName.equals(fieldName)) {
                        group.setShowName("");
                    }
                }

                FilterDefaultSetEntityMul defaultSet = entity.getListFilterDefaultSets();
                group.setMultiSelect(entity.getListFilterDefaultSets().getMultiSelect());
                group.setShowOrder(i);
                group.setDeleteType(0);
                group.setListId(listId);
                group.setGroupField(entity.getFieldId());
                group.setTileOptionAllConfig(entity.getListFilterDefaultSets().getTileOptionAllConfig());
                group.setTileOptionNoGroupConfig(entity.getListFilterDefaultSets().getTileOptionNoGroupConfig());
                group.setEnableFilter(entity.getListFilterDefaultSets().getEnableFilter());
                group.setEnableCustomFilter(entity.getListFilterDefaultSets().getEnableCustomFilter());
                group.setCustomFilterOptions(entity.getListFilterDefaultSets().getCustomFilterOptions());
                group.setEnableSimpleType(entity.getEnableSimpleType());
                // Counting defaults on save: enableShowCountNum 1, showCountNumType
                // withConditionUpdate, enableShowCountNumLimit 0, and optionOrderConfig "1".
                group.setEnableShowCountNum(
                        Objects.isNull(defaultSet.getEnableShowCountNum()) ? 1 : defaultSet.getEnableShowCountNum());
                group.setShowCountNumType(
                        Objects.isNull(defaultSet.getShowCountNumType()) ? ShowCountNumType.withConditionUpdate : defaultSet.getShowCountNumType());
                group.setEnableShowCountNumLimit(
                        Objects.isNull(defaultSet.getEnableShowCountNumLimit()) ? 0 : defaultSet.getEnableShowCountNumLimit());
                group.setThirdPartyFlag(entity.getThirdPartyFlag());
                group.setOpened(entity.getOpened());
                group.setOptionOrderConfig(Objects.isNull(defaultSet.getOptionOrderConfig()) ? "1" : defaultSet.getOptionOrderConfig());
                group.setEnableBrowserFilter(entity.getListFilterDefaultSets().getEnableBrowserFilter());
                if (StringUtils.isEmpty(group.getId()) || group.getId() < 1) {
                    // initBaseAttr assigns the id here; it is copied back to the request entity so
                    // the response and the option sets below refer to it. New groups default to
                    // the top position and to multi-select when unset.
                    BaseEntityUtil.initBaseAttr(group, user);
                    entity.setId(group.getId());
                    if (Util.isEmpty(group.getShowPosition())) {
                        group.setShowPosition(ListFiltersPositionEnum.Top.getId());
                    }
                    if (Util.isEmpty(group.getMultiSelect())) {
                        group.setMultiSelect(true);
                    }
                    addRecords.add(group);
                }
                else {
                    group.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
                    updateRecords.add(group);
                }
                List<ListGroupSetEntityMul> listGroupSetEntityMuls = entity.getListFilterDefaultSets()
                        .getListGroupSets();
                // 启用简单结构的级联筛选时直接清空选项
                if (Objects.equals(entity.getEnableSimpleType(), 1) && ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)) {
                    // This clears the list inside the request object itself, so the returned
                    // request also shows no options for a simple-structure cascader.
                    listGroupSetEntityMuls.clear();
                }
                List<ListGroupSetEntity> listGroupSetEntities = new ArrayList<>();
                // Option sets are converted with multilingual sync and children, then flattened by
                // getListGroupSetFromEntity with module type GROUP; every set gets this group's
                // id, and GroupCustom sets get optionId "-1".
                handleListGroupSetEntitySys(listGroupSetEntityMuls, listGroupSetEntities, user);
                listGroupSets = getListGroupSetFromEntity(user, listId, listGroupSetEntities,
                        ListGroupSetModuleTypeEnum.GROUP);
                for (ListGroupSet listGroupSet : listGroupSets) {
                    listGroupSet.setGroupId(group.getId());
                    if (isGroupCustom) {
                        listGroupSet.setOptionId("-1");
                    }
                }
                allListGroupSets.addAll(listGroupSets);
                // 对group进行了initBaseAttr后就有了id
                ids.add(group.getId().toString());
            }
        }
        if(Util.isNotEmpty(addRecords)){
            List<List<ListGroup>> partition = Lists.partition(addRecords, 25);
            for (List<ListGroup> listGroups : partition) {
                groupDao.batchInsert(listGroups);
            }
        }
        if(Util.isNotEmpty(updateRecords)){
            List<List<ListGroup>> partition = Lists.partition(updateRecords, 25);
            for (List<ListGroup> listGroups : partition) {
                groupDao.updateBatchSelective(listGroups);
            }
        }
        //查询更改后是否有页签
        Map<String, String> groupIdToTabstyleMap = updateRecords.stream()
                .filter(e -> Util.isNotEmpty(e.getTabStyle()))
                .collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e.getTabStyle()));
        // 如果没有页签，那么就删除个性化中的页签数据
        if (!"tab".equals(groupIdToTabstyleMap.get(Util.null2String(oldTabGroupId)))) {
            // Personalization and personal tab settings are deleted unless the earlier tab group
            // is among the updated groups and still styled "tab"; when there was no tab group the
            // key "0" finds nothing and they are deleted as well.
            ebCommonpersonalizationDao.deletaPersonalization(listId, user.getTenantKey());
            ebCommonpersonalTabDao.deleteAllPersonalTabSetting(listId, user.getTenantKey());
        }
        if (fullUpdate) {
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
            // Full updates delete groups not in ids, with flag 2 when the list itself is
            // third-party and the given flag otherwise; ids starts with "0" so the list is never
            // empty.
            groupDao.deleteListGroupNotIn(ids, listId, user.getTenantKey(), list != null && Util.equals(list.getThirdPartyFlag(), 1)
                            ? 2 : thirdPartyFlag);
        }
        return allListGroupSets;
    }
    // 前台新增的数据，在保存的时候一般就会设置好ID了，
    // 但是在低代码管理端上新增的数据，这里要避免没有id创建新的id情况
    private List<ListGroupSet> getListGroupSetFromEntity(SimpleEmployee user, Long listId,
            List<ListGroupSetEntity> listGroupSetEntities, ListGroupSetModuleTypeEnum moduleType) {
        // Flattens each set and its descendants depth-first, parent before children, then builds
        // one ListGroupSet per entry. Example: set A with children B and C, followed by D, yields
        // A, B, C, D with showOrder 0–3, except that B, C and A keep their incoming showOrder when
        // present because they are children or a parent with children. Module type is stamped on
        // every row and an empty conditionData becomes "".
        List<ListGroupSet> listGroupSets = new ArrayList<>();
        if (Util.isEmpty(listGroupSetEntities)) {
            return listGroupSets;
        }
        List<ListGroupSetEntity> newlistGroupSetEntities = new ArrayList<>();
        Map<String,String> id2ParentIdMap = new HashMap<>();
        for (ListGroupSetEntity listGroupSetEntity : listGroupSetEntities) {
            newlistGroupSetEntities.add(listGroupSetEntity);
            getChildren(listGroupSetEntity,newlistGroupSetEntities,id2ParentIdMap);
        }
        // 获得所有有子项的parentId的集合
        HashSet<String> parentIds = new HashSet<>(id2ParentIdMap.values());
        listGroupSetEntities = newlistGroupSetEntities;
        for (int setI = 0; setI < listGroupSetEntities.size(); setI++) {
            ListGroupSetEntity setEntity = listGroupSetEntities.get(setI);
            ListGroupSet groupSet = BaseEntityUtil.copyBean(setEntity, ListGroupSet.class);
            Long id = groupSet.getId();
            // initBaseAttr sets base attributes including a fresh id; the incoming id replaces it
            // only if its decimal form has at least 15 digits, so 123 is replaced while
            // 100000000000000 is kept.
            BaseEntityUtil.initBaseAttr(groupSet, user);
            if (Util.isNotEmpty(id)) {
                // id只有在id位数足够的时候，才会进行替换
                if (StringUtils.toString(id).length() >= 15) {
                    groupSet.setId(id);
                }
            }
            groupSet.setListId(listId);
            groupSet.setGroupId(setEntity.getGroupId());
            groupSet.setShowOrder(setI);
            groupSet.setIsShow(Optional.ofNullable(groupSet.getIsShow()).orElse(true));
            groupSet.setIsChecked(Optional.ofNullable(groupSet.getIsChecked()).orElse(false));
            Integer showOrder = setEntity.getShowOrder();
            // 子项的组装
            if (Util.isNotEmpty(id2ParentIdMap.get(groupSet.getOptionId()))) {
                groupSet.setParentOptionId(id2ParentIdMap.get(groupSet.getOptionId()));
                groupSet.setShowOrder(showOrder == null ? setI : showOrder);
            }
            // 有子项的父级选项保留原有显示顺序
            if (parentIds.contains(groupSet.getOptionId())) {
                groupSet.setShowOrder(showOrder == null ? setI : showOrder);
            }
            groupSet.setModuleType(moduleType.getDescription());
            if (Util.isEmpty(groupSet.getConditionData())) {
                groupSet.setConditionData("");
            }
            listGroupSets.add(groupSet);
        }
        return listGroupSets;
    }

    /**
     * Appends each child and, recursively, its own descendants right after it, recording child
     * optionId to parent optionId; a repeated child optionId keeps the last parent recorded.
     */
    private void getChildren(ListGroupSetEntity entity,List<ListGroupSetEntity> entityList,Map<String,String> id2ParentIdMap){
        List<ListGroupSetEntity> children = entity.getChildren();
        String parentId = entity.getOptionId();
        if(Util.isNotEmpty(children)){
            for(ListGroupSetEntity child : children){
                entityList.add(child);
                id2ParentIdMap.put(child.getOptionId(),parentId);
                getChildren(child,entityList,id2ParentIdMap);
            }
        }
    }

    /**
     * Unions the field ids of all three lists through a HashSet, so duplicates collapse and the
     * result need not follow the input order.
     */
    private List<Long> getAllFilterFieldIds(List<ListFilterEntity> quickFilters, List<ListFilterEntity> commonFilters,
            List<ListGroupEntity> groupFilters) {
        Set<Long> fieldIdSet = new HashSet<>();
        if (Util.isNotEmpty(quickFilters)) {
            fieldIdSet.addAll(quickFilters.stream().map(ListFilterEntity::getFieldId).collect(Collectors.toSet()));
        }
        if (Util.isNotEmpty(commonFilters)) {
            fieldIdSet.addAll(commonFilters.stream().map(ListFilterEntity::getFieldId).collect(Collectors.toSet()));
        }
        if (Util.isNotEmpty(groupFilters)) {
            fieldIdSet.addAll(groupFilters.stream().map(ListGroupEntity::getFieldId).collect(Collectors.toSet()));
        }
        return new ArrayList<>(fieldIdSet);
    }

    /**
     * Collects the field ids of RelateBrowser filters and loads their form fields in one call;
     * with no such filters, or a null reply, the result is an empty map.
     */
    private Map<Long, FormField> getRelateFields(List<ListFilter> searchFilters, SimpleEmployee user) {
        Map<Long, FormField> relateFormFieldInfos = null;
        List<Long> relateFieldIds = new ArrayList<>();
        for (ListFilter listFilter : searchFilters) {
            String componentKey = Util.null2String(listFilter.getComponentKey());
            if ("RelateBrowser".equals(componentKey)) {
                Long fieldId = listFilter.getFieldId();
                relateFieldIds.add(fieldId);
            }
        }
        if (Util.isNotEmpty(relateFieldIds)) {
            List<FormField> relateFormFields = Optional
                    .ofNullable(formAPIService.listFormFieldByIds(relateFieldIds, user)).orElse(new ArrayList<>());
            relateFormFieldInfos = relateFormFields.stream().collect(Collectors.toMap(e -> e.getId(), e -> e));
        }
        return Optional.ofNullable(relateFormFieldInfos).orElse(new HashMap<>());
    }

    // 转换选项配置，同步多语言并处理子项
    private void handleListGroupSetEntitySys(List<ListGroupSetEntityMul> listGroupSetEntityMuls,
            List<ListGroupSetEntity> listGroupSetEntities, SimpleEmployee employee) {
        // Converts multilingual sets to plain ones: a map name gives alias and label id and is
        // synced via syncMultilangsetValue, otherwise the name is taken as a string; children are
        // converted recursively by handleChildren.
        if (Util.isNotEmpty(listGroupSetEntityMuls)) {
            listGroupSetEntityMuls.forEach(listGroupSetEntityMul -> {
                ListGroupSetEntity listGroupSetEntity = new ListGroupSetEntity();
                BeanUtils.copyProperties(listGroupSetEntityMul, listGroupSetEntity);
                if (Util.isNotEmpty(listGroupSetEntityMul.getSetName())
                        && listGroupSetEntityMul.getSetName() instanceof Map) {
                    Map<String, Object> nameMap = (Map)listGroupSetEntityMul.getSetName();
                    listGroupSetEntity.setSetName(Util.null2String(nameMap.get("nameAlias")));
                    listGroupSetEntity.setSetNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                    mutilangSetHelper.syncMultilangsetValue(nameMap);
                }
                else {
                    listGroupSetEntity.setSetName(Util.null2String(listGroupSetEntityMul.getSetName()));
                }
                handleChildren(listGroupSetEntityMul,listGroupSetEntity);
                listGroupSetEntities.add(listGroupSetEntity);
            });
        }
    }

    // 处理子项配置
    private void handleChildren(ListGroupSetEntityMul newEntityMul,ListGroupSetEntity newEntity){
        // Rebuilds the children tree in plain form with the same alias rules, without syncing
        // multilingual values for the children.
        if(Util.isNotEmpty(newEntityMul.getChildren())){
            List<ListGroupSetEntity> entityList = new ArrayList<>();
            for(ListGroupSetEntityMul child : newEntityMul.getChildren()){
                ListGroupSetEntity entity = new ListGroupSetEntity();
                BeanUtils.copyProperties(child, entity);
                if (Util.isNotEmpty(child.getSetName()) && child.getSetName() instanceof Map) {
                    Map<String, Object> nameMap = (Map) child.getSetName();
                    entity.setSetName(Util.null2String(nameMap.get("nameAlias")));
                    entity.setSetNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                } else {
                    entity.setSetName(Util.null2String(child.getSetName()));
                }
                entityList.add(entity);
                // 继续递归处理子项配置
                handleChildren(child,entity);
            }
            newEntity.setChildren(entityList);
        }
    }

    /**
     * Same name conversion as handleListGroupSetEntitySys but without multilingual sync and
     * without children; used for the sets inside default settings.
     */
    private void handleListGroupSetEntity(List<ListGroupSetEntityMul> listGroupSetEntityMuls,
            List<ListGroupSetEntity> listGroupSetEntities, SimpleEmployee employee) {
        if (Util.isNotEmpty(listGroupSetEntityMuls)) {
            listGroupSetEntityMuls.forEach(listGroupSetEntityMul -> {
                ListGroupSetEntity listGroupSetEntity = new ListGroupSetEntity();
                BeanUtils.copyProperties(listGroupSetEntityMul, listGroupSetEntity);
                if (Util.isNotEmpty(listGroupSetEntityMul.getSetName())
                        && listGroupSetEntityMul.getSetName() instanceof Map) {
                    Map<String, Object> nameMap = (Map)listGroupSetEntityMul.getSetName();
                    listGroupSetEntity.setSetName(Util.null2String(nameMap.get("nameAlias")));
                    listGroupSetEntity.setSetNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                }
                else {
                    listGroupSetEntity.setSetName(Util.null2String(listGroupSetEntityMul.getSetName()));
                }
                listGroupSetEntities.add(listGroupSetEntity);
            });
        }
    }

    // 处理结构化数据
    private void handleListFilterEntity(List<ListFilterEntityMul> listFilterEntityMuls,
            List<ListFilterEntity> listFilterEntities, SimpleEmployee employee) {
        // Converts request common filters to plain entities; the show name is resolved here and
        // again in handleFilterDefaultSetEntity, whose returned map is discarded.
        if (Util.isNotEmpty(listFilterEntityMuls)) {
            listFilterEntityMuls.forEach(listFilterEntityMul -> {
                ListFilterEntity listFilterEntity = new ListFilterEntity();
                BeanUtils.copyProperties(listFilterEntityMul, listFilterEntity);

             
                if (Util.isNotEmpty(listFilterEntityMul.getShowName())
                        && listFilterEntityMul.getShowName() instanceof Map) {
                    Map<String, Object> nameMap = (Map)listFilterEntityMul.getShowName();
                    listFilterEntity.setShowName(Util.null2String(nameMap.get("nameAlias")));
                    listFilterEntity.setShowNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                }
                else {
                    listFilterEntity.setShowName(Util.null2String(listFilterEntityMul.getShowName()));
                }
                handleFilterDefaultSetEntity(listFilterEntityMul, listFilterEntity, new HashMap<>(), employee);
                listFilterEntities.add(listFilterEntity);
            });
        }
    }

    /**
     * Converts request groups; counting fields default to 1, notUpdate and 0 here, while
     * getSearchFilters and saveGroupFilters use withConditionUpdate as the type default.
     */
    private void handleListGroupEntity(List<ListGroupEntityMul> listGroupEntityMuls,
            List<ListGroupEntity> listGroupEntities, SimpleEmployee employee) {
        if (Util.isNotEmpty(listGroupEntityMuls)) {
            listGroupEntityMuls.forEach(listGroupEntityMul -> {
                ListGroupEntity listGroupEntity = new ListGroupEntity();
                BeanUtils.copyProperties(listGroupEntityMul, listGroupEntity);

                FilterDefaultSetEntityMul defaultSets = listGroupEntityMul.getListFilterDefaultSets();
                listGroupEntity.setEnableShowCountNum(
                        Objects.isNull(defaultSets.getEnableShowCountNum()) ? 1 : defaultSets.getEnableShowCountNum());
                listGroupEntity.setShowCountNumType(
                        Objects.isNull(defaultSets.getShowCountNumType()) ? ShowCountNumType.notUpdate : defaultSets.getShowCountNumType());
                listGroupEntity.setEnableShowCountNumLimit(
                        Objects.isNull(defaultSets.getEnableShowCountNumLimit()) ? 0 : defaultSets.getEnableShowCountNumLimit());
               
                if (Util.isNotEmpty(listGroupEntityMul.getShowName())
                        && listGroupEntityMul.getShowName() instanceof Map) {
                    Map<String, Object> nameMap = (Map)listGroupEntityMul.getShowName();
                    listGroupEntity.setShowName(Util.null2String(nameMap.get("nameAlias")));
                    listGroupEntity.setShowNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
                }
                else {
                    listGroupEntity.setShowName(Util.null2String(listGroupEntityMul.getShowName()));
                }

                handleFilterDefaultSetEntity(listGroupEntityMul, listGroupEntity, new HashMap<>(), employee);
                listGroupEntities.add(listGroupEntity);
            });
        }
    }

    /**
     * Resolves the show name from a map (alias and label id) or a string and converts the default
     * settings with their sets; returns the request's map when the name was a map, else the map
     * passed in.
     */
    private Map<String, Object> handleFilterDefaultSetEntity(ListFilterEntityMul listFilterEntityMul,
            ListFilterEntity listFilterEntity, Map<String, Object> showNameMap, SimpleEmployee employee) {
        if (Util.isNotEmpty(listFilterEntityMul.getShowName())
                && listFilterEntityMul.getShowName() instanceof Map) {
            showNameMap = (Map)listFilterEntityMul.getShowName();
            listFilterEntity.setShowName(Util.null2String(showNameMap.get("nameAlias")));
            listFilterEntity.setShowNameLabelId(Util.getLongValue(Util.null2String(showNameMap.get("nameAliasLabelId"))));
        }
        else {
            listFilterEntity.setShowName(Util.null2String(listFilterEntityMul.getShowName()));
        }
        FilterDefaultSetEntityMul filterDefaultSetEntityMul = listFilterEntityMul.getListFilterDefaultSets();
        if (Util.isNotEmpty(filterDefaultSetEntityMul)) {
            FilterDefaultSetEntity filterDefaultSetEntity = new FilterDefaultSetEntity();
            BeanUtils.copyProperties(filterDefaultSetEntityMul, filterDefaultSetEntity);
            List<ListGroupSetEntityMul> listGroupSetEntityMuls = filterDefaultSetEntityMul.getListGroupSets();
            List<ListGroupSetEntity> listGroupSetEntities = new ArrayList<>();
            handleListGroupSetEntity(listGroupSetEntityMuls, listGroupSetEntities, employee);
            filterDefaultSetEntity.setListGroupSets(listGroupSetEntities);
            listFilterEntity.setListFilterDefaultSets(filterDefaultSetEntity);
        }
        return showNameMap;
    }

    /**
     * Group counterpart: resolves the show name alias, converts the default settings with their
     * sets and returns the name map by the same rule.
     */
    private Map<String, Object> handleFilterDefaultSetEntity(ListGroupEntityMul listGroupEntityMul,
            ListGroupEntity listGroupEntity, Map<String, Object> showNameMap, SimpleEmployee employee) {
        if (Util.isNotEmpty(listGroupEntityMul.getShowName())
                && listGroupEntityMul.getShowName() instanceof Map) {
            showNameMap = (Map)listGroupEntityMul.getShowName();
            listGroupEntity.setShowName(Util.null2String(showNameMap.get("nameAlias")));
        }
        else {
            listGroupEntity.setShowName(Util.null2String(listGroupEntityMul.getShowName()));
        }
        FilterDefaultSetEntityMul filterDefaultSetEntityMul = listGroupEntityMul.getListFilterDefaultSets();
        if (Util.isNotEmpty(filterDefaultSetEntityMul)) {
            FilterDefaultSetEntity filterDefaultSetEntity = new FilterDefaultSetEntity();
            BeanUtils.copyProperties(filterDefaultSetEntityMul, filterDefaultSetEntity);
            List<ListGroupSetEntityMul> listGroupSetEntityMuls = filterDefaultSetEntityMul.getListGroupSets();
            List<ListGroupSetEntity> listGroupSetEntities = new ArrayList<>();
            handleListGroupSetEntity(listGroupSetEntityMuls, listGroupSetEntities, employee);
            filterDefaultSetEntity.setListGroupSets(listGroupSetEntities);
            listGroupEntity.setListFilterDefaultSets(filterDefaultSetEntity);
        }
        return showNameMap;
    }

    /**
     * Reverse conversion for output: plain default settings become multilingual, each set name
     * turning into a name map when its label has been internationalized; nothing happens when the
     * entity has no default settings.
     */
    private void handleFilterDefaultSetEntityMul(ListFilterEntityMul listFilterEntityMul,
            ListFilterEntity listFilterEntity, SimpleEmployee employee) {
        FilterDefaultSetEntity filterDefaultSetEntity = listFilterEntity.getListFilterDefaultSets();
        if (Util.isNotEmpty(filterDefaultSetEntity)) {
            FilterDefaultSetEntityMul filterDefaultSetEntityMul = new FilterDefaultSetEntityMul();
            BeanUtils.copyProperties(filterDefaultSetEntity, filterDefaultSetEntityMul);
            List<ListGroupSetEntityMul> listGroupSetEntityMuls = new ArrayList<>();
            List<ListGroupSetEntity> listGroupSetEntities = filterDefaultSetEntity.getListGroupSets();
            if (Util.isNotEmpty(listGroupSetEntities)) {
                listGroupSetEntities.forEach(listGroupSetEntity -> {
                    ListGroupSetEntityMul listGroupSetEntityMul = new ListGroupSetEntityMul();
                    BeanUtils.copyProperties(listGroupSetEntity, listGroupSetEntityMul);
                    if (mutilangSetHelper.hasBeenInternationalized(listGroupSetEntity.getSetNameLabelId())) {
                        Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(listGroupSetEntity.getSetName(), listGroupSetEntity.getSetNameLabelId(), employee);
                        listGroupSetEntityMul.setSetName(nameMap);
                    }
                    listGroupSetEntityMuls.add(listGroupSetEntityMul);
                });
            }
            filterDefaultSetEntityMul.setListGroupSets(listGroupSetEntityMuls);
            listFilterEntityMul.setListFilterDefaultSets(filterDefaultSetEntityMul);
        }
    }

    /**
     * Converts plain filters to multilingual ones for the response: an internationalized show name
     * becomes the full name map for GroupCustom filters and just its alias for the others;
     * otherwise the plain name is copied.
     */
    private void handleSearchFilterEntity(List<ListFilterEntityMul> listFilterEntityMuls,
            List<ListFilterEntity> listFilterEntities, SimpleEmployee employee) {
        if (Util.isNotEmpty(listFilterEntities)) {
            listFilterEntities.forEach(listFilterEntity -> {
                ListFilterEntityMul listFilterEntityMul = new ListFilterEntityMul();
                BeanUtils.copyProperties(listFilterEntity, listFilterEntityMul);
                handleFilterDefaultSetEntityMul(listFilterEntityMul, listFilterEntity, employee);
                if (mutilangSetHelper.hasBeenInternationalized(listFilterEntity.getShowNameLabelId())) {
                    Map<String, Object> nameMap = mutilangSetHelper.packingMultilangsetMap(listFilterEntity.getShowName(), listFilterEntity.getShowNameLabelId(), employee);
                    if (listFilterEntity.getComponentKey().equalsIgnoreCase("GroupCustom")) {
                        listFilterEntityMul.setShowName(nameMap);
                    }
                    else {
                        listFilterEntityMul.setShowName(Util.null2String(nameMap.get("nameAlias")));
                    }
                }
                else {
                    listFilterEntityMul.setShowName(listFilterEntity.getShowName());
                }
                listFilterEntityMuls.add(listFilterEntityMul);
            });
        }
    }

    // 处理多语言的字段
    private void handleMutilingset(Long tableDataid,
                                   Map<String, Object> nameMap,
                                   String tableField,
                                   Long employeeId,
                                   String tenantKey) {
        // Translations are stored for the given row id and table field first;
        // syncMultilangsetDefaultValue then runs on the same map.
        mutilangSetUtil.saveEBFormMultilingual(tableDataid, nameMap, tableField, employeeId, tenantKey);
        mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    
}
