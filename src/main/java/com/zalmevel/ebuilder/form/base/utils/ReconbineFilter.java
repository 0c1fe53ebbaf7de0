/*
 * Builds the filter-field lists that list and view screens offer, by merging field metadata from
 * several DAOs and services into ListFilter, ListFilterEntity or plain map rows. The recombine
 * methods fetch main field maps and, when not on mobile, detail field maps from the injected
 * services. They drop shielded and already-used fields, convert the remaining field beans, and
 * append ComboSelect rows; getOtherFieldsForFilter does the same work on raw maps.
 * getMainFieldsByObjId and getDetailFieldsByObjId produce those field maps directly, choosing a
 * DAO query by the type argument, normalising canNotLink and multiSelect, and appending fixed
 * pseudo-field rows. getDetailFormConfig supplies the sub-form names and indexes that the
 * detail-field paths append as a "[name]" suffix.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterListService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterVformService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ListFilterEntity;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

@Component
public class ReconbineFilter {
    /**
     * Expands ComboSelect fields: it loads the fields of every related object and packs combo
     * information into main and detail field maps.
     */
    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    /**
     * Called for every row when type is "filter", after isChangeMultiSelect is set, in both
     * getMainFieldsByObjId and getDetailFieldsByObjId.
     */
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    @Autowired
    private FilterDefaultSetService filterDefaultSetService;

    /**
     * Decides whether the two tag pseudo-fields are offered; its exceptions are caught and treated
     * as not registered.
     */
    @Autowired
    private BaseEnvInfoService  baseEnvInfoService;

    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private RightSqlDao rightSqlDao;

    @Autowired
    private VformUtil vformUtil;

    /**
     * Qualified implementation that supplies detail-field maps for the recombine and other-field
     * paths.
     */
    @Qualifier("ebuilderform_EbCommonListServiceImpl")
    @Autowired
    private ReconbineFilterService reconbineFilterService;

    /**
     * Supplies main-field maps when the object is handled as a vform.
     */
    @Qualifier("ebuilderform_EbCommonVformListServiceImpl")
    @Autowired
    private ReconbineFilterVformService reconbineFilterVformService;

    /**
     * Supplies main-field maps for ordinary and virtual-table objects.
     */
    @Autowired
    private ReconbineFilterListService reconbineFilterListService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    /**
     * The detail-field list it returns for the list gates whether detail fields join the candidate
     * set at all.
     */
    @Autowired
    private EbCommonListPublicDao ebCommonListPublicDao;

    /**
     * Answers whether the form is linked to approval; when it is not, flow-related fields are
     * dropped.
     */
    @Autowired
    private EbCommonListUtil ebCommonListUtil;

    private static final Logger log = LoggerFactory.getLogger(ReconbineFilter.class);

    /**
     * Keys are lowercase; getMainFieldsByObjId lowercases each row's componentKey before looking
     * it up, so "Text" and "TEXT" both match "text".
     */
    public static final List<String> filterCanQuickComponentKeys = Arrays.asList("text", "numbercomponent", "money", "email", "idcard", "textarea", "phone", "mobile", "serialnumber");

    /**
     * Name of the executor that buildCompletableFuture fetches from EbuilderFormThreadPoolConfig.
     */
    private static final String POOLNAME = "reconbineFilterThreadPool";

    /**
     * Non-vform shortcut: same as the six-argument overload with isVform false.
     */
    public List<ListFilter> recombineFilterList(Long objId, List<ListFilter> advanceSearchList, Long listId, SimpleEmployee user, String isMobile){
        return this.recombineFilterList(objId, advanceSearchList, listId, user, isMobile, false);
    }

    /**
     * Round-trips through ListFilter with BaseEntityUtil.copyBean so the entity variant reuses the
     * ListFilter logic; the list returned is a new copy, not the input.
     */
    public List<ListFilterEntity> recombineFilterEntityList(Long objId, List<ListFilterEntity> advanceSearchList, Long listId, SimpleEmployee user, String isMobile, boolean isVform) {
        List<ListFilter> listFilters = BaseEntityUtil.copyBean(advanceSearchList, ListFilter.class);
        listFilters = this.recombineFilterList(objId, listFilters, listId, user, isMobile, isVform);
        return BaseEntityUtil.copyBean(listFilters, ListFilterEntity.class);
    }

    /**
     * Loads the object by id within the user's tenant and the list by id, then calls the core
     * overload with hasFieldInfo true.
     */
    public List<ListFilter> recombineFilterList(Long objId, List<ListFilter> advanceSearchList, Long listId, SimpleEmployee user, String isMobile, boolean isVform){
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
        return this.recombineFilterList(obj, advanceSearchList, listInfo, user, isMobile, isVform, true);
    }
    /**
     * Entity variant of the core overload; hasFieldInfo is passed only to the vform main-field
     * service.
     */
    public List<ListFilterEntity> recombineFilterEntityList(Obj obj, List<ListFilterEntity> advanceSearchList, com.zalmevel.ebuilder.form.common.entity.list.List list, SimpleEmployee user, String isMobile,
                                                            boolean isVform, boolean hasFieldInfo){
        List<ListFilter> listFilters = BaseEntityUtil.copyBean(advanceSearchList, ListFilter.class);
        listFilters = this.recombineFilterList(obj, listFilters, list, user, isMobile, isVform, hasFieldInfo);
        return BaseEntityUtil.copyBean(listFilters, ListFilterEntity.class);
    }

    /**
     * Returns one ListFilter per known field that survives shielding, the flow check and the
     * advance-search exclusion, followed by one ListFilter per ComboSelect row among the candidate
     * maps. Advance-search entries are matched by field name, so a field already in common search
     * is not offered again as a field filter. obj, list and user are dereferenced without checks,
     * so they must be non-null.
     */
    public List<ListFilter> recombineFilterList(Obj obj, List<ListFilter> advanceSearchList, com.zalmevel.ebuilder.form.common.entity.list.List list, SimpleEmployee user, String isMobile, boolean isVform, boolean hasFieldInfo) {
        List<ListFilter> resultList = new ArrayList<>();
        boolean isVirtualForm = false;
        // Stays empty for vforms, so the getOrDefault lookups below fall back to an empty map
        // there.
        Map<String, Map<String, Object>> detailFormConfig = Collections.emptyMap();
        if (!isVform) {
            // A virtual table type alone is not enough: the object must also be returned by the
            // virtual-form DAO for its tenant.
            if ("virtual".equalsIgnoreCase(obj.getTableType())) {
                Set<Long> objIdSet = new HashSet<>();
                objIdSet.add(obj.getId());
                isVirtualForm = virtualFormDao.getVirtualObjByObjs(objIdSet, user.getTenantKey()).size() > 0;
            }

            // Sub-form names keyed by subFormId, used to append "[name]" to detail-field show
            // names.
            Long formId = Util.getLongValue(obj.getFormId());
            detailFormConfig = this.getDetailFormConfig(formId, user.getTenantKey());
        }

        Long objId = obj.getId();
        Long listId = list.getId();
        // pc端
        List<ListField> pcDetailFieldList = ebCommonListPublicDao.getListDetailFields(listId, user.getTenantKey(), obj.getTableType(), 1);

        // mainFields and detailFields hold service maps; tmpAllFields is their merged, shielded
        // union and acts as the whitelist of field ids the result may contain.
        List<Map<String, Object>> mainFields = new ArrayList<>();
        List<Map<String, Object>> detailFields = new ArrayList<>();
        List<Map<String, Object>> tmpAllFields = new ArrayList<>();

        List<IField> allFields = new ArrayList<>();

        final boolean finalIsVirtualForm = isVirtualForm;
        List<IField> finalAllFields = new ArrayList<>();

        if (isVform) {
            // Objects without vform source settings get default logic-source values written onto
            // the passed obj before the vform lookups, so the caller's instance is changed.
            if(!VformUtil.checkVformByObj(obj)){
                obj.setVformSourceType(SourceType.LOGIC.name());
                obj.setVformGroupId("weaver-ebuilder-form-service");
                obj.setVformSourceId(obj.getId().toString());
            }
            // No detail fields are fetched in the vform path, so detailFields stays empty and only
            // main fields are candidates.
            mainFields.addAll(reconbineFilterVformService.getMainFieldsByObjId(objId, "filter", user, listId, "tableView", hasFieldInfo));
            List<IField> res = new ArrayList(vformUtil.getVformMainFields(obj));
            finalAllFields.addAll(res);
        } else {
            // finalIsVirtualForm selects the virtual-table handling in the list and detail
            // services.
            mainFields.addAll(reconbineFilterListService.getMainFieldsByObjId(objId, "filter", user, finalIsVirtualForm, listId, "tableView", ""));
            detailFields.addAll(reconbineFilterService.getDetailFieldsByObjId(objId, "filter", user, finalIsVirtualForm, null, null));
            List<IField> res = new ArrayList(fieldPublicDao.getAllFieldsByObjId(objId, user));
            finalAllFields.addAll(res);
        }
        allFields.addAll(finalAllFields);

        // Main fields always count; detail fields join only when isMobile is not "1" and when both
        // the detail service and the list's detail-field query returned something.
        tmpAllFields.addAll(new ArrayList<>(mainFields));
        if (!"1".equals(isMobile)) {
            if (Util.isNotEmpty(detailFields) && Util.isNotEmpty(pcDetailFieldList)) {
                tmpAllFields.addAll(detailFields);
            }
        }

        // Removes flow, operate and image radio/checkbox entries before the candidate list is used
        // as a whitelist.
        tmpAllFields = handleFieldsForShielding(tmpAllFields);

        // Util.isNotEmpty(obj) is checked before the formId is read; without associated approval,
        // the three flow field names are removed from the bean list too.
        boolean relateFlow = Util.isNotEmpty(obj)  && ebCommonListUtil.getAssociatedApproval(user, Util.getLongValue(obj.getFormId()),false);

        if (!relateFlow){
            allFields = allFields.stream()
                    .filter(field ->
                            !Util.null2String(field.getName()).equals("flow_status") &&
                                    !Util.null2String(field.getName()).equals("current_step") &&
                                    !Util.null2String(field.getName()).equalsIgnoreCase("flow_system_number")
                    )
                    .collect(Collectors.toList());
        }

        // 过滤掉操作列
        allFields = allFields.stream().filter(field -> !Util.null2String(field.getName()).equals("operate")).collect(Collectors.toList());

        // Copies are taken so the lambdas below capture effectively final lists.
        final List<Map<String, Object>> finalTmpAllFields = new ArrayList<>(tmpAllFields);
        final List<ListFilter> finalAdvanceSearchList = new ArrayList<>(advanceSearchList);
        // 只保留解析后存在的字段
        allFields = allFields.stream().filter(field -> finalTmpAllFields.stream().anyMatch(tmpAllField ->
                Util.null2String(field.getId()).equals(Util.null2String(tmpAllField.get("fieldId"))))).collect(Collectors.toList());

        // 过滤常用查询的字段
        allFields = allFields.stream().filter(field -> finalAdvanceSearchList.stream().noneMatch(advance ->
                Util.null2String(field.getName()).equals(advance.getFieldName()))).collect(Collectors.toList());

        // Each surviving field is copied into a ListFilter and then explicitly given list, naming
        // and type data, so these properties do not keep the copied values.
        for (IField field : allFields) {
            ListFilter listFilter = BaseEntityUtil.copyBean(field, ListFilter.class);
            listFilter.setListId(listId);
            listFilter.setConfig(field.getConfig());
            listFilter.setFieldName(field.getName());
            if (isVform) {
                listFilter.setShowName(field.getShowName());
            } else {
                // Main-table fields keep their show name; detail fields get "[subFormName]"
                // appended once. Example: show name "Qty" in sub-form "Items" gives "Qty[Items]",
                // while a name already containing "[Items]" is left as it is.
                if (Util.isEmpty(field.getSubFormId())) {
                    listFilter.setShowName(field.getShowName());
                } else {
                    Map<String, Object> subFormConfig = detailFormConfig.getOrDefault(Util.null2String(field.getSubFormId()), new HashMap<>());
                    String subFormName = Util.null2String(subFormConfig.get(Util.null2String(field.getSubFormId())));
                    // The check reads the copied show name, so an empty copied name leaves the
                    // suffix out.
                    if(Util.isNotEmpty(listFilter.getShowName()) && !listFilter.getShowName().contains("[" + subFormName + "]")){
                        listFilter.setShowName(field.getShowName() + "[" + subFormName + "]");
                    }
                }
            }
            // System fields, recognised by their id, get the localised name for the user and
            // tenant instead of the stored one, but only outside vforms.
            boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(field.getId()));
            if (!isVform && isSystemField) {
                listFilter.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(field.getId()), user.getEmployeeId(), user.getTenantKey()));
            }
            listFilter.setNumber(field.getNumber());
            listFilter.setFieldType(field.getType());
            listFilter.setComponentKey(field.getComponentKey());
            listFilter.setObjId(field.getObjId());
            listFilter.setSubFormId(field.getSubFormId());
            // Filters built here are never marked required.
            listFilter.setRequired(0);
            final String componentKey = field.getComponentKey() != null ? field.getComponentKey() : "";
            // Looks up candidate maps with this field id; if several match, the last one decides
            // multiSelect, and if none match, the value copied from the field stays.
            List<Map<String, Object>> MultiSelectList =  tmpAllFields.stream().filter(tmpAllField -> Util.null2String(tmpAllField.get("fieldId")).equals(Util.null2String(field.getId()))).collect(Collectors.toList());
            MultiSelectList.forEach(m->{
                boolean  MultiSelect= Util.null2String(m.get("multiSelect")).equalsIgnoreCase("true");
                listFilter.setMultiSelect(MultiSelect);
            });
            // For fields whose object id is set, non-zero and not 100, and that are not system
            // fields, fieldId is parsed from the field's name, which must then be a long or a
            // NumberFormatException is thrown; otherwise the real id is kept.
            if (Util.isNotEmpty(field.getObjId()) && field.getObjId()!=0 && field.getObjId()!=100
                    && !ListComponentKeyUtil.isSysField(field.getId()) && !isVform) {
                listFilter.setFieldId(Long.parseLong(field.getName()));
            } else {
                listFilter.setFieldId((field.getId()));
            }
            resultList.add(listFilter);
        }

        // ComboSelect rows, matched case-insensitively, become extra ListFilters through a
        // fastjson round trip of the whole map; the advance-search exclusion is not applied to
        // them.
        final List<Map<String, Object>> comboFieldInfoList = tmpAllFields.stream().filter(tmpAllField ->
                        Util.isNotEmpty(Util.null2String(tmpAllField.get("componentKey"))) && Util.null2String(tmpAllField.get("componentKey")).equalsIgnoreCase("ComboSelect"))
                .collect(Collectors.toList());

            if (Util.isNotEmpty(comboFieldInfoList)) {
                comboFieldInfoList.forEach(comboFieldInfoMap -> {
                    ListFilter listFilter1 = JSON.parseObject(JSON.toJSONString(comboFieldInfoMap), ListFilter.class);
                    listFilter1.setShowName(Util.null2String(comboFieldInfoMap.get("fieldName")));
                    listFilter1.setTenantKey(Util.null2String(user.getTenantKey()));
                    resultList.add(listFilter1);
                });
            }

        return resultList;
    }


    /**
     * Builds ListFilterEntity items for the view designer, always taking the non-vform path and
     * using only main fields chosen by module. An unrecognised module leaves mainFields empty, so
     * the whitelist is empty and the result holds nothing.
     */
    public List<ListFilterEntity> recombineFilterListForView(Long objId, List<ListFilterEntity> advanceSearchList, Long listId, SimpleEmployee user, String module, String isMobile) {
        List<ListFilterEntity> resultList = new ArrayList<>();
        Set<Long> objIdSet = new HashSet<>();
        objIdSet.add(objId);
        // Any virtual-form record for the object marks it virtual; the table type is not consulted
        // here.
        List<Long> virList = virtualFormDao.getVirtualObjByObjs(objIdSet, user.getTenantKey());
        boolean isVirtualForm = false;
        if (virList.size() > 0) {
            isVirtualForm = true;
        }

        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        Map<String, Map<String, Object>> detailFormConfig = this.getDetailFormConfig(formId, user.getTenantKey());
        List<Map<String, Object>> mainFields = new ArrayList<>();
        // Only tableView passes listId to the service; the other views pass null.
        if ("tableView".equals(module)) {
            mainFields = reconbineFilterListService.getMainFieldsByObjId(objId, "filter", user, isVirtualForm, listId, "tableView", "");
        } else if ("calendarView".equals(module)) {
            mainFields = reconbineFilterListService.getMainFieldsByObjId(objId, "filter", user, isVirtualForm, null, "calendarView", "");
        } else if ("occupyView".equals(module)) {
            mainFields = reconbineFilterListService.getMainFieldsByObjId(objId, "filter", user, isVirtualForm, null, "occupyView", "");
        } else if ("kanbanView".equals(module)) {
            // 获取主表字段
            mainFields = reconbineFilterListService.getMainFieldsByObjId(objId, "filter", user, isVirtualForm, null, "kanbanView", "");
        }
        // 获取明细表字段
        reconbineFilterService.getDetailFieldsByObjId(objId, "filter", user, isVirtualForm, null, listId);

        // Bean list of every field of the object; it is narrowed by name, whitelist and advance
        // search below.
        List<Field> allFields = fieldPublicDao.getAllFieldsByObjId(objId, user);

        List<Map<String, Object>> tmpAllFields = new ArrayList<>();

        tmpAllFields.addAll(mainFields);
        tmpAllFields = handleFieldsForShielding(tmpAllFields);

        // Read-status, current-step and operate fields are never offered in view filters.
        allFields = allFields.stream().filter(field ->
                !Util.null2String(field.getName()).equals("data_read_status") &&
                        !Util.null2String(field.getName()).equals("current_step") &&
                        !Util.null2String(field.getName()).equals("operate")
        ).collect(Collectors.toList());

        final List<Map<String, Object>> finalTmpAllFields = new ArrayList<>(tmpAllFields);
        final List<ListFilterEntity> finalAdvanceSearchList = new ArrayList<>(advanceSearchList);
        allFields = allFields.stream().filter(field -> finalTmpAllFields.stream().anyMatch(tmpAllField ->
               Util.null2String(field.getId()).equals(Util.null2String(tmpAllField.get("fieldId")))
        )).collect(Collectors.toList());

        // Advance-search items are matched against the field's show name here, not its name.
        allFields = allFields.stream().filter(field -> finalAdvanceSearchList.stream().noneMatch(advance ->
                Util.null2String(field.getShowName()).equals(advance.getFieldName()))).collect(Collectors.toList());
        for (Field field : allFields) {
            ListFilterEntity listFilterEntity = BaseEntityUtil.copyBean(field, ListFilterEntity.class);
            listFilterEntity.setListId(listId);
            listFilterEntity.setFieldName(field.getName());
            if (Util.isEmpty(field.getSubFormId())) {
                listFilterEntity.setShowName(field.getShowName());
            } else {
                Map<String, Object> subFormConfig = detailFormConfig.getOrDefault(Util.null2String(field.getSubFormId()), new HashMap<>());
                String subFormName = Util.null2String(subFormConfig.get(Util.null2String(field.getSubFormId())));
                if(Util.isNotEmpty(listFilterEntity.getShowName()) && !listFilterEntity.getShowName().contains("[" + subFormName + "]")){
                    listFilterEntity.setShowName(field.getShowName() + "[" + subFormName + "]");
                }
            }

            boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(field.getId()));
            if(isSystemField) {
                listFilterEntity.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(field.getId()), user.getEmployeeId(), user.getTenantKey()));
            }
            listFilterEntity.setNumber(field.getNumber());
            listFilterEntity.setFieldType(field.getType());
            listFilterEntity.setComponentKey(field.getComponentKey());
            listFilterEntity.setObjId(field.getObjId());
            listFilterEntity.setSubFormId(field.getSubFormId());
            listFilterEntity.setRequired(0);
            List<Map<String, Object>> MultiSelectList =  tmpAllFields.stream().filter(tmpAllField -> Util.null2String(tmpAllField.get("fieldId")).equals(Util.null2String(field.getId()))).collect(Collectors.toList());
            MultiSelectList.forEach(m->{
                boolean  MultiSelect= Util.null2String(m.get("multiSelect")).equalsIgnoreCase("true");
                listFilterEntity.setMultiSelect(MultiSelect);
            });
            // Fields whose tenant key is not "all_teams" take fieldId from their name, which must
            // parse as a long; the others keep their id.
            if(!field.getTenantKey().equals("all_teams")){
                listFilterEntity.setFieldId(Long.parseLong(field.getName()));
            }else{
                listFilterEntity.setFieldId(field.getId());
            }
            resultList.add(listFilterEntity);
        }
        // Collected before the combo pass so combo rows whose field is already in advance search
        // can be skipped.
        final Set<Long> advanceSearchFieldIdSet = advanceSearchList.stream().map(ListFilterEntity::getFieldId).collect(Collectors.toSet());
        final List<Map<String, Object>> comboFieldInfoList = tmpAllFields.stream().filter(tmpAllField ->
                Util.isNotEmpty(Util.null2String(tmpAllField.get("componentKey"))) && Util.null2String(tmpAllField.get("componentKey")).equalsIgnoreCase("ComboSelect")).collect(Collectors.toList());
        if (Util.isNotEmpty(comboFieldInfoList)) {
            comboFieldInfoList.forEach(comboFieldInfoMap -> {
                ListFilterEntity listFilterEntity1 = JSON.parseObject(JSON.toJSONString(comboFieldInfoMap), ListFilterEntity.class);
                listFilterEntity1.setShowName(Util.null2String(comboFieldInfoMap.get("fieldName")));
                listFilterEntity1.setTenantKey(Util.null2String(user.getTenantKey()));
                // Combo rows are added only outside tableView, and only when their fieldId is not
                // among the advance-search field ids.
                if(!"tableView".equals(module) && !advanceSearchFieldIdSet.contains(listFilterEntity1.getFieldId())){
                    resultList.add(listFilterEntity1);
                }
            });
        }
        return resultList;
    }

    /**
     * Non-vform shortcut for the six-argument overload.
     */
    public List<Map<String, Object>> getOtherFieldsForFilter(Long objId, List<Map<String, Object>> otherFilterFields, SimpleEmployee user, Long listId, String isMobile) {
        return this.getOtherFieldsForFilter(objId, otherFilterFields, user, listId, isMobile, false);
    }

    /**
     * Loads the object by id within the user's tenant and the list by id, then delegates to the
     * map-based overload.
     */
    public List<Map<String, Object>> getOtherFieldsForFilter(Long objId, List<Map<String, Object>> otherFilterFields, SimpleEmployee user, Long listId, String isMobile, boolean isVform){
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = objDao.getListById(listId);
        return this.getOtherFieldsForFilter(obj, otherFilterFields, user, listInfo, isMobile,isVform);
    }

    /**
     * Returns the object's extra filter fields as maps, each marked custom, kept only if the
     * merged main and detail maps contain their id, with entries already in otherFilterFields
     * removed by name. For non-vforms, fields whose complexId matches a candidate id are appended
     * after that removal. The maps returned by the field sources are changed in place, not copied.
     */
    public List<Map<String, Object>> getOtherFieldsForFilter(Obj obj, List<Map<String, Object>> otherFilterFields, SimpleEmployee user, com.zalmevel.ebuilder.form.common.entity.list.List list, String isMobile, boolean isVform) {
        Map<String, Map<String, Object>> detailFormConfig = new HashMap<>();
        // Only the table type is checked here; the virtual-form DAO is not consulted.
        boolean isVirtualForm = "virtual".equalsIgnoreCase(obj.getTableType());
        if (!isVform) {
            Long formId = Util.getLongValue(obj.getFormId());
            detailFormConfig = this.getDetailFormConfig(formId, user.getTenantKey());
        }

        List<Map<String, Object>> mainFields = new ArrayList<>();
        List<Map<String, Object>> detailFields = new ArrayList<>();
        List<Map<String, Object>> tmpAllFields = new ArrayList<>();
        List<Map<String, Object>> allFields = new ArrayList<>();
        List<Map<String, Object>> finalAllFields = new ArrayList<>();

        Long objId = obj.getId();
        Long listId = list.getId();
        List<ListField> pcDetailFieldList = new ArrayList<>();
        // Uses the three-argument variant of the list detail-field query.
        pcDetailFieldList.addAll(ebCommonListPublicDao.getListDetailFields(listId, user.getTenantKey(),obj.getTableType()));

        if (isVform) {
            mainFields.addAll(reconbineFilterVformService.getMainFieldsByObjId(objId, "filter", user, listId, "tableView"));
            List<VformField> res = vformUtil.getVformMainFields(objId,user.getTenantKey());
            finalAllFields.addAll(BaseEntityUtil.batchConvertBeanToMap(res));
            // Vform field beans are converted to maps and given the fieldId, fieldName and
            // fieldType keys that the later filters read; fieldId becomes a string.
            finalAllFields.forEach(e -> {
                e.put("fieldId", StringUtils.toString(e.get("id")));
                e.put("fieldName", e.get("name"));
                e.put("fieldType",e.get("type"));

            });
        } else {
            mainFields.addAll(reconbineFilterListService.getMainFieldsByObjId(objId, "filter", user, isVirtualForm, listId, "tableView", ""));
            finalAllFields.addAll(fieldPublicDao.getOtherFieldsForFilter(objId, user));
            // Detail fields are fetched with listId here, while the core recombine path passes
            // null.
            detailFields.addAll(reconbineFilterService.getDetailFieldsByObjId(objId, "filter", user, isVirtualForm, null, listId));
        }
        allFields.addAll(finalAllFields);

        // Same merge rule as recombineFilterList: details join only when isMobile is not "1" and
        // the list has detail fields.
        tmpAllFields.addAll(new ArrayList<>(mainFields));
        if (!"1".equals(isMobile)) {
            if (Util.isNotEmpty(detailFields) && Util.isNotEmpty(pcDetailFieldList)) {
                tmpAllFields.addAll(detailFields);
            }
        }

        tmpAllFields = handleFieldsForShielding(tmpAllFields);

        // Every candidate is flagged custom; rows whose objId is "0" take their fieldId from
        // filterId, and whitelist matching then uses that value.
        for(Map<String, Object> fieldMap:allFields){
            fieldMap.put("custom",true);
            if(Util.null2String(fieldMap.get("objId")).equals("0")){
                fieldMap.put("fieldId", fieldMap.get("filterId"));
            }
        }

        // Vform maps carry the field name under "name" and others under "fieldName"; the exclusion
        // against otherFilterFields reads this key.
        String fieldNameKey = "fieldName";
        if(isVform){
            fieldNameKey = "name";
        }

        // 过滤常用查询字段
        final String finalFieldNameKey = fieldNameKey;
        final List<Map<String, Object>> finalTmpAllFields = new ArrayList<>(tmpAllFields);
        final List<Map<String, Object>> finalOtherFilterFields = new ArrayList<>(otherFilterFields);

        List<Map<String, Object>> comboFields;

        if(!isVform) {
            // equals compares a string with the raw map value, so only candidate entries whose
            // fieldId is stored as a string can match.
            comboFields = allFields.stream().filter(field -> finalTmpAllFields.stream().anyMatch(tmpAllField ->
                            Util.null2String(field.get("complexId")).equals(tmpAllField.get("fieldId"))))
                    .collect(Collectors.toList());
        } else {
            comboFields = new ArrayList<>();
        }

        // Keeps fields whose fieldId appears among the candidates, with the same string-only match
        // as above.
        allFields = allFields.stream().filter(field -> finalTmpAllFields.stream().anyMatch(tmpAllField ->
                        Util.null2String(field.get("fieldId")).equals(tmpAllField.get("fieldId"))))
                .collect(Collectors.toList());

        allFields = allFields.stream().filter(field -> finalOtherFilterFields.stream().noneMatch(other -> Util.null2String(
                                field.get(finalFieldNameKey)).equals(other.get("fieldName"))
                ))
                .collect(Collectors.toList());

        // Combo matches are appended after the name exclusion, so that exclusion does not apply to
        // them.
        if (Util.isNotEmpty(comboFields)) {
            allFields.addAll(comboFields);
        }

        for (Map<String, Object> fieldMap : allFields) {
            // Vform rows get quick-search and default flags, plus string copies of their id and
            // name under fieldId and fieldName.
            if(isVform){
                fieldMap.put("isQuick","1");
                fieldMap.put("fieldId", StringUtils.toString(fieldMap.get("id")));
                fieldMap.put("fieldName", StringUtils.toString(fieldMap.get("name")));
                fieldMap.put("optionEnable",0);
                fieldMap.put("defaultType",0);
            }
            // id and objId are turned into strings on every row.
            fieldMap.put("id", StringUtils.toString(fieldMap.get("id")));
            fieldMap.put("objId", StringUtils.toString(fieldMap.get("objId")));
            String subFormId = Util.null2String(fieldMap.get("subFormId"));
            boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(fieldMap.get("fieldId")));
            if (!isVform && isSystemField) {
                fieldMap.put("showName", SystemFieldEnum.getI18Name(StringUtils.toString(fieldMap.get("fieldId")), user.getEmployeeId(), user.getTenantKey()));
            }
            List<Map<String, Object>> MultiSelectList =  tmpAllFields.stream().filter(tmpAllField -> Util.null2String(tmpAllField.get("fieldId")).equals(Util.null2String(fieldMap.get("fieldId")))).collect(Collectors.toList());
            // Candidate maps with this fieldId set multiSelect; if none match, the row keeps
            // whatever multiSelect it had.
            MultiSelectList.forEach(m->{
                // 不允许关联的字段也按多选处理
                boolean  MultiSelect= Util.null2String(m.get("multiSelect")).equalsIgnoreCase("true")
                || Util.null2String(m.get("canNotLink")).equalsIgnoreCase("true");
                fieldMap.put("multiSelect",MultiSelect);
            });
            // Main-table rows are finished here; only detail rows reach the sub-form suffix below.
            if (Util.isEmpty(subFormId)) {
                continue;
            } else {
                Map<String, Object> subFormConfig = detailFormConfig.getOrDefault(Util.null2String(subFormId), new HashMap<>());
                String subFormName = Util.null2String(subFormConfig.get(Util.null2String(subFormId)));
                String showName = Util.null2String(fieldMap.get("showName"));
                // The suffix is added once; if the sub-form is not in the config its name is
                // empty, and "[]" is appended unless the show name already contains it.
                if(!showName.contains("[" + subFormName + "]")){
                    fieldMap.put("showName", showName + "[" + subFormName + "]");
                }
            }
        }
        return allFields;
    }

    /**
     * Builds main-field maps for an object, choosing the source by type: "search" and
     * "quickSearch", "filter", "order", or any other value for the plain main fields. Vform
     * objects read their fields from VformUtil and are filtered by component lists instead of DAO
     * queries. After normalising flags it appends pseudo-field rows whose presence depends on
     * type, module, vform and virtual status, and for "filter" it adds default-set data and
     * canQuick. The result may be the list a DAO query returned, extended in place.
     */
    public List<Map<String, Object>> getMainFieldsByObjId(Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long listId, String module) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Stays an empty instance unless the object is a virtual table and type reaches the
        // default branch; its objid getters supply the objId of pseudo-fields and the object ids
        // used for combo expansion.
        Virtualform virtualform = new Virtualform();

        boolean isVform = vformUtil.checkVformByObjId(objId,user.getTenantKey());

        List<VformField> fields = new ArrayList<>();
        // Component types excluded from search and quickSearch for vforms.
        final List<String> notFilterComponentKeys = Arrays.asList(
                "MatrixComponent",
                "TextArea",
                "FileComponent",
                "ImageComponent",
                "PositionComponent",
                "TreeSelect",
                "Mainline", "Task", "Document", "Workflow",
                "AgendaComponent",
                "FormComponent",
                "CustomerComponent",
                "ClueComponent",
                "OrderComponent",
                "ContactComponent",
                "ChanceComponent",
                "ProductionComponent",
                "ContractComponent",
                "ActivityComponent",
                "WorkreportComponent",
                "CompetitorComponent",
                "KpiFlowComponent",
                "QuoteComponent",
                "AttendComponent",
                "DataSource",
                "EinvoiceComponent",
                "Task",
                "ProgressBar"
        );
        // Component types excluded from filter for vforms.
        final List<String> unInputableComponentKeys = Arrays.asList(
                "MatrixComponent",
                "TextArea",
                "FileComponent",
                "ImageComponent",
                "EinvoiceComponent",
                "radioboximg",
                "DividingLine");
        // Component types excluded from order for vforms.
        final List<String> notOrderComponentKeys = Arrays.asList(
                "Text", "NumberComponent", "Money", "Email", "Phone", "Mobile", "IDCard",
                "DateComponent", "TimeComponent", "SerialNumber"
        );

        if (isVform) {
            fields = vformUtil.getVformMainFields(objId, user.getTenantKey());
        }

        // Non-vforms get a dedicated DAO query per type; vforms only have their component types
        // filtered, and fields stays empty when the object is not a vform.
        if ("search".equals(type) || "quickSearch".equals(type)) {
            final List<VformField> finalFields = new ArrayList<>(fields);
            if (isVform) {
                fields = finalFields.stream().filter(e -> !notFilterComponentKeys.contains(e.getCompType())).collect(Collectors.toList());
            }
            else {
                resultList = fieldDao.getMainFieldsByObjIdForFilter(objId, user.getTenantKey());
            }
        } else if ("filter".equals(type)) {
            final List<VformField> finalFields = new ArrayList<>(fields);
            if (isVform) {
                fields = finalFields.stream().filter(e -> !unInputableComponentKeys.contains(e.getCompType())).collect(Collectors.toList());
            }
            else {
                resultList = fieldDao.getMainFieldsByObjIdForFilterWithoutUnInputable(objId,user.getTenantKey());
            }
        } else if ("order".equals(type)) {
            final List<VformField> finalFields = new ArrayList<>(fields);
            if (isVform) {
                fields = finalFields.stream().filter(e -> !notOrderComponentKeys.contains(e.getCompType())).collect(Collectors.toList());

            }
            else {
                resultList = fieldDao.getMainFieldsByObjIdForOrder(objId, user.getTenantKey());
            }
        } else {
            // Virtual tables combine the main fields of both underlying objects, first then
            // second.
            if (!isVform) {
                if (isVirtualForm) {
                    virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
                    List<Map<String, Object>> resultList1 = fieldDao.getMainFieldsByObjId(virtualform.getObjid1(), user.getTenantKey());
                    List<Map<String, Object>> resultList2 = fieldDao.getMainFieldsByObjId(virtualform.getObjid2(), user.getTenantKey());
                    resultList.addAll(resultList1);
                    resultList.addAll(resultList2);
                }
                else {
                    // 查询主表字段
                    resultList = fieldDao.getMainFieldsByObjId(objId, user.getTenantKey());
                }
            }
        }

        // Vform fields become maps with the keys the DAO rows carry; canNotLink starts as the
        // field's multiSelect value.
        if (isVform) {
            for (VformField field : fields) {
                Map<String, Object> fieldMap = new HashMap<>();
                fieldMap.put("fieldId", StringUtils.toString(field.getId()));
                fieldMap.put("fieldName", field.getText());
                fieldMap.put("fieldType", field.getType());
                fieldMap.put("componentKey", field.getCompType());
                fieldMap.put("canNotLink", field.getMultiSelect());
                fieldMap.put("complexId", null);
                fieldMap.put("config", null);
                resultList.add(fieldMap);
            }
        }

        // When the parsed canNotLink integer is non-negative, it becomes true for non-zero and
        // false for zero; otherwise the raw value stays. multiSelect is derived from the result
        // before multi-select component keys force canNotLink to true, so that override does not
        // change multiSelect. complexId and objId become strings when present.
        for (Map<String, Object> map : resultList) {
            int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
            if(canNotLink>=0){
                map.put("canNotLink",canNotLink != 0);
            }
            map.put("multiSelect",Util.getBooleanValue(StringUtils.toString(map.get("canNotLink"))));
            final String componentKey = StringUtils.toString(map.get("componentKey"));
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            if(map.containsKey("complexId")){
                map.put("complexId", Util.null2String(map.get("complexId")));
            }
            if(map.containsKey("objId")){
                map.put("objId", Util.null2String(map.get("objId")));
            }
        }

        if (!isVform) {
            // Virtual tables expand combos across both underlying objects, others only across
            // objId.
            List<Long> allObjIds = isVirtualForm ? Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2()) : Arrays.asList(objId);
            // 获取所有级别关联表的所有字段
            List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
            // 把主表的复杂字段补充完整
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(), user.getTenantKey());
            // Packing replaces resultList, so every later addition goes to the packed list.
            resultList = complexFieldHelper.packageComboSelect(resultList, allObjIds, allFields, comboFieldInfoMap, user.getTenantKey());

            // Two Employee pseudo-fields for non-vforms, carrying the first underlying object's id
            // as objId.
            resultList.add(MapUtil.constructMap("fieldId", "2", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189982L,"创建者"), "fieldType", "employee", "componentKey", "Employee", "listId", listId));
            resultList.add(MapUtil.constructMap("fieldId", "6", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190246L,"最后更新人"), "fieldType", "employee", "componentKey", "Employee", "listId", listId));

        }
        boolean isServerRegistered = false;
        // A failure in the module check is logged and treated as not registered, so the tag rows
        // are skipped instead of the call failing.
        try {
            isServerRegistered = baseEnvInfoService.checkDisplayModule("my", user.getTenantKey());
        } catch (Exception e) {
            isServerRegistered = false;
            log.error("标签服务获取-weaver-my-service-关注服务失败:", e);
        }
        String moduleType = Util.null2String(module);
        // Tag rows appear only when module matches tableView case-insensitively and type is not
        // "order".
        if (isServerRegistered && !"order".equals(type) && ViewTypeEnum.tableView.getId().equalsIgnoreCase(moduleType)) {
            resultList.add(MapUtil.constructMap("fieldId", "11", "objId", 0, "fieldName", SystemEnv.getHtmlLabelName(190247L,"公共标签"), "fieldType", "String", "componentKey", "my"));
            resultList.add(MapUtil.constructMap("fieldId", "12", "objId", 0, "fieldName", SystemEnv.getHtmlLabelName(190248L,"我的标签"), "fieldType", "String", "componentKey", "my"));
        }
        // Second-object counterparts of the Employee rows, whose ids are the first object's ids
        // plus 100, e.g. 2 becomes 102.
        if (isVirtualForm) {
            resultList.add(MapUtil.constructMap("fieldId", "102", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189982L,"创建者"), "fieldType", "employee", "componentKey", "Employee", "listId", listId));
            resultList.add(MapUtil.constructMap("fieldId", "106", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(190246L,"最后更新人"), "fieldType", "employee", "componentKey", "Employee", "listId", listId));
        }
        // Common pseudo-fields for non-vforms, except for the flowField type; virtual tables also
        // get the second object's set.
        if (!"flowField".equals(type) && !isVform) {
            resultList.add(MapUtil.constructMap("fieldId", "5", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189923L,"数据") + "ID", "fieldType", "string", "componentKey", "Text"));
            resultList.add(MapUtil.constructMap("fieldId", "1", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189990L,"标题"), "fieldType", "string", "componentKey", "Text"));
            resultList.add(MapUtil.constructMap("fieldId", "3", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189986L,"创建时间"), "fieldType", "date", "componentKey", ""));
            resultList.add(MapUtil.constructMap("fieldId", "4", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190249L,"最后更新时间"), "fieldType", "date", "componentKey", ""));
            resultList.add(MapUtil.constructMap("fieldId", "8", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189992L,"数据状态"), "fieldType", "select", "componentKey", "Select"));
            if (isVirtualForm) {
                resultList.add(MapUtil.constructMap("fieldId", "105", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189923L,"数据") + "ID", "fieldType", "string", "componentKey", ""));
                resultList.add(MapUtil.constructMap("fieldId", "101", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189990L,"标题"), "fieldType", "string", "componentKey", ""));
                resultList.add(MapUtil.constructMap("fieldId", "103", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189986L,"创建时间"), "fieldType", "date", "componentKey", ""));
                resultList.add(MapUtil.constructMap("fieldId", "104", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(190249L,"最后更新时间"), "fieldType", "date", "componentKey", ""));
                resultList.add(MapUtil.constructMap("fieldId", "108", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189992L,"数据状态"), "fieldType", "select"
                        , "componentKey", ""));
            }
            // The three flow fields are offered only for non-virtual objects whose form is linked
            // to approval.
            if (!isVirtualForm) {
                Long formId = objDao.getFormIdById(objId, user.getTenantKey());
                if (ebuilderFlowForFormService.getAssociatedApproval(user, formId)) {
                    resultList.add(MapUtil.constructMap("fieldId", "9", "fieldName", SystemEnv.getHtmlLabelName(190251L,"流程状态"), "fieldType", "FLOW_STATUS", "componentKey", "Select"));
                    resultList.add(MapUtil.constructMap("fieldId", "10", "fieldName", SystemEnv.getHtmlLabelName(190252L,"当前节点"), "fieldType", "CURRENT_STEP", "componentKey", "Text"));
                    resultList.add(MapUtil.constructMap("fieldId", "16", "fieldName", SystemEnv.getHtmlLabelName(190253L,"流程编号"), "fieldType", "FLOW_SYSTEM_NUMBER", "componentKey", "Text"));
                }
            }
        }
        // Offers the operate row only when some button is placed at line end for this list.
        // Example: listId 7 gives the pattern made of the quoted key 7_table followed by
        // :%"lineEnd"%, passed to the DAO as is.
        if ("display".equals(type)) {
            String showPosition = "\"" + listId + "_table\":%\"lineEnd\"%";
            List<Button> buttonList = fieldDao.isButtonAtLineEnd(objId, showPosition, user.getTenantKey());
            if (!Util.isEmpty(buttonList)) {
                resultList.add(MapUtil.constructMap("fieldId", "13", "fieldName", SystemEnv.getHtmlLabelName(189872L,"操作"), "fieldType", "String", "componentKey", "operate"));
            }
        }

        // The read-status row is added for non-order types on ordinary, non-vform objects only.
        if (!"order".equals(type) && !isVirtualForm && !isVform) {
            resultList.add(MapUtil.constructMap("fieldId", "14", "fieldName", SystemEnv.getHtmlLabelName(190254L,"数据读取状态"), "fieldType", "String", "componentKey", "Select"));
        }

        // Every row, pseudo-fields included, is marked isChangeMultiSelect and passed to the
        // default-set service.
        if ("filter".equals(type)) {
            for (Map<String, Object> fieldInfo : resultList) {
                fieldInfo.put("isChangeMultiSelect", true);
                filterDefaultSetService.getFieldInfoForDefaultSet(user, fieldInfo);
            }
        }

        // Re-applies the multi-select rule because rows added after the first pass were not
        // normalised; canQuick here needs only the lowercase component key in the list or fieldId
        // "1", with no fieldType check.
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            long fieldId = Util.getLongValue(StringUtils.toString(map.get("fieldId")));
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            String fieldType = StringUtils.toString(map.get("fieldType"));
            String fieldId1 = StringUtils.toString(map.get("fieldId"));
            // 判断是否为可快速检索的字段
            if ("filter".equals(type) && (filterCanQuickComponentKeys.contains(componentKey.toLowerCase()) || fieldId1.equals("1"))) {
                map.put("canQuick", true);
            }
        }
        return resultList;
    }

    /**
     * Thin delegate to the flow RPC service for the given form.
     */
    public boolean getAssociatedApproval(SimpleEmployee user, Long formId) {

        return ebuilderFlowForFormService.getAssociatedApproval(user, formId);
    }

    /**
     * Builds detail-field maps for an object's form, choosing the query by type; "filter",
     * "search" and "quickSearch" share one query. For types other than "remote", ComboSelect
     * fields are packed and each field name gets a "[subFormName]" suffix. Every row gets
     * subFormIndex, and subFormName when it is missing.
     */
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Resolved once and used for both the query and the sub-form config.
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        if ("filter".equals(type) || "search".equals(type) || "quickSearch".equals(type)) {
            resultList = fieldDao.getDetailFieldsByFormIdForFilterWithoutUnInputable(formId, user.getTenantKey(), subFormId);
        } else if ("order".equals(type)) {
            List<ListField> mainListFields = fieldDao.getAllMainListFieldsByListId(listId,user.getTenantKey());
            // Order fields come from detail tables only when the list has no main list fields;
            // otherwise the result stays empty.
            if (CollectionUtils.isEmpty(mainListFields)) {
                resultList = fieldDao.getDetailFieldsByObjIdForOrder(formId, user.getTenantKey(), subFormId);
            }
        } else {
            // Virtual tables merge detail fields of both underlying objects' forms, first then
            // second.
            if (isVirtualForm) {
                Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
                List<Map<String, Object>> resultList1 = fieldDao.getDetailFieldsByFormId(objDao.getFormIdById(virtualform.getObjid1(), user.getTenantKey()), user.getTenantKey(), subFormId);
                List<Map<String, Object>> resultList2 = fieldDao.getDetailFieldsByFormId(objDao.getFormIdById(virtualform.getObjid2(), user.getTenantKey()), user.getTenantKey(), subFormId);
                resultList.addAll(resultList1);
                resultList.addAll(resultList2);
            } else {
                resultList = fieldDao.getDetailFieldsByFormId(formId, user.getTenantKey(), subFormId);
            }
        }

        // Returns an immutable empty list when nothing was found, so callers must not add to it.
        if (resultList == null || resultList.isEmpty()) {
            return Collections.emptyList();
        }
        Map<String, Map<String, Object>> detailFormConfig = this.getDetailFormConfig(formId, user.getTenantKey());

        // The "remote" type keeps rows as queried, without combo packing or name suffixes.
        if (!"remote".equals(type)) {
            List<Long> allObjIds = Arrays.asList(objId);
            // 获取所有级别关联表的所有字段
            List<Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(), user.getTenantKey());
            resultList = complexFieldHelper.packageComboSelect(resultList, objId, allFields, comboFieldInfoMap, user.getTenantKey());
        }

        // Same canNotLink normalisation as for main fields, but no multiSelect key is written
        // here.
        for (Map<String, Object> map : resultList) {
            int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
            if(canNotLink>=0) {
                map.put("canNotLink", canNotLink != 0);
            }

            String componentKey = StringUtils.toString(map.get("componentKey"));
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
        }

        if ("filter".equals(type)) {
            for (Map<String, Object> fieldInfo : resultList) {
                fieldInfo.put("isChangeMultiSelect", true);
                filterDefaultSetService.getFieldInfoForDefaultSet(user, fieldInfo);
            }
        }

        // canQuick here also requires fieldType "string" for the component-key match, unlike the
        // main-field rule.
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            String fieldType = StringUtils.toString(map.get("fieldType"));
            String fieldId = StringUtils.toString(map.get("fieldId"));
            // 判断是否为可快速检索的字段
            if ("filter".equals(type) && (("string".equals(fieldType) && ("text".equalsIgnoreCase(componentKey)
                    || "numbercomponent".equalsIgnoreCase(componentKey)
                    || "money".equalsIgnoreCase(componentKey)
                    || "email".equalsIgnoreCase(componentKey)
                    || "idcard".equalsIgnoreCase(componentKey)
                    || "textarea".equalsIgnoreCase(componentKey)
                    || "phone".equalsIgnoreCase(componentKey)
                    || "mobile".equalsIgnoreCase(componentKey)
                    || "serialnumber".equalsIgnoreCase(componentKey))) || "1".equals(fieldId))) {
                map.put("canQuick", true);
            }

            // Rows whose subFormId is not in the config get an empty sub-form name and an empty
            // subFormIndex.
            Map<String, Object> subFormConfig = detailFormConfig.getOrDefault(Util.null2String(map.get("subFormId")), new HashMap<>());
            String subFormName = Util.null2String(subFormConfig.get(Util.null2String(map.get("subFormId"))));

            if (!"remote".equals(type)) {
                // Appended without a contains check. Example: "Amount" in sub-form "Items" becomes
                // "Amount[Items]".
                map.put("fieldName", StringUtils.toString(map.get("fieldName")) + "[" + subFormName + "]");
            }
            map.put("subFormIndex", Util.null2String(subFormConfig.get("subFormIndex")));
            if (StringUtils.isEmpty(map.get("subFormName"))) {
                map.put("subFormName", subFormName);
            }
        }
        return resultList;
    }

    /**
     * Maps each subFormId, in DAO order, to its DAO row after adding two keys to that row:
     * subFormIndex, its 1-based position, and a key equal to the subFormId holding the display
     * name. Blank names fall back to the localised detail-table label plus the index. Example:
     * rows "31" with a blank name and "32" named "Items" give "31" with index 1 and the label plus
     * "1", and "32" with index 2 and "Items". A repeated subFormId replaces the earlier value.
     */
    public Map<String, Map<String, Object>> getDetailFormConfig(Long formId, String tenantKey) {
        List<Map<String, Object>> detailFormList = fieldDao.getDetailFormByFormId(formId, tenantKey);
        Map<String, Map<String, Object>> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
        String subFormLabel = SystemEnv.getHtmlLabelName(96915L,"明细表");
        for (int i = 0; i < detailFormList.size(); i++) {
            Map<String, Object> map = detailFormList.get(i);
            String subFormName = StringUtils.toString(map.get("subFormName"));
            String subFormId = StringUtils.toString(map.get("subFormId"));
            map.put("subFormIndex", i + 1);
            if (StringUtils.isBlank(subFormName)) {
                map.put(subFormId, subFormLabel + (i + 1));
            } else {
                map.put(subFormId, subFormName);
            }

            detailFormMap.put(subFormId, map);

        }

        return detailFormMap;
    }

    /**
     * Removes entries whose fieldName is flow_status, current_step, operate or flow_system_number
     * (the last case-insensitively), and entries with an image radio or checkbox componentKey.
     * Returns a new list and leaves the input list unchanged.
     */
    public List<Map<String, Object>> handleFieldsForShielding(List<Map<String, Object>> allFields) {
        allFields = allFields.stream().filter(field ->
                        !Util.null2String(field.get("fieldName")).equals("flow_status") &&
                                !Util.null2String(field.get("fieldName")).equals("current_step") &&
                                !Util.null2String(field.get("fieldName")).equals("operate") &&
                                !Util.null2String(field.get("componentKey")).equals("ImageRadioBox") &&
                                !Util.null2String(field.get("componentKey")).equals("ImageCheckBox") &&
                                !Util.null2String(field.get("fieldName")).equalsIgnoreCase("flow_system_number")
                )
                .collect(Collectors.toList());

        return allFields;
    }

    /**
     * Returns a new CompletableFutureUtil bound to the named pool on each call; the pool is looked
     * up every time.
     */
    public CompletableFutureUtil<Void> buildCompletableFuture() {
        Executor executor = EbuilderFormThreadPoolConfig.getThreadPool(POOLNAME);
        CompletableFutureUtil<Void> completableFutureUtil = new CompletableFutureUtil<>(executor);
        return completableFutureUtil;
    }
}
