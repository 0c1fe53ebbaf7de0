package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.service.batch.EbCommonExportService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private FieldService fieldService;

    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    @Autowired
    private FilterDefaultSetService filterDefaultSetService;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Qualifier("ebuilderform_EbCommonExportServiceImpl")
    @Autowired
    private EbCommonExportService ebCommonexportService;

    public List<String> filterFieldForBatchAddOrUpdate = Arrays.asList("1", "2", "3", "4", "5", "6", "8", "9", "10", "11", "12", "14", "15", "16");

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;

    @Autowired
    private FieldPublicDao fieldPublicDao;


    /**
     * Rewrites the key in place, so the caller's maps change. File and image fields both become
     * "Document"; a null or empty list is left as is.
     */
    public static void setComponentKey(List<Map<String, Object>> resultList) {
        List<String> components = Arrays.asList("FileComponent", "ImageComponent");
        if (Util.isNotEmpty(resultList)) {
            for (Map<String, Object> field : resultList) {
                if (components.contains(Util.null2String(field.get("componentKey")))) {
                    field.put("componentKey", "Document");
                }
            }
        }
    }

    /**
     * Fills "options" on the field map. If otherProperties marks a template (hasTemplate or a
     * templateId), options come from that select template; otherwise they are the field's own
     * select options.
     */
    private void setDisableGroupSearch(Map<String, Object> fieldInfo, String fieldId, String componentKey, SimpleEmployee user) {
        Long objId = Util.getLongValue(Util.null2String(fieldInfo.get("objId")), 0L);
        boolean hasTemplate = false;
        Long templateId = 0L;
        if (Util.isNotEmpty(MapUtil.getObjectIgnoreCase(fieldInfo,"otherProperties"))) {
            JSONObject otherPropertiesJson = JSONObject.parseObject(Util.null2String(MapUtil.getObjectIgnoreCase(fieldInfo,"otherProperties")));
            hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate"))) || Util.isNotEmpty(otherPropertiesJson.get("templateId"));
            templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
        }
        List<Map<String, Object>> options = new ArrayList<>();
        if (hasTemplate) {
            // Cascader templates are turned into cascader option maps; other template fields
            // become flat value/name/parentId entries.
            if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(fieldInfo.get("componentKey"))) {
                List<FormDataTemplateDetailDto> rawData = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId,user.getTenantKey(), null);
                List<Map<String, Object>> cascaderOptions = CascaderFieldServiceImpl.getCascaderOptionsMap(rawData);
                options.addAll(cascaderOptions);
            } else {
                List<FormDataTemplateDetailDto> detailDtos = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, user.getTenantKey());
                for (FormDataTemplateDetailDto dataTemplateDetailDto : detailDtos) {
                    options.add(MapUtil.constructMap("value",dataTemplateDetailDto.getValueKey(),"name",dataTemplateDetailDto.getName(),"parentId",dataTemplateDetailDto.getParentId()));
                }
            }
        } else {
            options = ebCommonlistFilterDao.getSelectFieldOptions(objId, fieldId + "", user.getTenantKey());
        }
        boolean disableGroupSearch = false;
        // && binds tighter than ||, so a Cascader field enters this block even when it has no
        // options, while other option fields need at least one option.
        if (ComponentKeyAndDesc.isOptionKey(componentKey) && Util.isNotEmpty(options)||ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)) {
            disableGroupSearch = options.stream().anyMatch(e -> Util.isNotEmpty(StringUtils.toString(e.get("value"))) && !VformUtil.numberPat.matcher(StringUtils.toString(e.get("value"))).find());
            fieldInfo.put("options", options);
        }
        fieldInfo.put("disableGroupSearch", false);
    }

    /**
     * Returns true when the field may take part in batch add or update. Fields are excluded if
     * their fieldId is in filterFieldForBatchAddOrUpdate, if their componentKey is one of the
     * listed kinds (compared ignoring case), or if they are a RadioBox inside a complex field
     * (complexId > 0).
     */
    private boolean filterFieldForBatchAddOrUpdate(Map<String, Object> fieldMap) {
        return !filterFieldForBatchAddOrUpdate.contains(Util.null2String(fieldMap.get("fieldId"))) &&
                !"SerialNumber".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"DataSource".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"Monitor".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"ComboSelect".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"operate".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !ComponentType.MultiLanguage.name().equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !("RadioBox".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                        Util.getLongValue(Util.null2String(fieldMap.get("complexId"))) > 0);

    }

    private boolean openClassfication(Long objId, String tenantKey) {
        return classficationHelper.openClassfication(objId, tenantKey);
    }

    /**
     * Cached per objId. The index is objId, type, tenant, listId and subFormId, and entries expire
     * after 1800. isVirtualForm is not part of the index.
     */
    @Override
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getDetailFieldsByObjId.getKey(#objId)", index = "{#objId,#type,#user?.tenantKey?:'',#listId,#subFormId}", tableNames = "ebdf_child_form_field"
            , expireTime = 1800, cacheModule = "EBUILDER_FORM", depict = "表单字段信息缓存")
    public List<Map<String, Object>> getDetailFieldsByObjId(Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId) {
        // Passes isBatchSet as null, which leads to source null and thirdPartyFlag 1, so the
        // third-party field filter is not applied.
        return getDetailFieldsByObjId(objId, type, user, isVirtualForm, subFormId, listId, null);
    }

    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId, Integer isBatchSet) {
        return getDetailFieldsByObjId(objId, type, user, isVirtualForm, subFormId, listId, isBatchSet, null);
    }

    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId, Integer isBatchSet, String source) {
        return getDetailFieldsByObjId(objId, type, user, isVirtualForm, subFormId, listId, isBatchSet, source, 1);

    }

    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId, Integer isBatchSet, String source, Integer thirdPartyFlag) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Batch-set requests get an empty list without any lookup.
        if (isBatchSet != null && isBatchSet == 1) {
            return resultList;
        }
        // Looked up before branching because handleDetailFields needs the form id to resolve
        // sub-form names and indexes.
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        // filter, search and quickSearch share one query that leaves out non-inputable fields.
        // Every other type uses the branches below.
        if (!"filter".equals(type) && !"search".equals(type) && !"quickSearch".equals(type)) {
            if ("order".equals(type)) {
                resultList = Optional.ofNullable(ebCommonlistPublicDao.getDetailFieldsByObjIdForOrder(objId, user, subFormId))
                        .orElse(new ArrayList<>());
                // For ordering, multi-value components are kept only when "single" is "1", meaning
                // the component value is sorted by itself. All other components are kept.
                resultList = resultList.stream().filter(e -> {
                    String componentKey = Util.null2String(e.get("componentKey"));
                    boolean flag = false;
                    String single = Util.null2String(e.get("single"));
                    if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                        if ("1".equals(single)) {
                            // 组件值自身进行排序
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                    return flag;
                }).collect(Collectors.toList());
            } else if ("export".equals(type)) {
                resultList = ebCommonlistPublicDao.getDetailFieldsByObjId(objId, subFormId, user);
                // The export field list is narrowed for this list, and related fields are adjusted
                // in place.
                resultList = ebCommonexportService.filterField(resultList, objId, listId, user);
                ebCommonexportService.filterRelateField(resultList);
            } else if (isVirtualForm) {
                Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
                List<Map<String, Object>> resultList1 = ebCommonlistDao.getDetailFieldsByFormId(
                        objDao.getFormIdById(virtualform.getObjid1(), user.getTenantKey()), user.getTenantKey(), subFormId);
                List<Map<String, Object>> resultList2 = ebCommonlistDao.getDetailFieldsByFormId(
                        objDao.getFormIdById(virtualform.getObjid2(), user.getTenantKey()), user.getTenantKey(), subFormId);
                resultList.addAll(resultList1);
                resultList.addAll(resultList2);
            } else {
                resultList = ebCommonlistPublicDao.getDetailFieldsByObjId(objId, subFormId, user);
            }
        } else {
            resultList = ebCommonlistPublicDao.getDetailFieldsByFormIdForFilterWithoutUnInputable(objId, user, subFormId);
        }
        // A null or empty result returns an immutable empty list, so callers must not add to it.
        if (resultList == null || resultList.isEmpty()) {
            return Collections.emptyList();
        }
        resultList = handleDetailFields(objId, type, user, source, formId, resultList);
        if ("filter".equals(type)) {
            resultList = ebCommonlistUtil.handleFieldConditonType(objId, user, resultList);
        } else if ("exportDataField".equals(type)) {
            resultList = resultList.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
        }
        boolean filterThirdField = true;
        // Without a listId, third-party fields may be filtered. With a listId, filtering happens
        // only if the list exists and its thirdPartyFlag is 0. A listId with no matching row
        // disables filtering.
        if (listId != null) {
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
            filterThirdField = list != null && Util.getIntValue(list.getThirdPartyFlag()) == 0;
        }
        // A null thirdPartyFlag never filters. Only an explicit 0 does.
        if (Util.equals(Integer.valueOf(0), thirdPartyFlag) && filterThirdField) {
            resultList = fieldPublicDao.filterEBBackFieldMaps(resultList, TPSearchDto.systemConfig, user);
        }
        return resultList;
    }

    @Override
    @NotNull
    public List<Map<String, Object>> handleDetailFields(Long objId, String type, SimpleEmployee user, String source, Long formId, List<Map<String, Object>> resultList) {
        // Maps a sub-form id to that sub-form's config. It is used further down for the name
        // suffix and subFormIndex.
        Map<String, Map<String, Object>> detailFormConfig =  ebCommonlistUtil.getDetailFormConfig(formId, user);
        List<Long> allObjIds = Arrays.asList(objId);
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
        // Encrypted fields are removed only for types the encrypt helper excludes, and only when
        // the object has fields.
        if (encryptHelper.shouldExcludeEncryptField(type) && Util.isNotEmpty(allFields)) {
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields.stream().map(n -> n.getId()).collect(Collectors.toList()));
            resultList = encryptHelper.filterFields(resultList, encryptFieldIds);
        }
        // Remote requests skip combo-select packaging.
        if (!"remote".equals(type)) {
            //组装组合框内容
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(), user.getTenantKey());
            resultList = complexFieldHelper.packageComboSelect(resultList, objId, allFields, comboFieldInfoMap, user.getTenantKey());
        }
        Map<Long, FormField> relateFormFields = ebCommonlistUtil.getRelateFields(resultList, user);
        for (Map<String, Object> map : resultList) {
            // Values of 0 or more become a boolean: 1 means true, 0 means false.
            int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
            if (canNotLink >= 0) {
                //多选字段是否不能联动：1是0否
                map.put("canNotLink", canNotLink != 0);
            }
            String componentKey = StringUtils.toString(map.get("componentKey"));
            // Reads canNotLink after the conversion above, so multiSelect follows the converted
            // value. Moving this line above it would change what it reads.
            map.put("multiSelect", Util.getBooleanValue(StringUtils.toString(map.get("canNotLink"))));
            // Multi-select components are always marked as not linkable, whatever the stored value
            // says.
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            if (componentKey.equals("TextArea")) {
                map.put("richEditor", fieldService.richEditor(Util.getLongValue(Util.null2String(map.get("fieldId")))));
            }
            map.put("objId", Util.null2String(map.get("objId")));
        }
        // Runs after the loop, so related-browser data sees the normalised objId string and the
        // flags set above.
        ebCommonlistUtil.setEbuilderRelateBrowser(resultList, user, relateFormFields);
        // Only fields for the advanced search page get default-value handling.
        if ("filter".equals(type)) {
            /**只有取高级查询界面的字段才好处理默认值**/
            for (Map<String, Object> fieldInfo : resultList) {
                fieldInfo.put("isChangeMultiSelect", true);
                fieldInfo.put("searchType", type);
                filterDefaultSetService.getFieldInfoForDefaultSet(user, fieldInfo);
            }
        }
        // Entries without a fieldId are skipped. The ids are used to fetch translated labels in
        // one call.
        List<Long> fieldIds = resultList.stream().filter(e -> Util.isNotEmpty(e.get("fieldId")))
                .map(e -> Util.null2String(e.get("fieldId"))).map(Util::getLongValue)
                .collect(Collectors.toList());
        Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            String fieldType = StringUtils.toString(map.get("fieldType"));
            String fieldId = StringUtils.toString(map.get("fieldId"));
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            // A system field's translated name takes priority. Otherwise the i18n label replaces
            // fieldName only when one exists for that fieldId.
            if(isSystemField){
                map.put("fieldName", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
            } else if(fieldIdToLabelValue.containsKey(fieldId)) {
                map.put("fieldName", fieldIdToLabelValue.get(fieldId));
            }
            // Quick search is offered only for filter requests: string fields of the listed
            // components (matched ignoring case), plus fieldId "1". This is the same key set as
            // filterCanQuickComponentKeys.
            if ("filter".equals(type) && (
                    "string".equals(fieldType) && (
                            "text".equalsIgnoreCase(componentKey)
                                    || "numbercomponent".equalsIgnoreCase(componentKey)
                                    || "money".equalsIgnoreCase(componentKey)
                                    || "email".equalsIgnoreCase(componentKey)
                                    || "idcard".equalsIgnoreCase(componentKey)
                                    || "textarea".equalsIgnoreCase(componentKey)
                                    || "phone".equalsIgnoreCase(componentKey)
                                    || "mobile".equalsIgnoreCase(componentKey)
                                    || "serialnumber".equalsIgnoreCase(componentKey))
                            || "1".equals(fieldId)



            )
            ) {
                map.put("canQuick", true);
            }

            // A field whose subFormId has no config gets an empty map. Its subFormName is then "",
            // so its name gets a "[]" suffix.
            Map<String, Object> subFormConfig = detailFormConfig.getOrDefault(Util.null2String(map.get("subFormId")), new HashMap<>());
            String subFormName = Util.null2String(subFormConfig.get(Util.null2String(map.get("subFormId"))));
            // Adds the sub-form name to the field name, e.g. "Amount" in sub-form "Items" becomes
            // "Amount[Items]". Remote requests and template sources keep the bare name.
            if (!"remote".equals(type) && !"template".equalsIgnoreCase(source)) {
                map.put("fieldName", StringUtils.toString(map.get("fieldName")) + "[" + subFormName + "]");
            }
            map.put("subFormIndex", Util.null2String(subFormConfig.get("subFormIndex")));
            // A subFormName already on the field is kept.
            if (StringUtils.isEmpty(map.get("subFormName"))) {
                map.put("subFormName", subFormName);
            }
        }
        // filter and exportDataField post-processing also happens here, so callers of
        // handleDetailFields get the same result without going through getDetailFieldsByObjId.
        if ("filter".equals(type)) {
            resultList = ebCommonlistUtil.handleFieldConditonType(objId, user, resultList);
        } else if ("exportDataField".equals(type)) {
            resultList = resultList.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
        }
        return resultList;
    }


    /**
     * If objId is a main object, returns one entry per sub-form with isDetailtable true. Otherwise
     * objId is treated as a sub-form, and its owning object is returned as a single entry with
     * isDetailtable false. An unknown id returns an empty list.
     */
    @Override
    public List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee user, Integer thirdPartyFlag) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());

        if (Util.isNotEmpty(obj)) {
            Map<String, String> detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(Util.getLongValue(obj.getFormId()), user);
            for (Map.Entry<String, String> entry : detailFormNameMap.entrySet()) {
                resultList.add(MapUtil.constructMap("id", entry.getKey()
                        , "content", entry.getValue()
                        , "mainObjName", obj.getObjName()
                        , "isDetailtable", true)
                );
            }
        } else {
            EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, user.getTenantKey());
            if (Util.isNotEmpty(ebSubFormInfo)) {
                // The owning object is looked up with the current tenant key from UserUtils, not
                // with user's tenant key.
                obj = objDao.selectByPrimaryKey(ebSubFormInfo.getObjId(), UserUtils.getCurrentTenantKey());
                if (Util.isNotEmpty(obj)) {
                    resultList.add(MapUtil.constructMap("id", StringUtils.toString(obj.getId())
                            , "content", obj.getObjName()
                            , "mainObjName", obj.getObjName()
                            , "isDetailtable", false)
                    );
                }
            }
        }
        return resultList;
    }

    @Override
    public List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee user) {
        // Defaults thirdPartyFlag to 1.
        return getDetailFormByObjId(objId, user, 1);
    }

    /**
     * The lowercase component keys that make a string field quick-searchable in filter mode.
     */
    public static final List<String> filterCanQuickComponentKeys = Arrays.asList("text", "numbercomponent", "money", "email", "idcard"
            , "textarea", "phone", "mobile", "serialnumber");

}
