/*
 * Supplies field, sort and search-filter settings for list views and tracks a third-party flag on
 * each of them. For filter, order or display field requests on a list whose third-party flag is
 * not 1, getObjFieldsByType keeps only the field ids that fieldPublicDao returns, plus the list's
 * own system fields for display, and tags each kept field with thirdPartyFlag; all other requests
 * go to oldFuntction. Read methods set a null thirdPartyFlag to 0 on the entities they return.
 * Search filters are matched to ThirdPartyAppConfig rows through belongId, and a row's opened
 * value decides visibility, with 1 used when no row exists. saveSearchFilter writes those rows
 * inside a transaction, or deletes them when the list's third-party flag is 1.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.physical.service.FormTableFieldService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.common.entity.advancedview.ViewOrder;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListGroupEntityMul;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntityMul;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigDao;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.entity.GetListFieldVO;
import com.zalmevel.ebuilder.form.view.list.enums.GetFieldType;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFilterRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListTpaService;
import com.zalmevel.ebuilder.form.view.list.service.vform.EbCommonVformListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.ListTpaSettingUtil;
import com.zalmevel.ebuilder.form.view.viewlist.utils.EbCommonViewListUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 支持三方立面展示的高级搜索相关
 */
@Service
public class EbCommonListTpaServiceImpl implements EbCommonListTpaService {

    private static final Logger log = LoggerFactory.getLogger(EbCommonListTpaServiceImpl.class);

    @Autowired
    private EbCommonListDao ebCommonListDao;

    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private EbCommonVformListService ebCommonVformListService;
    @Autowired
    private EbCommonListService ebCommonListService;
    @Autowired
    private EbCommonViewListUtil ebCommonViewListUtil;
    @Autowired
    private EbCommonListFilterService ebCommonListFilterService;
    @Autowired
    private ThirdPartyAppConfigDao thirdPartyAppConfigDao;
    /**
     * Supplies the raw field maps that the filter, order and display paths below narrow down.
     */
    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormTableFieldService formTableFieldService;
    /**
     * Decides which field ids count as custom fields; filterCustomField relies on it.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EbdfListFieldBaseService ebdfListFieldBaseService;
    /**
     * Rebuilds merge-column info against the PC columns in getListFields.
     */
    @Autowired
    private ListTpaSettingUtil listTpaSettingUtil;
    /**
     * 判断是否过滤自定义字段
     * @param list 列表信息
     * @param type 列表字段类型
     * @return 能否放开自定义字段
     */
    private boolean notFilterCustomField(List list, String type){
        // 第三方立面列表沿用原处理
        boolean thirdPartyList = Util.getIntValue(list.getThirdPartyFlag(), 0) == 1;
        // A list whose flag resolves to 1 always takes the old path, whatever the requested type.
        if(thirdPartyList){
            return true;
        }
        // 筛选、排序和展示字段以外的类型沿用原处理
        boolean typeFlag = !(Util.equals(GetFieldType.filter.name(), type)
                || Util.equals(GetFieldType.order.name(), type) || Util.equals(GetFieldType.display.name(), type));
        // True for every type except filter, order and display, so only those three reach the
        // custom-field filtering in getObjFieldsByType.
        return typeFlag;
    }
    /**
     * Returns field maps for a list's object. Filter, order and display requests on a list that is
     * not third-party are narrowed to custom fields; everything else is passed to oldFuntction.
     */
    @Override
    public java.util.List<Map<String, Object>> getObjFieldsByType(boolean detailTable, Long objId, String type, SimpleEmployee user,
                                                        boolean isVirtualForm, Long listId, String source, String module, String isBatchSet,
                                                        Long subFormId){
        List list = ebCommonListDao.selectByPrimaryKey(listId);
        // An unknown listId returns an empty list before either path runs, so oldFuntction is
        // never reached for it.
        if(list==null){
            return Collections.emptyList();
        }
        boolean notFilterCustomField = notFilterCustomField(list, type);
        if(notFilterCustomField){
            return oldFuntction(detailTable, objId, type, subFormId, listId, source, module, isVirtualForm, isBatchSet, user);
        }
        // This is reached only for a list that is not third-party with a filter, order or display
        // type. Virtual or vform objects then return nothing rather than falling back to
        // oldFuntction.
        boolean isVform = vformUtil.checkVformByObjId(objId, user.getTenantKey());
        if(isVform || isVirtualForm){
            // 虚拟表单不处理自定义字段
            return Collections.emptyList();
        }
        java.util.List<Map<String, Object>> resultList = new ArrayList<>();
        java.util.List<ListField> allListFields = new ArrayList<>();
        // 展示字段不拼接fs_前缀
        String handleType = "fs_"+type;
        if (Util.equals(GetFieldType.filter.name(), type)) {
            // 筛选字段
            resultList = getFilterFields(objId, listId, detailTable, subFormId, user);
        } else if (Util.equals(GetFieldType.order.name(), type)) {
            // 排序字段
            resultList = getOrderFields(objId, listId, detailTable, subFormId, user);
        } else if (Util.equals(GetFieldType.display.name(), type)) {
            // 展示字段
            allListFields = ebdfListFieldBaseService.getAllListFields(listId, 0, user.getTenantKey());
            // allListFields is filled only on this branch, so for filter and order the
            // system-field check after handling never runs and the list stays empty.
            resultList = getDisplayFields(objId, listId, detailTable, subFormId, allListFields, user);
            // Display passes the bare type to handleMainFields, while filter and order pass the
            // prefixed form, e.g. "fs_order".
            handleType = type;
        }

        // formId stays 0 for main tables, because only handleDetailFields takes it.
        Long formId = 0L;
        if (detailTable) {
            formId = objDao.getFormIdById(objId, user.getTenantKey());
        }

        // The already narrowed list goes through the shared detail or main handler. A fresh
        // Virtualform is enough here because virtual forms returned earlier.
        resultList = detailTable ? ebCommonListService.handleDetailFields(objId, type, user, source, formId, resultList)
                : ebCommonListService.handleMainFields(resultList, handleType, objId, isVirtualForm, new Virtualform(), module,
                listId, isBatchSet, user);
        // The main or detail handler can return system fields again, so display results are
        // filtered a second time after handling.
        if (Util.equals(GetFieldType.display.name(), type)) {
            java.util.List<Long> containSystemFields = allListFields.stream().map(ListField::getFieldId).collect(Collectors.toList());
            // 系统字段只保留属于当前列表的
            resultList = resultList.stream().filter(field -> {
                // Non-system entries always pass. A system entry with fieldId 5, for example,
                // survives only if one of the list's own ListFields has fieldId 5.
                return !Util.getBooleanValue(Util.null2String(field.get("system")))
                        || containSystemFields.contains(Util.getLongValue(field.get("fieldId")));
            }).collect(Collectors.toList());
        }
        return resultList;
    }

    /**
     * 保留之前的处理方法
     */
    public java.util.List<Map<String, Object>> oldFuntction(boolean detailTable, Long objId, String type, Long subFormId, Long listId, String source,
                                                            String module, boolean isVirtualForm, String isBatchSet, SimpleEmployee user){
        // Chooses one of four services from the vform check and detailTable. Only the non-vform
        // detail call converts isBatchSet to an int.
        boolean vform = vformUtil.checkVformByObjId(objId, user.getTenantKey());
        if(vform) {
            return detailTable ? ebCommonVformListService.getDetailFieldsByObjId(objId, type, user, subFormId, listId, source) :
                    ebCommonVformListService.getMainFieldsByObjId(objId, type, user, listId, module);
        }else {
            return detailTable ? ebCommonListService.getDetailFieldsByObjId(objId, type, user, isVirtualForm, subFormId, listId, Util.getIntValue(isBatchSet), source)
                    : ebCommonListService.getMainFieldsByObjId(objId,type,user,isVirtualForm,listId,module, isBatchSet);
        }
    }
    /**
     * Filtering custom fields first means setComponentKey and handleFieldConditonType only process
     * the fields that were kept.
     */
    public java.util.List<Map<String, Object>> getFilterFields(Long objId, Long listId, boolean detailTable,
                                                               Long subFormId, SimpleEmployee user) {
        java.util.List<Map<String, Object>> resultList = detailTable
                ? ebCommonlistPublicDao.getDetailFieldsByFormIdForFilterWithoutUnInputable(objId, user, subFormId)
                : ebCommonlistPublicDao.getMainFieldsByObjIdForFilterWithoutUnInputable(objId, user);
        // 处理自定义字段
        resultList = filterCustomField(resultList, user);
        EbCommonListServiceImpl.setComponentKey(resultList);
        resultList = ebCommonlistUtil.handleFieldConditonType(objId, user, resultList);
        return resultList;
    }
    public java.util.List<Map<String, Object>> getOrderFields(Long objId, Long listId, boolean detailTable,
                                                              Long subFormId, SimpleEmployee user) {
        // A null DAO result becomes an empty list so the streams below never see null.
        java.util.List<Map<String, Object>> resultList = Optional
                .ofNullable(detailTable ? ebCommonlistPublicDao.getDetailFieldsByObjIdForOrder(objId, user, subFormId)
                        : ebCommonlistPublicDao.getMainFieldsByObjIdForOrder(objId, user))
                .orElse(new ArrayList<>());
        // The one-argument overload allows no system fields, so only custom fields can be sorted
        // on.
        resultList = filterCustomField(resultList, user);
        // 多值字段只保留单选的排序字段
        resultList = resultList.stream().filter(e -> {
            String componentKey = Util.null2String(e.get("componentKey"));
            boolean flag = false;
            String single = Util.null2String(e.get("single"));
            // A field whose component key counts as a multi-field order field is kept only when
            // "single" is exactly "1"; "0", "" or a missing value drops it. Every other component
            // key is kept.
            if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                if ("1".equals(single)) {
                    flag = true;
                }
            } else {
                flag = true;
            }
            return flag;
        }).collect(Collectors.toList());
        return resultList;
    }
    public java.util.List<Map<String, Object>> getDisplayFields(Long objId, Long listId, boolean detailTable,
                                                                Long subFormId, java.util.List<ListField> allListFields, SimpleEmployee user) {
        PublicFieldDto publicFieldDto = new PublicFieldDto(1);
        // The detail query does not take listId or publicFieldDto; the main query takes both.
        java.util.List<Map<String, Object>> resultList = detailTable
                ? ebCommonlistPublicDao.getDetailFieldsByObjId(objId, subFormId, user)
                : ebCommonlistPublicDao.getMainFieldsByObjId(listId, objId, user, publicFieldDto);
        // These ids form the allow-list that lets the list's own system fields pass
        // filterCustomField.
        java.util.List<Long> containSystemFields = allListFields.stream().map(ListField::getFieldId).collect(Collectors.toList());
        resultList = filterCustomField(resultList, containSystemFields, user);
        return resultList;
    }
    /**
     * 处理自定义字段的 thirdPartyFlag
     */
    private java.util.List<Map<String, Object>> filterCustomField(java.util.List<Map<String, Object>> resultList, SimpleEmployee user) {
        // Passing an empty allow-list means only custom fields survive, and each one gets
        // thirdPartyFlag 1.
        return filterCustomField(resultList, Collections.emptyList(), user);
    }
    /**
     * Keeps a field map if its id is a custom field id or is on the allow-list, and tags the kept
     * maps. It makes one DAO call for the whole batch of ids.
     */
    private java.util.List<Map<String, Object>> filterCustomField(java.util.List<Map<String, Object>> resultList, java.util.List<Long> containSysFields,
                                                                  SimpleEmployee user) {
        java.util.List<Long> fieldIds = resultList.stream().map(result -> Util.getLongValue(result.get("fieldId"))).collect(Collectors.toList());
        // The ids this call returns are treated as the custom fields both for keeping and for the
        // flag value.
        java.util.List<Long> customFieldIds = fieldPublicDao.getFrontFieldIds(fieldIds, user);
        // 只保留自定义字段及指定的系统字段
        resultList = resultList.stream().filter(field -> customFieldIds.contains(Util.getLongValue(field.get("fieldId")))
                || containSysFields.contains(Util.getLongValue(field.get("fieldId")))).collect(Collectors.toList());
        // 设置是否第三方字段
        resultList.forEach(field -> {
            // A custom id gets 1 and an allowed system id gets 0; an id on both lists gets 1. put
            // changes the same map objects the caller passed in.
            int thirdPartyFlag = customFieldIds.contains(Util.getLongValue(field.get("fieldId"))) ? 1 : 0;
            field.put("thirdPartyFlag", thirdPartyFlag);
        });
        return resultList;
    }

    @Override
    public GetListFieldVO getListFields(Long listId, boolean isVirtualForm, SimpleEmployee user, String clientType, int thirdPartyFlag) {
        GetListFieldVO getListFieldVO;
        // The vform check on the list picks which service builds the VO. The third-party
        // defaulting below runs for both.
        if(vformUtil.checkVformByListId(listId, user.getTenantKey())){
            getListFieldVO = ebCommonVformListService.getListFieldVO(listId, user, clientType, thirdPartyFlag);
        }else {
            getListFieldVO = ebCommonListService.getListFieldVO(listId, isVirtualForm, user, clientType, thirdPartyFlag);
        }
        java.util.List<ListField> pcListField = getListFieldVO.getPc();
        // 再设置一次，兼容原来已有的列表，If a field is not marked as a third field by default, it will be marked as a default field
        pcListField.forEach(field -> setListFieldThirdParty(field));
        getListFieldVO.getMobile().forEach(field -> setListFieldThirdParty(field));

        try {
            // 处理合并列信息
            JSONArray mergeColumnInfoList = getListFieldVO.getMergeColumnInfoList();
            // Merge info is converted from JSON into plain maps so ListTpaSettingUtil can rebuild
            // it against the PC columns.
            java.util.List<Map> mapList = JSONUtil.parseToList(JSONUtil.stringify(mergeColumnInfoList), Map.class);
            java.util.List<Map<String, Object>> tpaMergeForListField = listTpaSettingUtil.getTpaMergeForListField(listTpaSettingUtil.getMergeMap(mapList), pcListField);
            getListFieldVO.setMergeColumnInfoList(JSONArray.parseArray(JSONUtil.stringify(tpaMergeForListField)));
        } catch (Exception e) {
            // On any failure the VO keeps its original merge info, because the setter runs only
            // after every step succeeds.
            log.error("格式化合并列信息异常:", e);
        }
        return getListFieldVO;
    }
    /**
     * Changes the field in place and only replaces nulls, so an existing flag of 1 is kept.
     * Sub-fields are handled only when isSubForm resolves to 1 and the sub-field list is not
     * empty.
     */
    public static void setListFieldThirdParty(ListField field){
        if (field.getThirdPartyFlag() == null) {
            field.setThirdPartyFlag(0);
        }

        if(Util.getIntValue(field.getIsSubForm()) == 1 && !CollectionUtils.isEmpty(field.getSubFieldList())){
            // Set whether the sub-form field is a third party field
            field.getSubFieldList().forEach(subField -> {
                if (subField.getThirdPartyFlag() == null) {
                    subField.setThirdPartyFlag(0);
                }
            });
        }
    }
    @Override
    public java.util.List<ViewOrder> getViewOrder(String viewType, Long viewId, boolean isVirtualForm, SimpleEmployee user, int thirdPartyFlag){
        // Only null flags are set to 0; orders already flagged by the lookup keep their value.
        java.util.List<ViewOrder> viewOrders = ebCommonViewListUtil.getViewOrder(viewType, viewId, isVirtualForm, thirdPartyFlag,user);
        viewOrders.forEach(field -> {
            if (field.getThirdPartyFlag() == null) {
                field.setThirdPartyFlag(0);
            }
        });
        return viewOrders;
    }
    @Override
    public SearchFilterEntityMul getSearchFilters(Long listId, String viewType, SimpleEmployee user, boolean isVirtualForm){
        SearchFilterEntityMul searchFilters = ebCommonListFilterService.getSearchFilters(listId, viewType, user, isVirtualForm, true, 1);
        // A null list is replaced by a local empty list that is not stored back on searchFilters,
        // so only lists that exist are changed.
        java.util.List<ListFilterEntityMul> commonFilters = Optional.ofNullable(searchFilters.getCommonFilters()).orElse(new ArrayList<>());
        commonFilters.forEach(field -> {
            if (field.getThirdPartyFlag() == null) {
                field.setThirdPartyFlag(0);
            }
        });
        java.util.List<ListFilterEntity> quickFilters = Optional.ofNullable(searchFilters.getQuickFilters()).orElse(new ArrayList<>());
        quickFilters.forEach(field -> {
            if (field.getThirdPartyFlag() == null) {
                field.setThirdPartyFlag(0);
            }
        });
        java.util.List<ListGroupEntityMul> groupFilters = Optional.ofNullable(searchFilters.getGroupFilters()).orElse(new ArrayList<>());
        groupFilters.forEach(field -> {
            if (field.getThirdPartyFlag() == null) {
                field.setThirdPartyFlag(0);
            }
        });

        // Ids from all three filter kinds share one config lookup, so one belongId space covers
        // common, quick and group filters.
        java.util.List<Long> belongIds = new ArrayList<>();
        belongIds.addAll(commonFilters.stream().map(ListFilterEntityMul::getId).collect(Collectors.toList()));
        belongIds.addAll(quickFilters.stream().map(ListFilterEntity::getId).collect(Collectors.toList()));
        belongIds.addAll(groupFilters.stream().map(ListGroupEntityMul::getId).collect(Collectors.toList()));
        if(CollectionUtils.isEmpty(belongIds)){
            // With no filters, opened is left as the base service set it and no config query is
            // made.
            return searchFilters;
        }
        java.util.List<ThirdPartyAppConfig> listSearchConfigList = thirdPartyAppConfigDao.getListSearchConfig(belongIds, user.getTenantKey());
        // The merge function keeps the first row when two rows share a belongId, instead of toMap
        // throwing IllegalStateException.
        Map<Long, ThirdPartyAppConfig> thirdPartyAppConfigMap = listSearchConfigList.stream().collect(Collectors.toMap(ThirdPartyAppConfig::getBelongId, tac -> tac, (k1, k2) -> k1));
        for (ListFilterEntityMul commonFilter : commonFilters) {
            // Each filter's opened value is replaced by the config-derived one. For example, a
            // filter with no config row shows as 1, and a row with opened 0 hides it.
            commonFilter.setOpened(getOpened(commonFilter.getId(), commonFilter.getThirdPartyFlag(), thirdPartyAppConfigMap));
        }
        for (ListFilterEntity quickFilter : quickFilters) {
            quickFilter.setOpened(getOpened(quickFilter.getId(), quickFilter.getThirdPartyFlag(), thirdPartyAppConfigMap));
        }
        for (ListGroupEntityMul groupFilter : groupFilters) {
            groupFilter.setOpened(getOpened(groupFilter.getId(), groupFilter.getThirdPartyFlag(), thirdPartyAppConfigMap));
        }
        return searchFilters;
    }
    /**
     * The result comes only from the map: a missing row gives 1, and an existing row gives its
     * opened value with a default of 0. thirdPartyFlag does not change the result.
     */
    public static Integer getOpened(Long belongId, Integer thirdPartyFlag, Map<Long, ThirdPartyAppConfig> thirdPartyAppConfigMap){
        ThirdPartyAppConfig thirdPartyAppConfig = thirdPartyAppConfigMap.get(belongId);
        return thirdPartyAppConfig == null ? 1 : Util.getIntValue(thirdPartyAppConfig.getOpened(), 0);
    }

    /**
     * Rolls back on any Exception, so the base filter save and the config inserts, updates or
     * deletes commit together.
     */
    @Transactional(rollbackFor = Exception.class)
    @Override
    public EbCommonListFilterRequestMul saveSearchFilter(EbCommonListFilterRequestMul listFilterRequestMul, SimpleEmployee user) {
        // belongIds are taken from the returned request, not from the argument, so the config rows
        // follow whatever the base save returned.
        EbCommonListFilterRequestMul ebCommonListFilterRequestMul = ebCommonListFilterService.saveSearchFilter(listFilterRequestMul, user);
        Long listId = listFilterRequestMul.getListId();
        List listInfo = ebCommonListDao.selectByPrimaryKey(listId);
        // When the list row is missing, the base save is kept but no config rows are touched.
        if(listInfo == null){
            return ebCommonListFilterRequestMul;
        }
        // A single-argument getIntValue is used here, unlike the read path's explicit default of
        // 0.
        boolean isThirdList = Util.getIntValue(listInfo.getThirdPartyFlag()) == 1;
        java.util.List<ListFilterEntityMul> commonFilters = Optional.ofNullable(ebCommonListFilterRequestMul.getCommonFilters()).orElse(new ArrayList<>());
        java.util.List<ListFilterEntity> quickFilters = Optional.ofNullable(ebCommonListFilterRequestMul.getQuickFilters()).orElse(new ArrayList<>());
        java.util.List<ListGroupEntityMul> groupFilters = Optional.ofNullable(ebCommonListFilterRequestMul.getGroupFilters()).orElse(new ArrayList<>());
        java.util.List<Long> belongIds = new ArrayList<>();
        belongIds.addAll(commonFilters.stream().map(ListFilterEntityMul::getId).collect(Collectors.toList()));
        belongIds.addAll(quickFilters.stream().map(ListFilterEntity::getId).collect(Collectors.toList()));
        belongIds.addAll(groupFilters.stream().map(ListGroupEntityMul::getId).collect(Collectors.toList()));
        if(CollectionUtils.isEmpty(belongIds)){
            return ebCommonListFilterRequestMul;
        }
        // For a third-party list, every config row for these ids is removed from
        // ebdf_list_search_config. Later reads then find no row and show the filters as opened 1.
        if(isThirdList){
            // 如果是第三方列表，则直接删除第三方配置
            thirdPartyAppConfigDao.deleteByBelongIds(belongIds, user.getTenantKey(), "ebdf_list_search_config");
            return ebCommonListFilterRequestMul;
        }
        java.util.List<ThirdPartyAppConfig> listSearchConfigList = thirdPartyAppConfigDao.getListSearchConfig(belongIds, user.getTenantKey());
        // Existing rows are indexed by belongId, so each filter decides between insert and update
        // below.
        Map<Long, ThirdPartyAppConfig> thirdPartyAppConfigMap = listSearchConfigList.stream().collect(Collectors.toMap(ThirdPartyAppConfig::getBelongId, tac -> tac, (k1, k2) -> k1));
        java.util.List<ThirdPartyAppConfig> addList = new ArrayList<>();
        for (ListFilterEntityMul commonFilter : commonFilters) {
            // Common and quick filters are stored under the ListFilter type and group filters
            // under ListGroup.
            saveOrUpdeteThirdPartyConfig(thirdPartyAppConfigMap, commonFilter.getId(), ThirdPartyAppConfigType.ListFilter, commonFilter.getOpened(), addList, user);
        }
        for (ListFilterEntity quickFilter : quickFilters) {
            saveOrUpdeteThirdPartyConfig(thirdPartyAppConfigMap, quickFilter.getId(), ThirdPartyAppConfigType.ListFilter, quickFilter.getOpened(), addList, user);
        }
        for (ListGroupEntityMul groupFilter : groupFilters) {
            saveOrUpdeteThirdPartyConfig(thirdPartyAppConfigMap, groupFilter.getId(), ThirdPartyAppConfigType.ListGroup, groupFilter.getOpened(), addList, user);
        }
        if(!CollectionUtils.isEmpty(addList)){
            // New rows are inserted in one batch here, while updates have already been written one
            // by one inside the helper.
            thirdPartyAppConfigDao.batchInsertListSearchConfig(addList);
        }
        return ebCommonListFilterRequestMul;
    }
    /**
     * A filter with no row gets a new row: a generated id, tenant, creator, deleteType 0, create
     * time, belongId, opened and type, which is queued in addList. An existing row is changed in
     * place and written straight to the table that type.getTableName() names.
     */
    private void saveOrUpdeteThirdPartyConfig(Map<Long, ThirdPartyAppConfig> thirdPartyAppConfigMap, Long belongId, ThirdPartyAppConfigType type, Integer opened,
                                              java.util.List<ThirdPartyAppConfig> addList, SimpleEmployee user){
        ThirdPartyAppConfig thirdPartyAppConfig = thirdPartyAppConfigMap.get(belongId);
        if(thirdPartyAppConfig == null){
            thirdPartyAppConfig = new ThirdPartyAppConfig();
            thirdPartyAppConfig.setId(IdGenerator.generate());
            thirdPartyAppConfig.setTenantKey(user.getTenantKey());
            thirdPartyAppConfig.setCreator(user.getEmployeeId());
            thirdPartyAppConfig.setDeleteType(0);
            thirdPartyAppConfig.setCreateTime(DateUtils.getCurrentTimestamp());
            thirdPartyAppConfig.setBelongId(belongId);
            thirdPartyAppConfig.setOpened(opened);
            thirdPartyAppConfig.setBelongType(type);
            addList.add(thirdPartyAppConfig);
        }else {
            // 更新进阶搜索的设置
            thirdPartyAppConfig.setUpdateTime(DateUtils.getCurrentTimestamp());
            thirdPartyAppConfig.setOpened(opened);
            thirdPartyAppConfigDao.update(thirdPartyAppConfig, type.getTableName(), user.getTenantKey());
        }
    }

    @Override
    public java.util.List<ListFilter> filterOpenedFilter(java.util.List<ListFilter> listFilters, String tenantKey){
        // A null or empty input is returned unchanged, with no DAO call.
        if(CollectionUtils.isEmpty(listFilters)){
            return listFilters;
        }
        // 第三方列表过滤掉配置为不展示的设置(同进阶搜索的方案一样， 查配置表)
        java.util.List<ThirdPartyAppConfig> advanceSearchConfigList = thirdPartyAppConfigDao.getListSearchConfig(listFilters.stream().map(ListFilter::getId).collect(Collectors.toList()), tenantKey);
        Map<Long, ThirdPartyAppConfig> thirdPartyAppConfigMap = advanceSearchConfigList.stream().collect(Collectors.toMap(ThirdPartyAppConfig::getBelongId, tac -> tac, (k1, k2) -> k1));
        listFilters = listFilters.stream().filter(f -> {
            // A filter with no config row resolves to 1 and is kept. A row with opened 0, or with
            // a value that does not resolve to 1, removes the filter.
            Integer opened = getOpened(f.getId(), 0, thirdPartyAppConfigMap);
            return Util.getIntValue(opened, 1) == 1;
        }).collect(Collectors.toList());
        return listFilters;
    }

}
