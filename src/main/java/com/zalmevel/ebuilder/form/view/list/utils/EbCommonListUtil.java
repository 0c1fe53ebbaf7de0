/*
 * Spring service of helpers for building list views over forms and virtual forms (vforms). It
 * resolves detail table (sub-form) names, fills list columns, filters and sort orders with field
 * metadata, and prepares relate-browser, condition-type, group-set, merge-column and display-unit
 * data for list rows. Many methods load a list record by id through the list DAO, fetch the
 * object's field metadata from VformUtil or the field DAO, and copy names, types and component
 * keys onto ListField, ListFilter or ListOrder beans by field id. Name maps keep database or
 * service order and give untitled detail tables a numbered fallback label, and one overload caches
 * its map in EbCache per form, tenant, language and third-party flag. Static helpers publish list
 * change messages on the list event bus and sync group settings with field options without using
 * injected state.
 */
package com.zalmevel.ebuilder.form.view.list.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.form.browser.data.FormOptionDataDto;
import com.zalmevel.common.form.browser.service.option.FormOptionDataService;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.util.FormI18NUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.entity.OptionEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.service.impl.impExp.ListUtilBaseService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.common.entity.list.ViewGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.FilterDefaultSetEntity;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.ListEventBusMessage;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.core.service.list.order.ListOrderBaseService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderDao;
import com.zalmevel.ebuilder.form.view.list.utils.personalization.EbCommonPersonalSearchUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.entity.pathdef.path.base.WfpBaseInfoEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring bean named ebuilderform_EbCommonListUtil; instance methods need the injected bean so that
 * the DAO and service fields are set, while the static helpers work on their arguments alone.
 */
@Service("ebuilderform_EbCommonListUtil")
@AopClass
public class EbCommonListUtil implements ListUtilBaseService {
    /**
     * Static per-thread flag: each thread reads and writes its own Boolean, and a value stays on
     * its thread until it is set again or removed.
     */
    public static ThreadLocal<Boolean> enabledLink = new ThreadLocal<>();

    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FormTableDao formTableDao;

    /**
     * Shared static list of component keys; Arrays.asList gives a fixed-size list, so elements can
     * be read or replaced but add or remove throws UnsupportedOperationException.
     */
    public static List<String> componentKeyList = Arrays.asList("Employee", "Department", "Mainline", "Task", "Document", "Workflow", "AgendaComponent", "FormComponent", "Ebuilder", "CustomerComponent",
            "ClueComponent", "OrderComponent", "ContactComponent", "ChanceComponent", "ProductionComponent", "ContractComponent", "CompetitorComponent", "KpiFlowComponent", "QuoteComponent", "AttendComponent",
            "DataSource", "ActivityComponent", "WorkreportComponent", "TreeSelect", "ODocReceiveComponent", "RelateBrowser", "Subcompany", "EmployeeShare", "EmployeeScope", "EmployeeOrganization", "CashBook", "RelateODoc", "EinvoiceComponent");

    @Autowired
    private RightSqlDao rightSqlDao;
    @Autowired
    private EbCommonListOrderDao ebCommonlistOrderDao;
    @Autowired
    private EbCommonListFieldDao ebCommonlistFieldDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private FormAPIService formAPIService;

    @Qualifier("ebuilderform_EbCommonCustomBrowserServiceImpl")
    @Autowired
    private CustomBrowserService customBrowserService;
    @Autowired
    private EbCache cache;

    @Autowired
    private EbCommonPersonalSearchUtil ebCommonpersonalSearchUtil;
    @Autowired
    private SubFormService subFormService;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private EbdfListFieldBaseService ebdfListFieldBaseService;

    @Autowired
    private ListOrderBaseService listOrderBaseService;
    @Autowired
    private ListTpaSettingUtil listTpaSettingUtil;

    private static final Logger log = LoggerFactory.getLogger(EbCommonListUtil.class);
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    public static final String MODULE = "ebuilder";
    @Autowired
    private FormOptionDataService formOptionDataService;

    /**
     * Cached answer to whether the form has an associated approval flow: with onlyEnable true the
     * flow RPC service is asked for enabled associations only, otherwise the variant that ignores
     * the enable state is called. The entry sits under the form's approval key, indexed by tenant
     * key (empty when the user or its tenant key is null), form id and the flag, with a lifetime
     * of 3600*4.
     */
    @WeaverCacheComInfo(
            cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).approval.getKey(#formId)",
            index="{'getAssociatedApproval:',#user?.tenantKey?:'',#formId,#onlyEnable}",
            expireTime=3600*4,
            cacheModule = "EBUILDER_FORM",
            depict="判断表单关联流程"
    )
    public boolean getAssociatedApproval(SimpleEmployee user, Long formId, boolean onlyEnable) {
        if (onlyEnable){
            return ebuilderFlowForFormService.getAssociatedApproval(user, formId);
        }
        return ebuilderFlowForFormService.getAssociatedApprovalIndEnable(user, formId);
    }

    /**
     * Shares the cache key of the flagged overload but uses an index without the flag; it
     * delegates with onlyEnable true, so only enabled associations count.
     */
    @WeaverCacheComInfo(
            cacheKey="T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).approval.getKey(#formId)",
            index="{'getAssociatedApproval:',#user?.tenantKey?:'',#formId}",
            expireTime=3600*4,
            cacheModule = "EBUILDER_FORM",
            depict="判断表单关联流程"
    )
    public boolean getAssociatedApproval(SimpleEmployee user, Long formId) {
        return getAssociatedApproval(user, formId, true);
    }

    /**
     * 处理明细字段
     *
     * @param formId          formId
     * @param detailFieldList detailFieldList
     * @return List<ListField>
     */
    public List<ListField> getDetailFields(SimpleEmployee user, Long formId, List<ListField> detailFieldList) {
        // Main-form variant: delegates with isVform false and no object, so sub-form names come
        // from the sub-form service rather than from vform metadata.
        return getDetailFields(user, formId, detailFieldList, false, null);
    }

    /**
     * 处理明细字段
     *
     * @param user            user
     * @param formId          formId
     * @param detailFieldList detailFieldList
     * @return List<ListField>
     */
    public List<ListField> getDetailFields(SimpleEmployee user, Long formId, List<ListField> detailFieldList, boolean isVform, Obj obj) {
        // Groups the selected detail fields by sub-form id and returns one synthetic column per
        // sub-form holding its fields. An empty or null input is returned as it came rather than
        // as the new list. For a vform object the passed list is also trimmed in place to its
        // main-table fields, so the caller keeps those while the return value holds only the
        // grouped detail columns.
        List<ListField> detailFields = new ArrayList<>();
        if(Util.isEmpty(detailFieldList)){
            return detailFieldList;
        }

        if (isVform) {
            //需要把不属于明细的字段排除
            List<ListField> tempDetailList = detailFieldList.stream().filter(e -> Util.isNotEmpty(e.getSubFormId())).collect(Collectors.toList());
            for (int i = 0; i < detailFieldList.size(); i++) {
                if (Util.isNotEmpty(detailFieldList.get(i).getSubFormId())) {
                    // Decrementing the index after remove makes the loop read the element that
                    // shifted into this slot; without it the element after each removed one would
                    // be skipped.
                    detailFieldList.remove(detailFieldList.get(i));
                    i--;
                }
            }
            detailFieldList = tempDetailList;
        }

        // LinkedHashMap keeps sub-forms in the order their first field appears, which fixes the
        // order of the returned columns; groupingBy throws NullPointerException on a null sub-form
        // id.
        Map<Long, List<ListField>> detailFieldListMap = detailFieldList.stream().collect(Collectors.groupingBy(ListField::getSubFormId, LinkedHashMap::new, Collectors.toList()));
        //往map添加值
        Map<String, String> detailFormMap;
        if (isVform) {
            // Vform names come from the object's data-set detail tables keyed by id string; plain
            // forms use the localized sub-form titles with numbered fallbacks.
            detailFormMap = getVformDetailTableName(obj);
        } else {
            detailFormMap = getDetailFormNameMap(formId, user);
        }

        for (Map.Entry<Long, List<ListField>> entry : detailFieldListMap.entrySet()) {
            List<ListField> subFieldList = entry.getValue();
            List<Long> subFieldId = subFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
            // Labels are fetched once per sub-form for all its field ids and looked up by field id
            // as a string; a field with no label keeps its current show name.
            Map<String, String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(subFieldId, user);
            if (CollectionUtils.isEmpty(subFieldList)) {
                continue;
            }
            //赋值显示名称
            for (ListField listField : subFieldList) {
                String fieldId = Util.null2String(listField.getFieldId());
                if (Util.isNotEmpty(fieldIdToValue) && fieldIdToValue.containsKey(fieldId)) {
                    listField.setShowName(fieldIdToValue.get(fieldId));
                }
            }
            // Synthetic parent column: field id 0 with isSubForm 1 marks a group whose children
            // sit in subFieldList; a sub-form missing from the name map gets an empty name.
            ListField listField = new ListField();
            listField.setFieldId(0L);
            listField.setIsSubForm(1);
            listField.setSubFormId(entry.getKey());
            listField.setSubForName(detailFormMap.getOrDefault(StringUtils.toString(entry.getKey()), ""));
            listField.setSubFieldList(subFieldList);
            // 明细字段的show_order取子明细字段第一个字段的show_order
            listField.setShowOrder(subFieldList.get(0).getShowOrder());
            // The group is fixed when any child is fixed: children with fixed "0", "1", "0" give
            // "1", while children that are all "0" or null give "0".
            listField.setFixed(subFieldList.stream().anyMatch(e->"1".equals(e.getFixed()))?"1":"0");
            detailFields.add(listField);
        }
        return detailFields;
    }

    @Override
    public Map<String,String> getDetailFormNameMap(Long formId, String tenantKey) {
        // Uses the shared default third-party configuration held in TPSearchDto.
        return getDetailFormNameMap(formId,tenantKey, TPSearchDto.thirdPartyConfig);
    }
    /**
     * 获取一个明细表id对应中文名的map
     *
     * @param formId formId
     * @return Map<String, String>
     */
    @Override
    public Map<String, String> getDetailFormNameMap(Long formId, String tenantKey,TPSearchDto tpSearchDto) {
        // The index concatenates form id, tenant key, current language id and third-party flag, so
        // each language and flag gets its own map under the form's key. Only a non-empty cached
        // map is reused; an empty result is rebuilt on every call.
        String cacheKey = CacheKeyPrefixEnum.getFieldsIdToNameMap.getKey(formId);
        String cacheIndex ="getDetailFormNameMap:"+formId+tenantKey+I18nLanguageUtil.getLangId()+tpSearchDto.getThirdPartyFlag();
        Map<String,String> cacheRe = (Map)cache.get(cacheKey,cacheIndex);
        if (Util.isNotEmpty(cacheRe)) {
            return cacheRe;
        }
        List<Map<String, Object>> detailFormList = ebCommonlistDao.getDetailFormByFormId(formId, tenantKey);
        // Rows are made case-insensitive so the subFormId and subFormName keys match whatever
        // column case the database returns.
        detailFormList = EbuilderDBUtil.getCaseInsensitiveMapList(detailFormList);
        Map<String, String> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
        String subFormLabel = SystemEnv.getHtmlLabelName(96915L, "明细表");

        // With flag 0 only the sub-forms that the field DAO returns from getFrontSubFromIds are
        // kept; if that lookup returns nothing the list is left as it is rather than emptied.
        if(Util.equals(0,tpSearchDto.getThirdPartyFlag())){
            //前台显示过滤后台字段
            List<Long> subFormIdIds = detailFormList.stream().map(data -> Util.getLongValue(data.get("subFormId"))).collect(Collectors.toList());
            List<Long> frontIds = fieldPublicDao.getFrontSubFromIds(subFormIdIds,tenantKey);
            if(Util.isNotEmpty(frontIds)){
                detailFormList=detailFormList.stream().filter(data->frontIds.contains(Util.getLongValue(data.get("subFormId")))).collect(Collectors.toList());
            }
        }
        // Untitled tables are numbered by their position after filtering: with the label for 96915
        // (default 明细表), an untitled third remaining row becomes 明细表3.
        for (int i = 0; i < detailFormList.size(); i++) {
            Map<String, Object> map = detailFormList.get(i);
            String subFormName = StringUtils.toString(map.get("subFormName"));
            String subFormId = StringUtils.toString(map.get("subFormId"));
            if (StringUtils.isBlank(subFormName)) {
                detailFormMap.put(subFormId, subFormLabel + (i + 1));
            } else {
                detailFormMap.put(subFormId, subFormName);
            }
        }
        // Stored with a lifetime of 14400, the same figure as the 3600*4 used by the approval
        // caches.
        cache.set(cacheKey,cacheIndex,detailFormMap,14400);
        return detailFormMap;
    }

    private List<SubForm> getSubFormList(Long formId, SimpleEmployee employee) {
        // A null result from the sub-form service counts as no sub-forms; titles are then
        // localized in place for the employee.
        List<SubForm> subForms = Optional.ofNullable(subFormService.getSubFormListbyFormId(formId, 0, employee)).orElse(new ArrayList<>());
        FormI18NUtils.dealSubFormI18n(subForms, employee);
        return subForms;
    }

    /**
     * 获取一个明细表id对应中文名的map
     *
     * @param formId   formId
     * @param employee employee
     * @return Map<String, String>
     */
    public Map<String, String> getDetailFormNameMap(Long formId, SimpleEmployee employee) {
        return getDetailFormNameMap(formId, employee, TPSearchDto.thirdPartyConfig);
    }

    /**
     * 获取一个明细表id对应中文名的map
     *
     * @param formId   formId
     * @param employee employee
     * @return Map<String, String>
     */
    public Map<String, String> getDetailFormNameMap(Long formId, SimpleEmployee employee,TPSearchDto tpSearchDto) {
        // Built fresh on every call: names come from the localized sub-form titles in service
        // order, with the numbered label for untitled ones.
        List<Map<String, Object>> detailFormList = ebCommonlistDao.getDetailFormByFormId(formId, employee.getTenantKey());
        detailFormList = EbuilderDBUtil.getCaseInsensitiveMapList(detailFormList);
        //明细表id：明细表name
        Map<String, String> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
        List<SubForm> subForms = getSubFormList(formId, employee);
        String subFormLabel = SystemEnv.getHtmlLabelName(96915L, "明细表");
        for (int i = 0; i < subForms.size(); i++) {
            SubForm subForm = subForms.get(i);
            String subFormName = subForm.getTitle();
            String subFormId = StringUtils.toString(subForm.getId());
            // Fallback numbering follows the sub-form list index, so an untitled second sub-form
            // becomes the label plus 2.
            if (StringUtils.isBlank(subFormName)) {
                detailFormMap.put(subFormId, subFormLabel + (i + 1));
            } else {
                detailFormMap.put(subFormId, subFormName);
            }
        }
        return detailFormMap;
    }


    /**
     * 获取一个明细表id对应中文名的map
     *
     * @param formId   formId
     * @param tenantKey tenantKey
     * @return Map<String, Map<String, Object>>
     */
    public Map<String, Map<String, Object>> getDetailFormConfig(Long formId, String tenantKey) {
        // Returns the DAO rows themselves keyed by sub-form id, each changed in place: it gains
        // subFormIndex with its 1-based position and an entry keyed by its own sub-form id holding
        // the display name. Example: an untitled first row with subFormId 77 gains subFormIndex 1
        // and "77" mapped to the label plus 1.
        List<Map<String, Object>> detailFormList = ebCommonlistDao.getDetailFormByFormId(formId, tenantKey);
        Map<String, Map<String, Object>> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
        String subFormLabel = SystemEnv.getHtmlLabelName(96915L, "明细表");

        for (int i = 0; i < detailFormList.size(); i++) {
            Map<String, Object> map = detailFormList.get(i);
            String subFormName = StringUtils.toString(map.get("subFormName"));
            String subFormId = StringUtils.toString(map.get("subFormId"));
            //新放一个下标字段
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
     * 获取一个明细表id对应中文名的map
     *
     * @param formId   formId
     * @param employee employee
     * @return Map<String, Map<String, Object>>
     */
    public Map<String, Map<String, Object>> getDetailFormConfig(Long formId, SimpleEmployee employee) {
        List<Map<String, Object>> detailFormList = ebCommonlistDao.getDetailFormByFormId(formId, employee.getTenantKey());
        //明细表id：明细表name
        Map<String, Map<String, Object>> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
        // Sub-form titles replace the row names when present; Collectors.toMap without a merge
        // function throws IllegalStateException if two sub-forms share an id.
        List<SubForm> subForms = Optional.ofNullable(subFormService.getSubFormListbyFormId(formId, 0, employee)).orElse(new ArrayList<>());
        Map<String, SubForm> subFormMap = subForms.stream().collect(Collectors.toMap(e -> StringUtils.toString(e.getId()), e -> e));
        String subFormLabel = SystemEnv.getHtmlLabelName(96915L, "明细表");
        for (int i = 0; i < detailFormList.size(); i++) {
            Map<String, Object> map = detailFormList.get(i);
            String subFormId = StringUtils.toString(map.get("subFormId"));
            String subFormName = StringUtils.toString(map.get("subFormName"));
            // A matching sub-form with a blank title still falls back to the numbered label below,
            // because its title replaces the row name before the blank check.
            if (Util.isNotEmpty(subFormMap) && subFormMap.containsKey(subFormId)) {
                SubForm subForm = subFormMap.get(subFormId);
                subFormName = subForm.getTitle();
            }
            //新放一个下标字段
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
     * 判断文件是否为图片
     */
    public static boolean isPicture(String pInput) {
        // Takes the text after the last dot (the whole string when there is no dot), lowercases it
        // and compares it with the first column of the table. "photo.JPG" gives "jpg" and true,
        // "archive.zip" gives false, empty input gives false, and any exception is turned into
        // false.
        try {
            if (StringUtils.isEmpty(pInput)) {
                return false;
            }
            String tmpName = pInput.substring(pInput.lastIndexOf(".") + 1, pInput.length());
            String imgeArray[][] = {{"bmp", "0"}, {"dib", "1"}, {"gif", "2"}, {"jfif", "3"}, {"jpe", "4"}, {"jpeg", "5"}, {"jpg", "6"}, {"png", "7"}, {"tif", "8"}, {"tiff", "9"}, {"ico", "10"}};
            for (int i = 0; i < imgeArray.length; i++) {
                if (imgeArray[i][0].equals(tmpName.toLowerCase())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public List<Map<String, Object>> checkRelateApproval(SimpleEmployee user, List<Long> objIds) {
        // Lists the approval workflows linked to the given objects as maps of workflowId, objId
        // and workflowName, ordered by objIds and then by config order; objects with no configs
        // add nothing.
        List<Map<String, Object>> relateApprovalList = new ArrayList<>();
        List<Map<String, Object>> relateApprovalConfigList = rightSqlDao.getRelateApprovalConfigList(user.getTenantKey(), objIds);
        relateApprovalConfigList = EbuilderDBUtil.getCaseInsensitiveMapList(relateApprovalConfigList);
        if (Util.isNotEmpty(relateApprovalConfigList)) {
            // The app is looked up from the first object id only, and the flow service is asked
            // for the configured workflows within that app.
            Long appId = objDao.getappIdById(user.getTenantKey(), objIds.get(0));
            //如果关联的流程id，不属于这个应用下的流程，过滤掉
            List<Long> workflowIdList = relateApprovalConfigList.stream().map(e -> Util.getLongValue(Util.null2String(e.get("workflowId")))).collect(Collectors.toList());
            List<WfpBaseInfoEntity> workflowBaseInfos = ebuilderFlowForFormService.getBaseInfoByIdS(appId, workflowIdList, user.getEmployeeId());
            // Only workflows with deleteType 0 survive; configs pointing at any workflow not
            // returned here are dropped on the next lines.
            workflowBaseInfos = workflowBaseInfos.stream().filter(e -> e.getDeleteType() == 0).collect(Collectors.toList());
            List<Long> workflowIds = workflowBaseInfos.stream().map(WfpBaseInfoEntity::getId).collect(Collectors.toList());
            relateApprovalConfigList = relateApprovalConfigList.stream().filter(e -> workflowIds.contains(Util.getLongValue(Util.null2String(e.get("workflowId"))))).collect(Collectors.toList());

            Map<Long, String> workflowIdToName = Util.toMap(workflowBaseInfos, WfpBaseInfoEntity::getId, WfpBaseInfoEntity::getWorkflowName);
            // Grouped by objId as a string so the loop below can fetch each requested id in the
            // order given.
            Map<String, List<Map<String, Object>>> relateApprovalConfig = relateApprovalConfigList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.get("objId")), LinkedHashMap::new, Collectors.toList()));
            for (Long objId : objIds) {
                List<Map<String, Object>> relateList = relateApprovalConfig.get(StringUtils.toString(objId));
                if (Util.isNotEmpty(relateList)) {
                    for (Map<String, Object> relate : relateList) {
                        Map<String, Object> relateApprovalMap = new HashMap<>();
                        relateApprovalMap.put("workflowId", relate.get("workflowId"));
                        relateApprovalMap.put("objId", relate.get("objId"));
                        // Workflow ids go through null2String and getLongValue so a column value
                        // of any type matches the Long keys of workflowIdToName.
                        relateApprovalMap.put("workflowName", workflowIdToName.get(Util.getLongValue(Util.null2String(relate.get("workflowId")))));
                        relateApprovalList.add(relateApprovalMap);
                    }
                }
            }
        }
        return relateApprovalList;
    }

    public List<ListField> getVformListField(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, String tenantKey) {
        return getVformListField(listInfo, false, tenantKey);
    }

    public List<ListField> getVformListField(Long listId, String tenantKey) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            // An unknown list id gives the shared immutable empty list, so callers must not add to
            // the result.
            return Collections.EMPTY_LIST;
        }
        return getVformListField(listInfo, false, tenantKey);
    }

    public List<ListField> getVformListField(Long listId, boolean isMobile, String tenantKey) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        return getVformListField(listInfo, isMobile, tenantKey);
    }

    public List<ListField> getVformListField(Obj obj, Long listId, boolean isMobile, String tenantKey) {
        return getVformListField(obj,listId, isMobile, tenantKey,0);
    }
    /**
     * Loads the list's configured columns and fills each from the object's vform field metadata
     * keyed by field id, removing columns whose field is absent. With thirdPartyFlag 0 the fields
     * are first passed through filterEBBackVformFields, so columns of fields it drops are removed
     * too. A null object gives an immutable empty list.
     */
    public List<ListField> getVformListField(Obj obj, Long listId, boolean isMobile, String tenantKey,int thirdPartyFlag) {
        if (Util.isEmpty(obj)) {
            return Collections.EMPTY_LIST;
        }
        List<ListField> listFields = ebdfListFieldBaseService.getListFields(listId, isMobile,thirdPartyFlag, tenantKey);
        List<VformField> vformFields = vformUtil.getVformFields(obj);
        if(Util.equals(0,thirdPartyFlag)){
            //前台显示过滤后台字段
            SimpleEmployee simpleEmployee =new SimpleEmployee();
            simpleEmployee.setTenantKey(tenantKey);
            vformFields = fieldPublicDao.filterEBBackVformFields(vformFields, TPSearchDto.systemConfig,simpleEmployee);
        }
        // A repeated field id keeps the later entry thanks to the merge function instead of
        // throwing.
        Map<Long, VformField> fieldMap = vformFields.stream().collect(Collectors.toMap(VformField::getId, e -> e, (v1, v2) -> v2));
        Iterator<ListField> iterator = listFields.iterator();
        // Each setVformListField call consumes exactly one element through next(), so the loop
        // advances one column per pass and removal goes through the same iterator.
        while (iterator.hasNext()) {
            setVformListField(obj, iterator, fieldMap);
        }
        return listFields;
    }

    /**
     * Must be called only when the iterator has a next element; it reads that element and may
     * remove it, so callers drive it from a hasNext loop.
     */
    public static void setVformListField(Obj obj, Iterator<ListField> iterator, Map<Long, VformField> fieldMap) {
        ListField listField = iterator.next();
        listField.setObjId(obj.getId());
        VformField field = fieldMap.get(listField.getFieldId());
        // 判断是否是操作列，如果是操作列，给个默认值
        if (SystemFieldEnum.operate.getFieldId().equals(listField.getFieldId())
                && VformUtil.checkEbForm(obj)) {
            listField.setShowName(SystemFieldEnum.operate.getI18ShowName());
            listField.setCanNotLink(true);
            return;
        }
        if (Util.isEmpty(field)) {
            // A missing field removes the column, except the operate column, which stays untouched
            // on objects where checkEbForm is false.
            if(!SystemFieldEnum.operate.getFieldId().equals(listField.getFieldId())){
                iterator.remove();
            }
            return;
        }

        if (Util.isEmpty(listField.getShowName())) {
            listField.setShowName(field.getText());
        }
        listField.setFieldType(field.getType());
        listField.setComponentKey(field.getCompType());
        // Multi-select fields cannot be links, and a null multiSelect counts as false. The width
        // unit becomes px only when none is set.
        listField.setCanNotLink(Util.emptyOr(field.getMultiSelect(), false));
        listField.setSubFormId(field.getSubFormId());
        listField.setSubForName(field.getSubFormName());
        listField.setFieldName(field.getName());
        listField.setWidthUnit(Util.emptyOr(listField.getWidthUnit(), "px"));
        listField.setOtherProperties(field.getOtherProperties());
    }

    public List<ListField> getVformListField(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, boolean isMobile, String tenantKey) {
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        Obj obj = objDao.selectByPrimaryKey(listInfo.getObjId(), tenantKey);
        return getVformListField(obj, listInfo.getId(), isMobile, tenantKey);
    }


    public List<VformField> getVformFieldsByList(Long listId, String tenantKey) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        return getVformFieldsByList(listInfo, tenantKey);
    }

    public List<VformField> getVformFieldsByList(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, String tenantKey) {
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        return vformUtil.getVformFields(listInfo.getObjId(), tenantKey);
    }

    public List<ListFilter> getVformListFilters(Long listId, String isAdvance, String tenantKey) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        return getVformListFilters(listInfo, isAdvance, tenantKey);
    }

    public List<ListFilter> getVformListFilters(Long listId, String tenantKey) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        return getVformListFilters(listInfo, null, tenantKey);
    }

    public List<ListFilter> getVformListFilters(Long listId, String tenantKey, boolean withDetailTableName) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        return getVformListFilters(listInfo, null, tenantKey, withDetailTableName);
    }

    public List<ListFilter> getVformListFilters(Long listId, String isAdvance, String tenantKey, boolean withDetailTableName) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        return getVformListFilters(listInfo, isAdvance, tenantKey, withDetailTableName);
    }

    public List<ListFilter> getVformListFilters(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, String tenantKey) {
        return getVformListFilters(listInfo, null, tenantKey);
    }

    public List<ListFilter> getVformListFilters(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, String isAdvance, String tenantKey) {
        return getVformListFilters(listInfo, isAdvance, tenantKey, false);
    }

    public List<ListFilter> getVformListFilters(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, String isAdvance, String tenantKey, boolean withDetailTableName) {
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        // Loads quick or common filters, with isAdvance passed on to the DAO, and fills them from
        // vform metadata; withDetailTableName is passed to the field lookup. Filters whose field
        // is absent stay as loaded rather than being removed.
        List<ListFilter> listFilters = ebCommonlistFilterDao.getListQuickOrCommonFilterBeans(listInfo.getId(), tenantKey, isAdvance);
        Map<Long, VformField> fieldMap = vformUtil.getVformFields(listInfo.getObjId(), withDetailTableName, tenantKey)
                .stream().collect(Collectors.toMap(VformField::getId, e -> e, (o1, o2) -> o2));
        for (ListFilter listFilter : listFilters) {
            listFilter.setObjId(listInfo.getObjId());
            // Field id -1 marks a custom group filter: it gets the GroupCustom component and a
            // name unique per filter id, so filter 42 becomes GroupCustom_42, and it skips the
            // metadata lookup.
            if (listFilter.getFieldId() == -1) {
                listFilter.setComponentKey("GroupCustom");
                listFilter.setFieldName("GroupCustom_" + listFilter.getId());
                continue;
            }
            VformField field = fieldMap.get(listFilter.getFieldId());
            if (Util.isEmpty(field)) {
                continue;
            }
            // A show name saved on the filter wins; the field text only fills an empty one.
            if (Util.isEmpty(listFilter.getShowName())) {
                listFilter.setShowName(field.getText());
            }
            listFilter.setConfig(field.getConfig());
            listFilter.setFieldName(field.getName());
            listFilter.setFieldType(field.getType());
            listFilter.setComponentKey(field.getCompType());
            listFilter.setSubFormId(field.getSubFormId());
            listFilter.setOtherProperties(field.getOtherProperties());
        }
        return listFilters;
    }

    /**
     * Maps detail table id as a string to its name, for data-set fields flagged as detail tables
     * that contain fields; LinkedHashMap keeps data-set order and a repeated id keeps the later
     * name. A null object gives an immutable empty map.
     */
    public Map<String, String> getVformDetailTableName(Obj obj) {
        if (Util.isEmpty(obj)) {
            return Collections.emptyMap();
        }
        List<VformField> dataSetVformFields = vformUtil.getDataSetVformFields(obj);
        return dataSetVformFields.stream()
                .filter(e -> e.getIsDetailtable() && Util.isNotEmpty(e.getFields()))
                .collect(Collectors.toMap(e -> StringUtils.toString(e.getId()), VformField::getName, (v1, v2) -> v2, LinkedHashMap::new));
    }

    public List<ListOrder> getVformListOrder(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user) {
        return getVformListOrder(listInfo, user, false);
    }

    /**
     * With isList the user's personal sort for this vform list comes first and the list's saved
     * orders (loaded with argument 1) are the fallback when it is empty; otherwise only the saved
     * orders are used. Orders whose field is absent keep their stored values.
     */
    public List<ListOrder> getVformListOrder(com.zalmevel.ebuilder.form.common.entity.list.List listInfo, SimpleEmployee user, boolean isList) {
        if (Util.isEmpty(listInfo)) {
            return Collections.EMPTY_LIST;
        }
        String tenantKey = user.getTenantKey();
        List<ListOrder> listOrders = null;
        if (isList) {
            listOrders = ebCommonpersonalSearchUtil.getPersonalCustomSortListForVform(listInfo.getId(), user);
            if (CollectionUtils.isEmpty(listOrders)) {
                listOrders = listOrderBaseService.getListOrders(listInfo.getId(), tenantKey, 1);
            }
        } else {
            listOrders = listOrderBaseService.getListOrders(listInfo.getId(), tenantKey, 1);
        }
        Map<Long, VformField> fieldMap = vformUtil.getVformFields(listInfo.getObjId(), true, tenantKey)
                .stream().collect(Collectors.toMap(VformField::getId, e -> e));
        for (ListOrder listOrder : listOrders) {
            listOrder.setObjId(listInfo.getObjId());
            VformField field = fieldMap.get(listOrder.getFieldId());
            if (Util.isEmpty(field)) {
                continue;
            }
            // For orders, fieldName receives the field's display text rather than its name.
            listOrder.setFieldName(field.getText());
            listOrder.setSubFormId(field.getSubFormId());
            listOrder.setType(field.getType());
            listOrder.setComponentKey(field.getCompType());
        }
        return listOrders;
    }

    public List<ListOrder> getVformListOrder(Long listId, SimpleEmployee user) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            return Collections.emptyList();
        }
        return getVformListOrder(listInfo, user);
    }

    /**
     * Resolves one vform field of the list's object by id string; on objects where checkEbForm is
     * true the operate column is answered with a synthetic field whose objId is "0". Returns null
     * when the list or object is missing or no field id matches.
     */
    public VformField getVformFieldById(String fieldId, Long listId, String tenantKey) {
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(listInfo)) {
            return null;
        }
        Obj obj = objDao.selectByPrimaryKey(listInfo.getObjId(), tenantKey);
        if (Util.isEmpty(obj)) {
            return null;
        }
        if (SystemFieldEnum.operate.getFieldId().equals(Util.getLongValue(fieldId))
                && VformUtil.checkEbForm(obj)) {
            VformField field = new VformField();
            field.setId(SystemFieldEnum.operate.getFieldId());
            field.setName(SystemFieldEnum.operate.getFieldName());
            field.setText(SystemFieldEnum.operate.getI18ShowName());
            field.setObjId("0");
            return field;
        }
        List<VformField> vformFields = getVformFieldsByList(listId, tenantKey);
        // Ids are compared as strings, so fieldId must be non-null and written the way Long ids
        // print to match.
        return vformFields.stream().filter(e -> fieldId.equals(StringUtils.toString(e.getId()))).findFirst().orElse(null);
    }

    public Boolean checkSelect(String componentKey) {
        // The four basic option keys compare ignoring case, while the two image variants must
        // match case exactly; a null key gives false.
        return "RadioBox".equalsIgnoreCase(componentKey) || "CheckBox".equalsIgnoreCase(componentKey) || "Select".equalsIgnoreCase(componentKey) || "SelectMultiple".equalsIgnoreCase(componentKey) || "ImageRadioBox".equals(componentKey) || "ImageCheckBox".equals(componentKey);
    }

    /**
     * 获取页面合并列信息
     */
    public Map<String, Object> getListMergeColumnInfo(Long listId, SimpleEmployee user) {
        // Third-party flag 0 leaves the list's stored settings as they are.
        return getListMergeColumnInfo(listId, 0, user);
    }

    /**
     * 获取页面合并列信息
     */
    public Map<String, Object> getListMergeColumnInfo(Long listId,int thirdPartyFlag, SimpleEmployee user) {
        // A missing list id throws NoSuchFormOrListException. The result always holds a
        // mergeColumnInfo entry, which stays an empty list unless hasMerge is 1 (null counts as
        // 0), the stored JSON is not blank and it parses.
        if (Util.isEmpty(listId)) {
            throw new NoSuchFormOrListException();
        }
        //合并列信息
        Map<String, Object> map = new HashMap<>();
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if(thirdPartyFlag==1){
            // runtimeListTpaSetting works on the loaded list object before its merge fields are
            // read, so the values read below are those left after it runs.
            listTpaSettingUtil.runtimeListTpaSetting(list,user);
        }

        Integer hasMerge = Objects.isNull(list.getHasMerge()) ? 0 : list.getHasMerge();
        String mergeColumnInfo = list.getMergeColumnInfo();
        List<Map> mapList = new ArrayList<>();
        if (1 == hasMerge && StringUtils.isNotBlank(mergeColumnInfo)) {
            try {
                // A parse error is logged and the empty list stays in place, so the call still
                // returns a result.
                mapList = JSONArray.parseArray(mergeColumnInfo, Map.class);
            } catch (Exception e) {
                log.error("格式化合并列信息异常:", e);
            }
        }
        map.put("mergeColumnInfo", mapList);
        return map;
    }

    /**
     * Collects the ids of RelateBrowser rows and loads their form field definitions in one service
     * call; with no such rows, or a null service result, it returns an empty mutable map.
     */
    public Map<Long, FormField> getRelateFields(List<Map<String, Object>> fieldList, SimpleEmployee user) {
        Map<Long, FormField> relateFormFieldInfos = null;
        List<Long> relateFieldIds = new ArrayList<>();
        for (Map<String, Object> field : fieldList) {
            String componentKey = Util.null2String(field.get("componentKey"));
            if ("RelateBrowser".equals(componentKey)) {
                Long fieldId = Util.getLongValue(Util.null2String(field.get("fieldId")));
                relateFieldIds.add(fieldId);
            }
        }
        if (Util.isNotEmpty(relateFieldIds)) {
            List<FormField> relateFormFields = Optional.ofNullable(formAPIService.listFormFieldByIds(relateFieldIds, user)).orElse(new ArrayList<>());
            relateFormFieldInfos = relateFormFields.stream().collect(Collectors.toMap(IdEntity::getId, e -> e));
        }
        return Optional.ofNullable(relateFormFieldInfos).orElse(new HashMap<>());
    }

    /**
     * Enriches the RelateBrowser rows of resultList in place with browser module, type and
     * parameters built from the matching FormField, then flags fields of module bcw as e-builder
     * relate browsers. Pass the map from getRelateFields; with an empty result list or field map
     * nothing changes.
     */
    public void setEbuilderRelateBrowser(List<Map<String, Object>> resultList, SimpleEmployee user, Map<Long, FormField> relateFormFields) {
        if (Util.isEmpty(resultList) || Util.isEmpty(relateFormFields)) {
            return;
        }
        //不为空，说明有表单自定义部件-关联
        //存储自定义部件-关联的字段fieldid - ebuilderRelaterBrowserType属性的值
        Map<String, String> fieldIdEbuilderRelaterBrowserTypeMap = Maps.newHashMapWithExpectedSize(resultList.size());
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            String fieldName = Util.null2String(map.get("name"));
            // The batch personal and public tag system fields are RelateBrowser rows that are
            // skipped here, as are fields whose form component is RelateTag.
            if ("RelateBrowser".equals(componentKey) && !SystemFieldEnum.batchmytags.getFieldName().equals(fieldName) && !SystemFieldEnum.batchpubtags.getFieldName().equals(fieldName)) {
                Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")));
                // A field id with no definition is handled as an empty FormField, so its module
                // and type come from null values.
                FormField formField = Optional.ofNullable(relateFormFields.get(fieldId)).orElse(new FormField());
                //自定义标签字段不处理
                if (ComponentKeyAndDesc.RelateTag.getComponentKey().equals(formField.getComponentKey())) {
                    continue;
                }
                String browserModule = Util.null2String(formField.getBrowserModule());
                String browserType = Util.null2String(formField.getBrowserType());
                map.put("module", browserModule);
                map.put("type", browserType);
                Map<String, Object> otherParams = new HashMap<>();
                // 使用空的otherParams构建浏览参数
                WeaBrowserBean browserParams = FieldConfigUtils.buildWeaBrowserBean(formField.getOtherProperties(), browserModule, browserType, Util.isNotEmpty(formField.getSingle()) && !formField.getSingle(),
                        JSON.toJSONString(otherParams));
                //存放浏览参数
                String relateBrowserParams = JSON.toJSONString(browserParams);
                // Round-tripping through JSON turns the browser bean into a plain map stored on
                // the row.
                Map<String, Object> browserParamMap = JSON.parseObject(relateBrowserParams, Map.class);
                map.put("browserParams", browserParamMap);
                map.put("browserType", "browser");
                // Only bcw module fields with a non-empty type are collected for the second pass,
                // keyed by field id string.
                if ("bcw".equalsIgnoreCase(browserModule) && Util.isNotEmpty(browserType)) {
                    fieldIdEbuilderRelaterBrowserTypeMap.put(StringUtils.toString(fieldId), browserType);
                }
            }
        }

        // Index of the rows by field id string, used to reach the row of each collected field.
        Map<String, Map<String, Object>> fieldMap = Util.toMap(resultList, e -> StringUtils.toString(e.get("fieldId")), e -> e);
        //表单自定义部件-关联不为空
        if (Util.isNotEmpty(fieldIdEbuilderRelaterBrowserTypeMap)) {
            //通过ebuilderRelaterBrowserType，匹配对应的浏览按钮
            List<String> relateEbuilderBrowserTypeList = new ArrayList<>(fieldIdEbuilderRelaterBrowserTypeMap.values());
            // Browsers are fetched in one call for all collected types, and each browser is
            // matched to fields by type ignoring case, so one browser can update several fields.
            List<CustomBrowserEntity> ebuilderCustomBrowsers = customBrowserService.getEBCustomBrowserInfo(relateEbuilderBrowserTypeList, user.getTenantKey());
            for (CustomBrowserEntity ebuilderCustomBrowser : ebuilderCustomBrowsers) {
                String browserType = Util.null2String(ebuilderCustomBrowser.getBrowserType());
                for (Map.Entry<String, String> entry : fieldIdEbuilderRelaterBrowserTypeMap.entrySet()) {
                    if (!browserType.equalsIgnoreCase(entry.getValue())) {
                        continue;
                    }
                    Map<String, Object> field = fieldMap.get(entry.getKey());
                    // otherProperties is serialized and parsed again so both string and object
                    // values can be read; a row with no usable config is skipped.
                    JSONObject fieldConfig = JSONObject.parseObject(StringUtils.toJSONString(field.get("otherProperties")));
                    if (Util.isEmpty(fieldConfig)) {
                        continue;
                    }
                    fieldConfig.put("ebuilderRelateBrowser", true);
                    Object browserTypeObj = fieldConfig.get("browserType");
                    // When browserType inside the config is an object it gains the browser's objId
                    // as sformId and its primaryKey; the whole config is then written back to the
                    // row as a JSON string.
                    if (Util.isNotEmpty(browserTypeObj) && (browserTypeObj instanceof Map)) {
                        ((Map<String, String>) browserTypeObj).put("sformId", Util.null2String(ebuilderCustomBrowser.getObjId()));
                        ((Map<String, String>) browserTypeObj).put("primaryKey", Util.null2String(ebuilderCustomBrowser.getPrimaryKey()));
                    }
                    field.put("otherProperties", fieldConfig.toJSONString());
                }
            }
        }
    }


    public boolean checkIsDoMultiSelect(ListField listField) {
        // Returns true for data and flow status, for Department, Subcompany and Employee keys, for
        // the creator and updater fields, for HRM multi-select keys, and for option-type keys on
        // non-system fields that have no complexId.
        boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(listField.getFieldId()));

        // getFieldId is dereferenced here, so the field id must be set.
        if (listField.getFieldId().equals(SystemFieldEnum.data_status.getFieldId()) ||
                listField.getFieldId().equals(SystemFieldEnum.flow_status.getFieldId())) {
            return true;
        }
        return "Department".equals(StringUtils.toString(listField.getComponentKey()))
                || "Subcompany".equals(StringUtils.toString(listField.getComponentKey()))
                || "Employee".equals(StringUtils.toString(listField.getComponentKey()))
                || StringUtils.toString(SystemFieldEnum.creator.getFieldId()).equals(StringUtils.toString(listField.getFieldId()))
                || StringUtils.toString(SystemFieldEnum.updater.getFieldId()).equals(StringUtils.toString(listField.getFieldId()))
                || (checkSelect(StringUtils.toString(listField.getComponentKey())) && Util.isEmpty(listField.getComplexId())
                && !isSystemField)
                || ComponentKeyAndDesc.isHrmMultiSelect(StringUtils.toString(listField.getComponentKey()));
    }

    public static void publish(com.zalmevel.ebuilder.form.common.entity.list.List list, User user, EventBusMessageType type) {
        // Publishes with originList set to null.
        publish(list, null, user, type);
    }

    public static void publish(com.zalmevel.ebuilder.form.common.entity.list.List list, com.zalmevel.ebuilder.form.common.entity.list.List originList, User user, EventBusMessageType type) {
        // Builds a list event carrying type, user, new list and optional original list and posts
        // it on the EventBus of the list module, where its registered subscribers receive it.
        EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.list);
        ListEventBusMessage message = new ListEventBusMessage();
        message.setType(type);
        message.setUser(user);
        message.setList(list);
        message.setOriginList(originList);
        instance.post(message);
    }

    // 按字段选项补全分组设置：选项类字段同步选项名称并补齐缺失分组，级联字段只更新分组名称
    public static <T extends ViewGroupSet> void fillOptionsForGroupSet(Long groupId, List<T> listGroupSets, FilterDefaultSetEntity filterDefaultSetEntity, String componentKey, Class<T> setClass) {

        // Keys that are neither option keys nor Switch leave the sets as they are, except
        // Cascader, whose set names are refreshed from the flattened option tree; a set whose
        // optionId is no longer in the tree gets a null name, and Cascader sets are neither added
        // nor removed.
        if (!(ComponentKeyAndDesc.isOptionKey(componentKey) || ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey))) {
            if ("Cascader".equals(componentKey)) {
                Map<String, Object> fieldInfo = filterDefaultSetEntity.getFieldInfo();
                List<Map<String, Object>> options = (List<Map<String, Object>>) fieldInfo.getOrDefault("options", Collections.emptyList());
                Map<String, String> optionId2NameMap = new HashMap<>();
                getChildren(optionId2NameMap, options);
                for (T listGroupSet : listGroupSets) {
                    String optionName = optionId2NameMap.get(listGroupSet.getOptionId());
                    listGroupSet.setSetName(optionName);
                }
            }
            return;
        }

        Map<String, Object> fieldInfo = filterDefaultSetEntity.getFieldInfo();
        // Options are converted by a JSON round trip into OptionEntity beans so value and name can
        // be read the same way.
        List<OptionEntity> options = ((List<Map<String, Object>>) fieldInfo.getOrDefault("options", Collections.emptyList())).stream()
                .map(e -> JSONObject.parseObject(JSONObject.toJSONString(e), OptionEntity.class)).collect(Collectors.toList());

        Map<String, T> setMap = Util.toMap(listGroupSets, ViewGroupSet::getOptionId, e -> e);

        List<String> values = options.stream().map(OptionEntity::getValue).collect(Collectors.toList());

        // New sets are numbered after the highest existing show order, never below the list size.
        // Example: two sets with orders 2 and 5 start new sets at 5, then 6; three sets with no
        // orders start at 3; an empty list starts at 0.
        Optional<T> max = listGroupSets.stream().max(Comparator.comparing(e -> Util.emptyOr(e.getShowOrder(), 0)));
        int maxOrder = max.isPresent() ? Util.emptyOr(max.get().getShowOrder(), listGroupSets.size()) : 0;
        maxOrder = Math.max(maxOrder, listGroupSets.size());

        for (OptionEntity option : options) {
            T groupSet = setMap.get(option.getValue());
            if (Util.isEmpty(groupSet)) {
                try {
                    // Reflection needs an accessible no-argument constructor; a failure is logged
                    // and that option gets no set while the loop goes on. Each new set is shown
                    // and named after its option.
                    groupSet = setClass.newInstance();
                    groupSet.setOptionId(option.getValue());
                    groupSet.setGroupId(groupId);
                    groupSet.setIsShow(true);
                    groupSet.setShowOrder(maxOrder++);
                    groupSet.setSetName(option.getName());

                    listGroupSets.add(groupSet);
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            } else {
                // Existing sets keep their order and visibility; only a changed name is copied
                // from the option.
                if (!Util.equals(groupSet.getSetName(), option.getName())) {
                    groupSet.setSetName(option.getName());
                }
            }
        }
        //这只是只保留最新的选项值对数据
        listGroupSets.removeIf(t -> !values.contains(t.getOptionId()));
    }

    /**
     * Depth-first walk mapping each option value to its label, children before their parent; a
     * repeated value keeps the label written last.
     */
    private static void getChildren(final Map<String, String> optionId2NameMap, final List<Map<String, Object>> options) {
        for (Map<String, Object> option : options) {
            if (Util.isNotEmpty(option.get("children"))) {
                getChildren(optionId2NameMap, (List<Map<String, Object>>) option.get("children"));
            }
            optionId2NameMap.put(Util.null2String(option.get("value")), Util.null2String(option.get("label")));
        }
    }

    // 处理字段对象的conditionType
    public List<Map<String, Object>> handleFieldConditonType(Long objId, SimpleEmployee user, List<Map<String, Object>> resultList) {
        // Rows are changed in place and the same list is returned; if the object has no fields the
        // rows come back untouched.
        Map<Long, IField> fieldMap = Util.toMap(fieldPublicDao.getFieldsByObjId(objId, user), BaseEntity::getId, e -> e);
        if (MapUtils.isEmpty(fieldMap)) {
            return resultList;
        }
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        boolean isVform = vformUtil.checkVformByObjId(objId);
        resultList.forEach(e -> {
            Long fieldId = Util.getLongValue(Util.null2String(e.get("fieldId")));
            String componentKey = Util.null2String(e.get("componentKey"));
            boolean multiSelect = Boolean.parseBoolean(Util.null2String(e.get("multiSelect")));
            boolean richField = false;
            IField iField = fieldMap.get(fieldId);
            if (Util.isNotEmpty(iField)) {
                // multiSelect starts from the row, is replaced by the field's own flag when that
                // is set, and for system fields absent from the object's field list comes from the
                // system field definition.
                multiSelect = Util.isEmpty(iField.getMultiSelect()) ? multiSelect : iField.getMultiSelect();
                richField = fieldsUtil.isRichField(iField);
            } else if (SystemFieldEnum.checkSystemField(StringUtils.toString(fieldId))) {
                multiSelect = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(fieldId)).getMultiSelect();
            }
            // Rich fields pass false as the fourth argument, and the last argument is true for
            // physical-table or vform objects. The first returned condition type becomes the
            // default value.
            List<FilterConditionTypeEnum> filterConditionTypeEnums = FilterConditionTypeEnum.getValues(
                    ListComponentKeyUtil.getComponentKey(fieldId, componentKey),
                    multiSelect, fieldId, !richField, new HashMap<>(), isPhysical || isVform);
            if (Util.isNotEmpty(filterConditionTypeEnums)) {
                e.put("conditionType", filterConditionTypeEnums);
                e.put("conditionTypeValue", filterConditionTypeEnums.get(0).getId());
            }
        });
        return resultList;
    }

    /**
     * 获取列表字段的折行类型
     */
    public static void getListFieldWrap(ListField listField) {
        // Fields with a wrap setting keep it; empty ones get whole.
        if (Util.isEmpty(listField.getWrapSetting())) {
            listField.setWrapSetting("whole");
        }
    }

    public static void getListFieldWrap(List<ListField> listFields) {
        listFields.forEach(listField -> getListFieldWrap(listField));
    }

    /**
     *  解析显示单位status
     */
    public Map<String,Object> getShowUnitStatus(String showUnit,SimpleEmployee user){
        // Parses the show-unit JSON; for unitType custom with a label id, nameAlias is replaced by
        // the multilingual text for that label and user. On an error it logs and returns what it
        // has: an empty map if parsing failed, or the parsed map if a later step failed.
        Map<String,Object> result = new HashMap<>();
        try {
            if (Util.isNotEmpty(showUnit)){
                result = JSONObject.parseObject(showUnit,Map.class);
                String unitType = Util.null2String(result.get("unitType"));
                if ("custom".equals(unitType)){
                    Map<String,Object> customNameMap =(Map<String,Object>)result.get("customName");
                    String labelId = Util.null2String(customNameMap.get("nameAliasLabelId"));
                    String nameAlias = Util.null2String(customNameMap.get("nameAlias"));
                    if (Util.isNotEmpty(labelId)){
                        String realName = mutilangSetHelper.replaceMultilangsetData(nameAlias,"",user.getEmployeeId(),user.getTenantKey(),Util.getLongValue(labelId)) ;
                        customNameMap.put("nameAlias",realName);
                    }
                }
            }
        }catch (Exception e){
            log.error("getShowUnitStatus Error:{}",e);
        }
        return result;
    }

    /**
     * 初始化showUnit
     */
    public Map<String,Object> initShowUnitMap(String showUnit,String nameAliasLabelId){
        // Builds a default custom show unit: divide by "1", marked new, with the given alias and
        // the optional label id inside customName; the map itself is returned.
        Map<String,Object> result = new HashMap<>();
        try {
            Map<String,Object> showUnitMap = new HashMap<>();
            showUnitMap.put("formatType","divide");
            showUnitMap.put("formatValue","1");
            showUnitMap.put("isNew",true);
            showUnitMap.put("unitType","custom");
            Map<String,Object> customNameMap = new HashMap<>();
            customNameMap.put("nameAlias",showUnit);
            if (Util.isNotEmpty(nameAliasLabelId)){
                customNameMap.put("nameAliasLabelId",nameAliasLabelId);
            }
            showUnitMap.put("customName",customNameMap);
            showUnit = JSONObject.toJSONString(showUnitMap);
            result = showUnitMap;
        }catch (Exception e){
            log.error("initShowUnitMap Error:{}",e);
        }
        return result;
    }

    /**
     * 当选项被归档时，选项名称追加中文描述：【原名称】（已封存）
     */
    public String getArchiveOptionName(String archive, String optionName){
        // Only archive "1" adds the suffix: "Red" becomes "Red(" plus the text of label 231495,
        // default 已封存, plus ")"; any other archive value returns the name unchanged.
        if ("1".equals(archive)){
            optionName = Util.null2String(optionName)+"("+SystemEnv.getHtmlLabelName(231495L,"已封存")+")";
        }
        return optionName;
    }

    public com.zalmevel.ebuilder.form.common.entity.list.List selectByPrimaryKey(Long listId) {
        return ebCommonlistDao.selectByPrimaryKey(Util.getLongValue(listId));
    }

    public Long getObjIdByListId(Long listId) {
        com.zalmevel.ebuilder.form.common.entity.list.List list = this.selectByPrimaryKey(listId);
        // A missing list gives 0 rather than null.
        if (list == null){
            return 0L;
        }
        return list.getObjId();
    }

    public @NotNull Map<String, String> getFieldIdToNameList(SimpleEmployee user, Obj obj, com.zalmevel.ebuilder.form.common.entity.list.List list, Long formId) {
        // Maps field id string to display name. Vform objects use the object's own fields
        // including detail tables; other forms use all fields of the list's object, so list must
        // be non-null there, and detail fields get their sub-table name in brackets, e.g. Amount
        // in a sub-table named Items becomes Amount[Items].
        List<Map<String, Object>> fieldIdToNameList = new ArrayList<>();
        if (obj !=null && "vform".equals(obj.getTableType())){
            List<VformField> fields = vformUtil.getVformFields(obj.getId(), true, user.getTenantKey());
            for (VformField field : fields) {
                Map<String, Object> fieldIdToNameMap = new HashMap<>(4);
                fieldIdToNameMap.put("id",StringUtils.toString(field.getId()));
                fieldIdToNameMap.put("show_name", StringUtils.toString(field.getShowName()));
                fieldIdToNameList.add(fieldIdToNameMap);
            }
        } else {
            List<Field> fields = fieldPublicDao.getAllFieldsByObjId(list.getObjId(), user);
            List<Map<String, Object>> subTableName = Optional.ofNullable(ebCommonlistDao.selectSubFieldNameList(formId, user.getTenantKey())).orElse(Collections.emptyList());
            // A repeated sub-table id keeps the first name.
            Map<String, String> subTableIdToName = subTableName.stream().collect(Collectors.toMap(st -> Util.null2String(st.get("id")),st -> Util.null2String(st.get("show_name")),(k1, k2) -> k1));
            fields.forEach(field -> {
                Map<String, Object> fieldIdToNameMap = new HashMap<>(4);
                fieldIdToNameMap.put("id",StringUtils.toString(field.getId()));
                String fieldShowName = StringUtils.toString(field.getShowName());
                if(field.getSubFormId()!=null && field.getSubFormId()>0){
                    fieldShowName=fieldShowName+"["+Util.null2String(subTableIdToName.get(Util.null2String(field.getSubFormId())))+"]";
                }
                fieldIdToNameMap.put("show_name",fieldShowName);
                fieldIdToNameList.add(fieldIdToNameMap);
            });
        }
        Map<String, String> fieldIdToName = new HashMap<>();
        for(Map<String, Object> map: fieldIdToNameList){
            fieldIdToName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("show_name")));
        }
        return fieldIdToName;
    }

    public @Nullable Map<String, String> getCascaderOptionMap(String fieldId,String templateId) {
        // Asks the option service for the field's options, including the other option through
        // needOther, for the current employee, and maps option valueKey to name with the first
        // name winning on repeats. Any failure, including no entry for the field id, is logged and
        // leaves the map empty.
        Map<String, String> optionValueMap = new HashMap<>();
        try{
            List<FormOptionDataDto> searchParams = new ArrayList<>();
            FormOptionDataDto formOptionDataDto = new FormOptionDataDto();
            formOptionDataDto.setFieldId(fieldId);
            if(Util.isNotEmpty(templateId)){
                formOptionDataDto.setTemplateId(templateId);
            }
            Map<String, Object> customParams = new HashMap<>();
            customParams.put("needOther", true);
            formOptionDataDto.setCustomParam(customParams);
            searchParams.add(formOptionDataDto);
            Map<String, List<FieldOption>> options = formOptionDataService.listFieldOptionByFieldIdAndParam(searchParams, true, UserUtils.getCurrentEmp());
            optionValueMap = options.get(fieldId).stream().collect(Collectors.toMap(FieldOption::getValueKey, FieldOption::getName, (k1, k2) -> k1));
        } catch (Exception e){
            log.error("getCascaderOptionMap error:{}", e);
        }
        return optionValueMap;
    }

    /**
     * 获取是否查看明细配置
     * @param field 字段对象
     * @param viewDataDetail 查看明细配置
     * @return 是否查看明细
     */
    public static Boolean getViewDataDetail(IField field, Integer viewDataDetail){
        // The explicit viewDataDetail argument wins over the field config; without it the
        // viewDataDetail flag in the field's otherProperties is used, and true is the default when
        // the field, its properties or the flag are absent.
        Boolean viewDataDetailForm = true;
        String otherProperties;
        JSONObject otherPropertiesJson;
        if (Util.isNotEmpty(field) && Util.isNotEmpty(field.getOtherProperties())){
            otherProperties = field.getOtherProperties();
            otherPropertiesJson = JSONObject.parseObject(otherProperties);
            viewDataDetailForm = Util.emptyOr(otherPropertiesJson.getBoolean("viewDataDetail"), true);
        }
        //传入的查看明细配置优先于字段配置
        if(Util.isNotEmpty(viewDataDetail)){
            return Util.getBooleanValue(Util.null2String(viewDataDetail));
        }
        return viewDataDetailForm;
    }

    /**
     * 校验字段是否可以设置查看明细
     * @param field 字段对象
     */
    public static Boolean checkCanSetViewDataDetail(IField field){
        // Only the creator and updater system fields and relate-type components may set
        // view-detail; a null field gives false.
        if (Util.isEmpty(field)){
            return false;
        }
        String componentKey = field.getComponentKey();
        Long id = field.getId();
        Boolean canSetViewDataDetail = false;
        //创建人、更新人或关联组件才能设置查看明细
        if (SystemFieldEnum.creator.getFieldId().equals(id) || SystemFieldEnum.updater.getFieldId().equals(id)
        ){
            canSetViewDataDetail = true;
        }
        if (ComponentKeyAndDesc.isRelateField(componentKey)) {
            canSetViewDataDetail = true;
        }
        return canSetViewDataDetail;
    }

}
