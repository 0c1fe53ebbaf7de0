/*
 * Looks up field metadata for form objects and returns it as ModuleField, Field or plain maps.
 * Nearly every lookup first reads the object, through comInfoCache or objDao, and branches on its
 * table type. For "physical" it builds fields from the form SDK's FormField and FormTableField
 * records, narrows them with MultiPhysicalTableService and the third-party filters at the end of
 * the class, and otherwise hands the same request to FieldDao. Many public methods are cached by
 * the WeaverCacheComInfo annotation under a key derived from objId, while getFieldById reads and
 * writes EbCache itself. Overloads mostly funnel into one full-argument version, often with a
 * SimpleEmployee that carries only the tenant key.
 */
package com.zalmevel.ebuilder.form.base.dao.field;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.form.param.FieldManageParam;
import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableFieldService;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldEntity;
import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsFieldEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetFields;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetSubForms;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.zalmevel.ebuilder.form.base.utils.FieldsUtil.isSystemField;
import static com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc.getType;
import static com.zalmevel.ebuilder.form.common.utils.Util.getLongValue;
import static com.zalmevel.ebuilder.form.common.utils.Util.isEmpty;
import static com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty;
import static com.zalmevel.ebuilder.form.common.utils.Util.null2String;

/**
 * 字段公共方法
 **/
@Component
@AopClass
public class FieldPublicDao {
  /**
   * Source used in the else branch of most lookups, that is, whenever the object is missing or its
   * table type is not "physical".
   */
  @Autowired
  private FieldDao fieldDao;
  /**
   * Supplies Obj records for getFields and getChildFields; the other lookups read the cached
   * EbuilderObjComInfo from comInfoCache instead.
   */
  @Autowired
  private ObjDao objDao;
  /**
   * Form SDK entry point for physical-table fields, the system field lists, and the field-id to
   * object-id lookup used when a caller passes no objId.
   */
  @Autowired
  private EbFormSDKGetFields ebFormSDKGetFields;
  /**
   * Holds EbuilderObjComInfo rows; their getTableType value picks the SDK branch or the FieldDao
   * branch.
   */
  @Autowired
  ComInfoCache comInfoCache;
  @Autowired
  private EbFormSDKGetSubForms ebFormSDKGetSubForms;
  /**
   * Read only by getChildFields, to put sub-form titles on child fields.
   */
  @Autowired
  private SubFormService subFormService;
  /**
   * Used only by getFieldById, to load one FormTableField joined with its FormField.
   */
  @Autowired
  private FormTableFieldService formTableFieldService;

  /**
   * Narrows the physical-branch results of most lookups before mapping, with overloads for
   * FormField, FormTableField, Field and map lists.
   */
  @Autowired
  private MultiPhysicalTableService multiPhysicalTableService;

  /**
   * Cache used directly only by getFieldById, under the same CacheKeyPrefixEnum.fieldDao prefix
   * that the annotated methods use.
   */
  @Autowired
  private EbCache cache;

  /**
   * Tells getAllFieldsByObjId whether the tenant shows the "tag" module, which decides if the tag
   * system fields are kept.
   */
  @Autowired
  private BaseEnvInfoService baseEnvInfoService;

  /**
   * Loads FormTableField rows by field id for filterThirdPartyFieldIds.
   */
  @Autowired
  private FormTableFieldDao formTableFieldDao;
  @Autowired
  private FormTableDao formTableDao;

  protected static final Logger logger = LoggerFactory.getLogger(FieldPublicDao.class);

  /**
   * Builds the field list offered for list statistics. For a physical object it asks the SDK for
   * undeleted fields limited to the five component keys below, runs them through the
   * multi-physical filter and maps each one to a ListStatisticsFieldEntity in SDK order. Any other
   * object gets its list from FieldDao by form id.
   */
  public List<ListStatisticsFieldEntity> getListForStatisticsByObjId(Long objId, String tenantKey) {
    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
    List<ListStatisticsFieldEntity> fields = new ArrayList<>();
    if (obj != null && "physical".equals(obj.getTableType())) {
      // The search combines subFormId 0 with every sub-form id of the form and needSubInMain true.
      // Each resulting entry carries a sub-form id only when its FormField has a SubForm.
      List<Long> subFormIds = ebFormSDKGetSubForms.getSubFormIds(obj.getFormId());
      SimpleEmployee user = new SimpleEmployee();
      user.setTenantKey(tenantKey);
      FormFieldSearchEntity entity = new FormFieldSearchEntity();
      entity.setIsDelete(0);
      entity.setSubFormId(0L);
      entity.setSubFormIds(subFormIds);
      entity.setNeedSubInMain(true);
      entity.setComponentKeyList(Arrays.asList("NumberComponent", "Money", "Monitor", "Raty", "ProgressBar"));
      List<FormField> formFields = ebFormSDKGetFields.getFieldsWithSubFormAndComplexFieldFilter(obj.getFormId(), entity, user);
      formFields = multiPhysicalTableService.filterFormFields(formFields, obj.getFormId(), user);
      for (FormField formField : formFields) {
        ListStatisticsFieldEntity entity1 = new ListStatisticsFieldEntity();
        entity1.setFieldId(formField.getId());
        entity1.setFieldShowName(formField.getTitle());
        entity1.setComponentKey(formField.getComponentKey());
        // fieldType comes from getType on the component key, so it follows componentKey rather
        // than the stored data type.
        entity1.setFieldType(getType(formField.getComponentKey()));
        entity1.setFormId(formField.getFormId());
        // A field with no SubForm gets a null subFormId.
        entity1.setSubFormId(formField.getSubForm() == null ? null : formField.getSubForm().getId());
        fields.add(entity1);
      }
    } else {
      fields = fieldDao.getListForStatisticsByFormId(obj.getFormId(), tenantKey);
    }
    return fields;
  }


  /**
   * Cached form of the id-unfiltered lookup. The index expression joins a fixed tag, objId,
   * tenantKey and the current language id, and the key prefix is CacheKeyPrefixEnum.fieldDao for
   * that objId.
   */
  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'FieldPublicDaogetFields:',#objId,#tenantKey,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<ModuleField> getFields(Long objId, String tenantKey) {
    return this.getFields(objId, null, tenantKey);
  }

  public List<ModuleField> getFields(Long objId, List<String> fieldIds, String tenantKey) {
    return getFields(objId, fieldIds, tenantKey, null);
  }

  public List<ModuleField> getFields(Long objId, List<String> fieldIds, String tenantKey, PublicFieldDto publicFieldDto) {
    return getFields(objId, fieldIds, tenantKey, publicFieldDto, null);
  }

  /**
   * Returns an object's main-form fields with system fields first. For a physical object each
   * system field becomes a ModuleField with objId 0, number 1 and empty strings for component,
   * complex and config data. Then each main-form FormTableField becomes a ModuleField with a
   * running number, its column and its table name; sub-form fields are skipped. A null fieldIds
   * keeps everything, otherwise only ids whose string form is listed survive. Objects of other
   * types are answered by FieldDao.
   */
  public List<ModuleField> getFields(Long objId, List<String> fieldIds, String tenantKey, PublicFieldDto publicFieldDto, Set<String> extraComponentKey) {
    List<ModuleField> fields = new ArrayList<>();
    Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
    if (obj != null && "physical".equals(obj.getTableType())) {
      // 添加系统字段
      List<Field> allSystemFields = ebFormSDKGetFields.getAllSystemFields();
      // Extra system fields named by the dto's SystemFieldEnum list are appended after the SDK's
      // system fields and go through the same id check.
      if (isNotEmpty(publicFieldDto) && isNotEmpty(publicFieldDto.getSystemFieldEnumList())) {
        List<Field> systemFieldsByEnum = getSystemFieldsByEnum(publicFieldDto.getSystemFieldEnumList());
        allSystemFields.addAll(systemFieldsByEnum);
      }
      for (Field field : allSystemFields) {
        // fieldIds holds strings, so the Long id is converted with null2String before the contains
        // test; id 7 matches only the entry "7".
        if (fieldIds != null && !fieldIds.contains(null2String(field.getId()))) {
          continue;
        }
        ModuleField moduleField = new ModuleField();
        moduleField.setId(field.getId());
        moduleField.setObjId(0L);
        moduleField.setObjShowName(obj.getShowName());
        moduleField.setOtherPropertiesStr("");
        moduleField.setFieldId(field.getName());
        moduleField.setFieldName(field.getShowName());
        moduleField.setComponentKey("");
        moduleField.setFieldType(field.getType());
        moduleField.setComponentKeyc("");
        moduleField.setComplexId("");
        moduleField.setConfigString("");
        moduleField.setMultiSelect(field.getMultiSelect());
        // Every system field gets number 1, while form fields below take the running counter.
        moduleField.setNumber(1);
        moduleField.setDataKey("");
        moduleField.setColumnName(field.getName());
        fields.add(moduleField);
      }

      FieldManageParam param = new FieldManageParam();
      param.setDeleteType(false);

      // extraComponentKey reaches the SDK only as the "extraComponentKey" entry of the custom
      // param map, and that map is created only for a non-empty set.
      if (Util.isNotEmpty(extraComponentKey)) {
        Map<String, Object> customParam = new HashMap<>(1);
        customParam.put("extraComponentKey", extraComponentKey);
        param.setCustomParam(customParam);
      }

      SimpleEmployee user = new SimpleEmployee();
      user.setTenantKey(tenantKey);
      Long formId = getLongValue(obj.getFormId());
      List<FormTableField> formTableFields = ebFormSDKGetFields.getFieldsWithComplexFieldAndFormTableField(formId, param, user);
      formTableFields = multiPhysicalTableService.filterFormTableFields(formTableFields, formId, user, publicFieldDto);
      // Runs after the multi-physical filter and changes the list only when publicFieldDto is
      // present with thirdPartyFlag 0.
      formTableFields = filterEbBackFormTableFields(formTableFields, publicFieldDto);
      // The counter advances only for fields that reach the list, so numbers stay consecutive. If
      // the second of three form fields sits in a sub-form, the other two get 1 and 2.
      int number = 1;
      // Keyed by form table id, so each ModuleField can report the table that holds its column; an
      // id missing from the map leaves tableName null.
      Map<Long, String> tableNameMap = multiPhysicalTableService.getTableNameMap(formId, user);
      for (FormTableField formTableField : formTableFields) {
        if (fieldIds == null || fieldIds.contains(null2String(formTableField.getFormField().getId()))) {
          if (formTableField.getFormField().getSubForm() == null) {
            ModuleField moduleField = new ModuleField();
            moduleField.setId(formTableField.getFormField().getId());
            moduleField.setObjId(objId);
            moduleField.setObjShowName(obj.getShowName());
            moduleField.setOtherPropertiesStr(formTableField.getFormField().getOtherProperties());
            moduleField.setFieldId(null2String(formTableField.getFormField().getId()));
            moduleField.setFieldName(formTableField.getFormField().getTitle());
            moduleField.setComponentKey(formTableField.getFormField().getComponentKey());
            moduleField.setFieldType(getType(formTableField.getFormField().getComponentKey()));
            moduleField.setComponentKeyc(formTableField.getFormField().getComplexField() == null ? "" : formTableField.getFormField().getComplexField().getComponentKey());
            moduleField.setComplexId(formTableField.getFormField().getComplexField() == null ? "" : null2String(formTableField.getFormField().getComplexField().getId()));
            moduleField.setConfigString(formTableField.getFormField().getOtherProperties());
            moduleField.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(formTableField.getFormField().getComponentKey(), getType(formTableField.getFormField().getComponentKey()), formTableField.getFormField().getSingle()));
            moduleField.setNumber(number);
            number++;
            moduleField.setDataKey(formTableField.getFormField().getDataKey());
            moduleField.setColumnName(formTableField.getColumnName());
            moduleField.setTableName(tableNameMap.get(formTableField.getFormTableId()));
            fields.add(moduleField);
          }
        }
      }
    } else {
      // The scope string joins 0 and the object id, giving "0,42" for objId 42.
      fields = fieldDao.getFields(tenantKey, "0," + objId, fieldIds, false);
    }

    return fields;
  }

  /**
   * Resolves field ids to Field objects; a null or empty list returns an empty list. For a
   * physical object, system fields (including operate and virtual ones) are matched first, the
   * remaining ids go to the SDK in one call, deleted fields are skipped and the rest are numbered
   * 1, 2, 3 in result order. Other objects are answered by FieldDao.
   */
  public List<Field> getFieldInfoByIds(Long objId, List<Long> fieldIds, SimpleEmployee user) {
    if (fieldIds == null || fieldIds.size() == 0) {
      return new ArrayList<>();
    }
    // 如果objId为空，取第一个非系统字段的所属模块
    if (objId != null && objId > 0) {
    } else {
      // Candidates are tried in list order until one resolves to a positive object id, skipping
      // system ids and non-positive ids. If none resolves, objId keeps the last lookup result, or
      // the original value when no candidate was tried.
      for (Long id : fieldIds) {
        if (!isSystemField(id) && id > 0) {
          objId = ebFormSDKGetFields.getObjIdByFieldId(id, user);
          if (objId != null && objId > 0) {
            break;
          }
        }
      }
    }
    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
    List<Field> fieldInfos = new ArrayList<>();
    if (obj != null && "physical".equals(obj.getTableType())) {
      List<Field> systemFields = ebFormSDKGetFields.getAllSystemFieldsWithOperateAndVirtualSystemFields();
      for (Field field : systemFields) {
        if (fieldIds.contains(field.getId())) {
          fieldInfos.add(field);
          // The matched id is removed from the caller's list, so that list is shorter after this
          // method returns. getId yields a Long, so List.remove(Object) is chosen rather than
          // removal by index.
          fieldIds.remove(field.getId());
        }
      }
      // The SDK call is skipped when every requested id was a system field.
      List<FormTableField> formTableFields = fieldIds.size() > 0 ? ebFormSDKGetFields.getFieldsWithFormTableFieldAndFormTableByfieldIds(fieldIds, user) : new ArrayList<>();
      int number = 1;
      for (FormTableField formTableField : formTableFields) {
        Field field = new Field();
        // A deleted form field is dropped and does not take a number.
        if (!formTableField.getFormField().isDelete()) {
          field.setId(formTableField.getFormField().getId());
          field.setName(formTableField.getFormField().getTitle());
          field.setObjId(objId);
          field.setType(getType(formTableField.getFormField().getComponentKey()));
          field.setShowName(formTableField.getFormField().getTitle());
          field.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(formTableField.getFormField().getComponentKey(), getType(formTableField.getFormField().getComponentKey()), formTableField.getFormField().getSingle()));
          field.setNumber(number);
          number++;
          field.setConfig(formTableField.getFormField().getOtherProperties());
          field.setSubFormId(formTableField.getFormField().getSubForm() == null ? null : formTableField.getFormField().getSubForm().getId());
          field.setComponentKey(formTableField.getFormField().getComponentKey());
          field.setFormId(formTableField.getFormField().getFormId());
          field.setOtherProperties(formTableField.getFormField().getOtherProperties());
          field.setDataKey(formTableField.getFormField().getDataKey());
          field.setColumnName(formTableField.getColumnName());
          field.setShowOrder(formTableField.getFormField().getShowOrder());
          fieldInfos.add(field);
        }
      }
    } else {
      fieldInfos = fieldDao.getFieldInfoByIds(fieldIds, user.getTenantKey());
    }
    return fieldInfos;
  }

  /**
   * Works like getFieldInfoByIds, but for a physical object any requested id that path did not
   * return is looked up in FieldDao and appended. The combined list then goes through the
   * multi-physical filter. The object is read from the objId argument exactly as given.
   */
  public List<Field> getPublicAndPhysicalFieldInfoByIds(Long objId, List<Long> fieldIds, SimpleEmployee user) {
    List<Field> fieldInfos = getFieldInfoByIds(objId, fieldIds, user);
    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
    if (obj != null && "physical".equals(obj.getTableType())) {

      List<Long> otherFieldIds = new ArrayList<>();
      List<Long> physicalfieldIds = fieldInfos.stream().map(e -> {
        return e.getId();
      }).collect(Collectors.toList());
      // System ids matched inside getFieldInfoByIds were already removed from fieldIds, so this
      // loop collects the SDK misses only, including deleted fields that were skipped there.
      for (Long fieldid : fieldIds) {
        if (!physicalfieldIds.contains(fieldid)) {
          otherFieldIds.add(fieldid);
        }
      }

      if (otherFieldIds.size() > 0) {
        fieldInfos.addAll(fieldDao.getFieldInfoByIds(otherFieldIds, user.getTenantKey()));
      }
      // 过滤多表关联
      fieldInfos = multiPhysicalTableService.filterFields(fieldInfos, obj.getFormId(), user);
    }
    return fieldInfos;
  }


  /**
   * Cached wrapper whose index also holds the id list and the tenant key. The
   * "#user?.tenantKey?:''" expression yields an empty string when the user or the key is null.
   */
  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getAllFieldsByIds:',#objId,#fieldIds,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Map<String, Object>> getAllFieldsByIds(@NotNull Long objId, List<Long> fieldIds, SimpleEmployee user) {
    // Passes no PublicFieldDto, so the multi-physical map filter gets a null dto.
    return getAllFieldsByIds(objId, fieldIds, user, null);
  }

  public List<Map<String, Object>> getAllFieldsByIds(List<Long> fieldIds, SimpleEmployee user) {
    // With no objId, the four-argument version resolves the object from the first positive
    // non-system id.
    return getAllFieldsByIds(null, fieldIds, user, null);
  }

  /**
   * 获取系统字段的部分属性
   */
  public List<Field> getSystemFieldsByEnum(List<SystemFieldEnum> systemFieldEnumList) {
    // Returns an empty list for null or empty input. Each enum value adds one Field built from its
    // field id, name, show name and type, in list order.
    List<Field> fields = new ArrayList<>();
    if (isNotEmpty(systemFieldEnumList)) {

      for (SystemFieldEnum systemFieldEnum : systemFieldEnumList) {
        fields.add(new Field(systemFieldEnum.getFieldId(), systemFieldEnum.getFieldName(), systemFieldEnum.getShowName(), systemFieldEnum.getType()));
      }

    }
    return fields;
  }

  /**
   * Returns raw field maps for the given ids. Physical objects use getFieldsByIdsCommon plus the
   * multi-physical filter keyed on "fieldId", and other objects use FieldDao. Afterwards every
   * map's "otherProperties" entry is normalised, whichever branch produced it.
   */
  public List<Map<String, Object>> getAllFieldsByIds(@Nullable Long objId, List<Long> fieldIds, SimpleEmployee user, PublicFieldDto publicFieldDto) {
    if (fieldIds == null || fieldIds.size() == 0) {
      return new ArrayList<>();
    }
    // 如果objId为空，取第一个非系统字段的所属模块
    if (objId != null && objId > 0) {
    } else {
      // Only the first candidate is looked up, unlike getFieldInfoByIds, and objId becomes 0 when
      // no candidate exists. For [3, 5001, 5002], with 3 treated as a system id, only 5001 decides
      // the object.
      Long fieldId = 0L;
      for (Long id : fieldIds) {
        if (!isSystemField(id) && id > 0) {
          fieldId = id;
          break;
        }
      }
      objId = fieldId > 0 ? ebFormSDKGetFields.getObjIdByFieldId(fieldId, user) : 0L;
    }
    List<Map<String, Object>> fields = new ArrayList<>();
    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
    if (obj != null && "physical".equals(obj.getTableType())) {
      fields = getFieldsByIdsCommon(fieldIds, user);

      fields = multiPhysicalTableService.filterMapFields(fields, obj.getFormId(), user, "fieldId", publicFieldDto);
      for (Map<String, Object> fieldMap : fields) {
        // Maps built from form fields carry no "objId" key and get the resolved id here.
        // System-field maps already hold 0 and keep it.
        if (!fieldMap.containsKey("objId")) {
          fieldMap.put("objId", objId);
        }
      }
    } else {
      fields = fieldDao.getAllFieldsByIds(fieldIds, user.getTenantKey());
    }

    for (Map<String, Object> field : fields) {
      // 兼容otherProperties键名大小写不一致的情况
      field.put("otherProperties", MapUtil.getObjectIgnoreCase(field, "otherProperties"));
      // When the normalised value is empty, the "config" entry is copied in instead.
      if (Util.isEmpty(field.get("otherProperties"))) {
        field.put("otherProperties", field.get("config"));
      }
    }

    return fields;
  }


  public Field getFieldById(Long fieldId, String tenantKey) {
    // Builds a SimpleEmployee that carries only the tenant key.
    SimpleEmployee user = new SimpleEmployee();
    user.setTenantKey(tenantKey);
    return getFieldById(fieldId, user);
  }

  public Field getFieldById(Long fieldId, SimpleEmployee user) {
    // Passes no objId, so the three-argument version skips its cache read but may still write the
    // cache.
    return getFieldById(null, fieldId, user);
  }

  /**
   * Loads one field. System ids come from FieldDao with the column name set to the field name.
   * Other ids resolve their object from the field when objId is null, then take the SDK's
   * FormTableField for a physical object or FieldDao's row otherwise; in that last case the column
   * is "field_" plus the field number, so number 7 gives "field_7".
   */
  public Field getFieldById(Long objId, Long fieldId, SimpleEmployee user) {
    if (objId != null) {
      // The sub-key joins the "getFieldById:" tag, objId, fieldId, tenant key and language id,
      // under the fieldDao prefix for objId. A hit returns before any lookup.
      Field field = (Field) cache.get(CacheKeyPrefixEnum.fieldDao.getKey(objId), "getFieldById:" + objId + fieldId + user.getTenantKey() + I18nLanguageUtil.getLangId());
      if (field != null) {
        return field;
      }
    }
    Field field;
    if (isSystemField(fieldId)) {
      field = fieldDao.getFieldInfoById(Util.null2String(fieldId), user.getTenantKey());
      field.setColumnName(field.getName());
    } else {
      //不是系统字段
      if (objId == null) {
        objId = ebFormSDKGetFields.getObjIdByFieldId(fieldId, user);
      }
      EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
      if (obj != null && "physical".equals(obj.getTableType())) {
        FormTableField formTableField = formTableFieldService.getByFieldIdJoinTableField(fieldId, user);
        field = new Field();
        field.setId(formTableField.getFormField().getId());
        field.setName(formTableField.getFormField().getTitle());
        field.setType(getType(formTableField.getFormField().getComponentKey()));
        field.setShowName(formTableField.getFormField().getTitle());
        field.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(formTableField.getFormField().getComponentKey(), getType(formTableField.getFormField().getComponentKey()), formTableField.getFormField().getSingle()));
        // A single-field lookup, so number is fixed at 1.
        field.setNumber(1);
        field.setObjId(objId);
        field.setConfig(formTableField.getFormField().getOtherProperties());
        field.setParentId(formTableField.getFormField().getParentId());
        field.setSubFormId(formTableField.getFormField().getSubForm() == null ? null : formTableField.getFormField().getSubForm().getId());
        field.setComponentKey(formTableField.getFormField().getComponentKey());
        field.setFormId(formTableField.getFormField().getFormId());
        field.setOtherProperties(formTableField.getFormField().getOtherProperties());
        field.setDataKey(formTableField.getFormField().getDataKey());
        field.setColumnName(formTableField.getColumnName());
        // Deleted fields are still returned here, flagged with deleteType 1, whereas the list
        // methods drop or exclude them.
        field.setDeleteType(formTableField.getFormField().isDelete() ? 1 : 0);
      } else {
        field = fieldDao.getFieldInfoById(Util.null2String(fieldId), user.getTenantKey());
        // The column name is set only when FieldDao supplied a number.
        if (field != null && field.getNumber() != null) {
          field.setColumnName("field_" + field.getNumber());
        }
      }
    }
    // objId may have been filled from the field lookup above, so a call made without objId skips
    // the read but still writes the cache.
    if (objId != null) {
      // The lifetime is 4 * 60 * 60 = 14400, half the 28800 expireTime given to the annotated
      // methods.
      cache.set(CacheKeyPrefixEnum.fieldDao.getKey(objId), "getFieldById:" + objId + fieldId + user.getTenantKey() + I18nLanguageUtil.getLangId(), field, 4 * 60 * 60);
    }
    return field;
  }

  public Map<String, Object> getFieldByIdMap(Long fieldId, String tenantKey) {
    SimpleEmployee user = new SimpleEmployee();
    user.setTenantKey(tenantKey);
    return getFieldByIdMap(fieldId, user);
  }

  public Map<String, Object> getFieldByIdMap(Long fieldId, SimpleEmployee user) {
    // A null field from getFieldById yields an empty map. Otherwise "fieldId" holds the id as a
    // string, next to the name, object, type and config entries.
    Field field = getFieldById(fieldId, user);
    if (field == null) {
      return new HashMap<>();
    }
    Map<String, Object> map = new HashMap<>();
    map.put("fieldId", Util.null2String(field.getId()));
    map.put("fieldName", field.getName());
    map.put("showName", field.getShowName());
    map.put("objId", field.getObjId());
    map.put("componentKey", field.getComponentKey());
    map.put("multiSelect", field.getMultiSelect());
    map.put("number", field.getNumber());
    map.put("config", field.getConfig());
    map.put("type", field.getType());
    map.put("subFormId", field.getSubFormId());
    map.put("otherProperties", field.getOtherProperties());
    return map;
  }


  /**
   * Returns one field as a ModuleField. The object is re-resolved from the field when objId is
   * null or the cached object has table type "vform". For a physical object only this field id is
   * queried, and the first entry left after the multi-physical filter is copied; if none is left,
   * the blank ModuleField created first is returned. Other objects are answered by FieldDao.
   */
  public ModuleField getModuleField(Long objId, Long fieldId, SimpleEmployee user) {
    ModuleField field = new ModuleField();
    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
    if (objId == null || "vform".equals(obj.getTableType())) {
      Long fieldObjId = ebFormSDKGetFields.getObjIdByFieldId(fieldId, user);
      obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, fieldObjId);
    }
    if (obj != null && "physical".equals(obj.getTableType())) {
      FieldManageParam param = new FieldManageParam();
      param.setDeleteType(false);
      param.setFieldIds(Arrays.asList(fieldId));
      List<FormTableField> formTableFields = ebFormSDKGetFields.getFieldsWithComplexFieldAndFormTableField(getLongValue(obj.getFormId()), param, user);
      formTableFields = multiPhysicalTableService.filterFormTableFields(formTableFields, obj.getFormId(), user);
      if (formTableFields != null && formTableFields.size() > 0) {
        FormTableField formTableField = formTableFields.get(0);
        field.setId(formTableField.getFormField().getId());
        field.setFieldName(formTableField.getFormField().getTitle());
        // objId here is the argument, not the object found for the field, so a "vform" objId is
        // reported unchanged.
        field.setObjId(objId);
        field.setType(getType(formTableField.getFormField().getComponentKey()));
        field.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(formTableField.getFormField().getComponentKey(), getType(formTableField.getFormField().getComponentKey()), formTableField.getFormField().getSingle()));
        field.setNumber(1);
        field.setConfigString(formTableField.getFormField().getOtherProperties());
        field.setSubFormId(formTableField.getFormField().getSubForm() == null ? null : formTableField.getFormField().getSubForm().getId());
        field.setComponentKey(formTableField.getFormField().getComponentKey());
        if (formTableField.getFormField().getComplexField() != null) {
          ComplexField complexField = formTableField.getFormField().getComplexField();
          field.setComponentKeyc(complexField.getComponentKey());
          // complexId is set only when the complex field has a non-empty id; otherwise it keeps
          // its default.
          if (isNotEmpty(complexField.getId())) {
            field.setComplexId(Util.null2String(complexField.getId()));
          }
        }
        field.setOtherPropertiesStr(formTableField.getFormField().getOtherProperties());
        field.setDataKey(formTableField.getFormField().getDataKey());
        field.setColumnName(formTableField.getColumnName());
      }
    } else {
      field = fieldDao.getModuleField(user.getTenantKey(), Util.null2String(fieldId));
    }
    return field;
  }


  /**
   * Cached wrapper keyed by objId, tenant key and language id, with no id filter and no dto.
   */
  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'FieldPublicDaogetChildFields:',#objId,#tenantKey,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<ModuleField> getChildFields(Long objId, String tenantKey) {
    return getChildFields(objId, null, tenantKey, null);
  }

  public List<ModuleField> getChildFields(Long objId, List<String> fieldIds, String tenantKey) {
    return getChildFields(objId, fieldIds, tenantKey, null);
  }

  /**
   * Counterpart of getFields for sub-form fields, with no system fields. For a physical object it
   * keeps only FormTableFields whose FormField has a SubForm, gives each number 1 and attaches the
   * sub-form id and title. Other objects use FieldDao.getChildFields with the object id as a
   * string.
   */
  public List<ModuleField> getChildFields(Long objId, List<String> fieldIds, String tenantKey, PublicFieldDto publicFieldDto) {
    List<ModuleField> fields = new ArrayList<>();
    Obj obj = objDao.getObjById(objId);
    if (obj != null && "physical".equals(obj.getTableType())) {
      FieldManageParam param = new FieldManageParam();
      param.setDeleteType(false);
      if (fieldIds != null && fieldIds.size() > 0) {
        // String ids are converted to Long for the SDK query; a null or empty list leaves the
        // param without ids, so all fields are queried.
        param.setFieldIds(fieldIds.stream().map(Util::getLongValue).collect(Collectors.toList()));
      }
      SimpleEmployee user = new SimpleEmployee();
      user.setTenantKey(tenantKey);
      List<FormTableField> formTableFields = ebFormSDKGetFields.getFieldsWithComplexFieldAndFormTableField(getLongValue(obj.getFormId()), param, user);
      formTableFields = multiPhysicalTableService.filterFormTableFields(formTableFields, getLongValue(obj.getFormId()), user);
      formTableFields = filterEbBackFormTableFields(formTableFields, publicFieldDto);
      // Sub-forms are read with 0 as the second argument, and a null result becomes an empty list.
      List<SubForm> subForms = Optional.ofNullable(subFormService.getSubFormListbyFormId(getLongValue(obj.getFormId()), 0)).orElse(new ArrayList<>());
      Map<Long, String> subFormIdToNameMap = new HashMap<>();
      if (subForms != null && subForms.size() > 0) {
        // Collectors.toMap rejects duplicate keys and null values, so sub-form ids must be unique
        // and titles present. A sub-form missing from the map gives a null subFormName.
        subFormIdToNameMap = subForms.stream().collect(Collectors.toMap(e -> e.getId(), e -> e.getTitle()));
      }
      for (FormTableField formTableField : formTableFields) {
        if (formTableField.getFormField().getSubForm() == null) {
          continue;
        }
        ModuleField moduleField = new ModuleField();
        moduleField.setId(formTableField.getFormField().getId());
        moduleField.setObjId(objId);
        moduleField.setObjShowName(obj.getShowName());
        moduleField.setConfigString(formTableField.getFormField().getOtherProperties());
        moduleField.setOtherPropertiesStr(formTableField.getFormField().getOtherProperties());
        moduleField.setFieldId(null2String(formTableField.getFormField().getId()));
        moduleField.setFieldName(formTableField.getFormField().getTitle());
        moduleField.setComponentKey(formTableField.getFormField().getComponentKey());
        moduleField.setFieldType(getType(formTableField.getFormField().getComponentKey()));
        moduleField.setComponentKeyc(formTableField.getFormField().getComplexField() == null ? "" : formTableField.getFormField().getComplexField().getComponentKey());
        moduleField.setComplexId(formTableField.getFormField().getComplexField() == null ? "" : null2String(formTableField.getFormField().getComplexField().getId()));
        moduleField.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(formTableField.getFormField().getComponentKey(), getType(formTableField.getFormField().getComponentKey()), formTableField.getFormField().getSingle()));
        moduleField.setNumber(1);
        moduleField.setDataKey(formTableField.getFormField().getDataKey());
        moduleField.setColumnName(formTableField.getColumnName());
        // subFieldGroup and subFormId both carry the sub-form id.
        moduleField.setSubFieldGroup(formTableField.getFormField().getSubForm().getId());
        Long subFormId = formTableField.getFormField().getSubForm().getId();
        moduleField.setSubFormId(subFormId);
        moduleField.setSubFormName(subFormIdToNameMap.get(subFormId));
        fields.add(moduleField);
      }
    } else {
      fields = fieldDao.getChildFields(tenantKey, Util.null2String(objId), fieldIds);
    }
    return fields;
  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getMainFieldsByObjId:',#objId,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取主表字段信息")
  public List<Field> getMainFieldsByObjId(Long objId, SimpleEmployee user) {
    // A null result from getFieldsByObjId becomes an empty list, and only fields with an empty
    // subFormId are kept.
    List<Field> result = getFieldsByObjId(objId, user);
    if (result == null) {
      result = new ArrayList<>();
    }
    result = result.stream().filter(e -> isEmpty(e.getSubFormId())).collect(Collectors.toList());
    return result;
  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getFieldsByObjId:',#objId,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Field> getFieldsByObjId(Long objId, SimpleEmployee user) {
    // Passes a fresh PublicFieldDto; the V2 filter acts on it only if its thirdPartyFlag equals 0.
    return getFieldsByObjId(objId, user, new PublicFieldDto());
  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getFieldsByObjId:',#objId,#user?.tenantKey?:'',#publicFieldDto?.hashCode(),T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Field> getFieldsByObjId(Long objId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
    // Lists an object's fields, sub-form fields included. The physical path reads FormTableFields
    // from the SDK, applies the multi-physical filter and filterEbBackFormTableFieldsV2, and
    // numbers the survivors 1, 2, 3 in order. The FieldDao path copies otherProperties into
    // config. Every returned field then receives the user's tenant key.
    List<Field> fields = new ArrayList<>();
    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
    if (obj != null && "physical".equals(obj.getTableType())) {
      List<FormTableField> formTableFields = ebFormSDKGetFields.getFieldsWithFormTableField(obj.getFormId(), user);
      formTableFields = multiPhysicalTableService.filterFormTableFields(formTableFields, getLongValue(obj.getFormId()), user, publicFieldDto);
      formTableFields = filterEbBackFormTableFieldsV2(formTableFields, publicFieldDto, user);
      int number = 1;
      for (FormTableField formTableField : formTableFields) {
        Field field = new Field();
        field.setId(formTableField.getFormField().getId());
        // name is the id string here, while getFieldInfoByIds and getFieldById use the title as
        // name.
        field.setName(null2String(formTableField.getFormField().getId()));
        field.setObjId(objId);
        field.setType(getType(formTableField.getFormField().getComponentKey()));
        field.setColumnType(formTableField.getColumnType());
        field.setShowName(formTableField.getFormField().getTitle());
        field.setMultiSelect(FieldStaticUtils.getEbdfMultiSelect(formTableField.getFormField().getComponentKey(), getType(formTableField.getFormField().getComponentKey()), formTableField.getFormField().getSingle()));
        field.setNumber(number);
        number++;
        field.setConfig(formTableField.getFormField().getOtherProperties());
        field.setParentId(formTableField.getFormField().getParentId());
        field.setSubFormId(formTableField.getFormField().getSubForm() == null ? null : formTableField.getFormField().getSubForm().getId());
        field.setComponentKey(formTableField.getFormField().getComponentKey());
        // formId is taken from the object rather than from each FormField.
        field.setFormId(getLongValue(obj.getFormId()));
        field.setOtherProperties(formTableField.getFormField().getOtherProperties());
        field.setDataKey(formTableField.getFormField().getDataKey());
        field.setColumnName(formTableField.getColumnName());
        field.setComplexId(formTableField.getFormField().getComplexField() == null ? null : formTableField.getFormField().getComplexField().getId());
        field.setShowOrder(formTableField.getFormField().getShowOrder());
        fields.add(field);
      }
    } else {
      fields = fieldDao.getFieldsByObjId(objId, user.getTenantKey());
      fields.forEach(field -> {
        field.setConfig(field.getOtherProperties());
      });
    }
    if (fields != null && fields.size() > 0) {
      fields.forEach(field -> {
        field.setTenantKey(user.getTenantKey());
      });
    }
    return fields;
  }


  /**
   * 根据objIds查询出所有字段
   */
  public List<Field> getFieldsByObjIds(List<Long> objIds, SimpleEmployee user) {
    // Concatenates getAllFieldsByObjId for each id in order, so each object's system fields appear
    // again ahead of that object's own fields.
    List<Field> fields = new ArrayList<>();
    for (Long objId : objIds) {
      fields.addAll(getAllFieldsByObjId(objId, user));
    }
    return fields;
  }


  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getAllFieldsByObjId:',#objId,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Field> getAllFieldsByObjId(Long objId, SimpleEmployee user) {
    // Prepends the SDK's system fields, with operate entries, to getFieldsByObjId's list. When the
    // tenant does not show the "tag" module, the batchmytags and batchpubtags system fields are
    // dropped first. dataKey is cleared on every system field that remains.
    List<Field> fields = getFieldsByObjId(objId, user);
    List<Field> systemFields = ebFormSDKGetFields.getAllSystemFieldsWithOperate();
    if (!baseEnvInfoService.checkDisplayModule("tag", user.getTenantKey())) {
      systemFields = systemFields.stream().filter(s -> (!SystemFieldEnum.batchmytags.getFieldId().equals(s.getId()) && !SystemFieldEnum.batchpubtags.getFieldId().equals(s.getId()))).collect(Collectors.toList());
    }
    systemFields.stream().forEach(e -> e.setDataKey(null));
    // Inserting at index 0 keeps system fields ahead of form fields; the form-field list must
    // accept insertion.
    fields.addAll(0, systemFields);
    return fields;
  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
          index = "{'getAllFieldsByObjId:',#objId,#user?.tenantKey?:'',#publicFieldDto?.hashCode(),T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
          expireTime = 28800,
          tableNames = {"ebdf_field"},
          cacheModule = "EBUILDER_FORM",
          depict = "获取字段信息")
  public List<Field> getAllFieldsByObjId(Long objId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
    // Same steps as the two-argument version, with publicFieldDto forwarded to getFieldsByObjId.
    List<Field> fields = getFieldsByObjId(objId, user, publicFieldDto);
    List<Field> systemFields = ebFormSDKGetFields.getAllSystemFieldsWithOperate();
    if (!baseEnvInfoService.checkDisplayModule("tag", user.getTenantKey())) {
      systemFields = systemFields.stream().filter(s -> (!SystemFieldEnum.batchmytags.getFieldId().equals(s.getId()) && !SystemFieldEnum.batchpubtags.getFieldId().equals(s.getId()))).collect(Collectors.toList());
    }
    systemFields.stream().forEach(e -> e.setDataKey(null));
    fields.addAll(0, systemFields);
    return fields;
  }

  public List<Map<String, Object>> getAllFieldsByObjIdMap(List<Long> objIds, SimpleEmployee user, Integer thirdPartyFlag) {
    List<Map<String, Object>> fields = new ArrayList<>();
    // One dto that excludes multi-physical tables carries the given thirdPartyFlag and is reused
    // for every objId. Results are appended in objId order.
    PublicFieldDto publicFieldDto = PublicFieldDto.excludeMultiPhysical();
    publicFieldDto.setThirdPartyFlag(thirdPartyFlag);
    for (Long objId : objIds) {
      List<Map<String, Object>> allFieldsByObjIdMap = getAllFieldsByObjIdMap(objId, user, publicFieldDto);
      fields.addAll(allFieldsByObjIdMap);
    }
    return fields;
  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getAllFieldsByObjIdMap:',#objId,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Map<String, Object>> getAllFieldsByObjIdMap(Long objId, SimpleEmployee user) {
    // The default dto excludes multi-physical tables, and the cache index for this overload has no
    // dto part.
    return getAllFieldsByObjIdMap(objId, user, PublicFieldDto.excludeMultiPhysical());
  }


  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getAllFieldsByObjIdMap:',#objId,#user?.tenantKey?:'',#publicFieldDto?.hashCode(),T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Map<String, Object>> getAllFieldsByObjIdMap(Long objId, SimpleEmployee user, PublicFieldDto publicFieldDto) {
    // Flattens getAllFieldsByObjId into maps with both camelCase and snake_case keys for the same
    // value: id and fieldId, objId and obj_id, name and fieldName, showName and show_name, and so
    // on. Sub-form and complex ids appear only under snake_case keys.
    List<Field> fields = getAllFieldsByObjId(objId, user, publicFieldDto);
    List<Map<String, Object>> result = new ArrayList<>();
    for (Field field : fields) {
      Map<String, Object> fMap = new HashMap<>();
      fMap.put("id", field.getId());
      fMap.put("fieldId", field.getId());
      // Every entry takes the requested objId, system fields included.
      fMap.put("objId", objId);
      fMap.put("obj_id", objId);
      fMap.put("name", field.getName());
      fMap.put("fieldName", field.getName());
      fMap.put("showName", field.getShowName());
      fMap.put("show_name", field.getShowName());
      fMap.put("type", field.getType());
      fMap.put("multiSelect", field.getMultiSelect());
      fMap.put("multi_select", field.getMultiSelect());
      fMap.put("number", field.getNumber());
      fMap.put("config", field.getConfig());
      fMap.put("component_key", field.getComponentKey());
      fMap.put("componentKey", field.getComponentKey());
      fMap.put("complex_id", field.getComplexId());
      fMap.put("sub_form_id", field.getSubFormId());
      fMap.put("otherProperties", field.getOtherProperties());
      fMap.put("dataKey", field.getDataKey());
      result.add(fMap);
    }
    return result;
  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getMainFieldsByObjIdMap:',#objId,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Map<String, Object>> getMainFieldsByObjIdMap(Long objId, SimpleEmployee user) {
    List<Map<String, Object>> result = getAllFieldsByObjIdMap(objId, user);
    // Keeps entries whose "sub_form_id" is empty, which covers main-form fields and system fields.
    result = result.stream().filter(e -> isEmpty(e.get("sub_form_id"))).collect(Collectors.toList());
    return result;
  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getOtherFieldsForFilter:',#objId,#user?.tenantKey?:'',T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Map<String, Object>> getOtherFieldsForFilter(Long objId, SimpleEmployee user) {
    // Turns getAllFieldsByObjId into filter option maps. "filterId" and "fieldId" both hold the id
    // string, and objId comes from each field rather than from the argument.
    List<Field> fields = getAllFieldsByObjId(objId, user);
    List<Map<String, Object>> maps = new ArrayList<>();
    for (Field field : fields) {
      Map<String, Object> map = new HashMap<>();
      map.put("filterId", Util.null2String(field.getId()));
      map.put("fieldId", Util.null2String(field.getId()));
      map.put("fieldName", field.getName());
      map.put("objId", field.getObjId());
      map.put("showName", field.getShowName());
      map.put("type", field.getType());
      map.put("number", field.getNumber());
      map.put("componentKey", field.getComponentKey());
      map.put("subFormId", field.getSubFormId());
      map.put("config", field.getConfig());
      maps.add(map);
    }
    return maps;

  }

  @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).fieldDao.getKey(#objId)",
                      index = "{'getFieldsByIds:',#objId,#fieldIds,#tenantKey,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
                      expireTime = 28800,
                      tableNames = {"ebdf_field"},
                      cacheModule = "EBUILDER_FORM",
                      depict = "获取字段信息")
  public List<Map<String, Object>> getFieldsByIds(Long objId, List<Long> fieldIds, String tenantKey) {
    // objId only feeds the cache key; the lookup itself uses the ids and the tenant.
    return getFieldsByIds(fieldIds, tenantKey);
  }

  public List<Map<String, Object>> getFieldsByIds(List<Long> fieldIds, String tenantKey) {
    SimpleEmployee user = new SimpleEmployee();
    user.setTenantKey(tenantKey);
    return getFieldsByIds(fieldIds, user);
  }

  /**
   * Returns field maps for ids, deciding the source from the first id greater than 10000; if no id
   * exceeds 10000 the result is empty. For a physical object getFieldsByIdsCommon runs over the
   * whole list, smaller ids included, and missing "objId" entries are filled in. For any other
   * object FieldDao gets the whole list.
   */
  public List<Map<String, Object>> getFieldsByIds(List<Long> fieldIds, SimpleEmployee user) {
    if (fieldIds == null || fieldIds.size() == 0) {
      return new ArrayList<>();
    }
    // For [11, 20001, 20002], only 20001 and 20002 pass and 20001 decides the object, while all
    // three ids are still queried.
    List<Long> physicalFieldIds = fieldIds.stream().filter(e -> {
      return e > 10000L;
    }).collect(Collectors.toList());
    List<Map<String, Object>> fields = new ArrayList<>();
    if (physicalFieldIds != null && physicalFieldIds.size() > 0) {
      Long fieldId = physicalFieldIds.get(0);
      Long objId = ebFormSDKGetFields.getObjIdByFieldId(fieldId, user);
      EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
      if (obj != null && "physical".equals(obj.getTableType())) {
        fields = getFieldsByIdsCommon(fieldIds, user);
        for (Map<String, Object> fieldMap : fields) {
          if (!fieldMap.containsKey("objId")) {
            fieldMap.put("objId", objId);
          }
        }
      } else {
        fields = fieldDao.getFieldsByIds(fieldIds, user.getTenantKey());
      }
    }
    return fields;
  }


  /**
   * Builds maps from the SDK's FormField records, with sub-forms, for the ids, then appends one
   * map per requested system field with operate. Form-field maps use the id string as fieldName,
   * number 1 and the sub-form title as showDetailName, and have no "objId" key, which callers add.
   * System-field maps have objId 0, number 0 and empty config, componentKey and fieldType.
   */
  public List<Map<String, Object>> getFieldsByIdsCommon(List<Long> fieldIds, SimpleEmployee user) {
    if (fieldIds == null || fieldIds.size() == 0) {
      return new ArrayList<>();
    }
    List<Map<String, Object>> fields = new ArrayList<>();
    List<FormField> formFields = ebFormSDKGetFields.getFieldsWithSubFormByFieldIds(fieldIds, user);
    for (FormField formField : formFields) {
      Map<String, Object> map = new HashMap<>();
      map.put("fieldId", Util.null2String(formField.getId()));
      map.put("fieldName", Util.null2String(formField.getId()));
      map.put("showName", formField.getTitle());
      map.put("fieldType", formField.getDataType());
      map.put("componentKey", formField.getComponentKey());
      map.put("multiSelect", FieldStaticUtils.getEbdfMultiSelect(formField.getComponentKey(), getType(formField.getComponentKey()), formField.getSingle()));
      map.put("number", 1);
      map.put("config", formField.getOtherProperties());
      map.put("otherProperties", formField.getOtherProperties());
      map.put("type", getType(formField.getComponentKey()));
      map.put("subFormId", formField.getSubForm() == null ? null : formField.getSubForm().getId());
      map.put("showDetailName", formField.getSubForm() == null ? null : formField.getSubForm().getTitle());
      fields.add(map);
    }
    List<Field> systemFields = ebFormSDKGetFields.getAllSystemFieldsWithOperate();
    for (Field field : systemFields) {
      if (fieldIds.contains(field.getId())) {
        Map<String, Object> map = new HashMap<>();
        map.put("fieldId", Util.null2String(field.getId()));
        map.put("fieldName", Util.null2String(field.getName()));
        map.put("showName", field.getShowName());
        map.put("fieldType", "");
        map.put("objId", 0);
        map.put("componentKey", "");
        boolean multiSelect = false;
        Long fieldId = field.getId();
        // Among system fields, only ids 11 and 12 are marked multi-select.
        if (fieldId.equals(11L) || fieldId.equals(12L)) {
          multiSelect = true;
        }
        map.put("multiSelect", multiSelect);
        map.put("number", 0);
        map.put("type", field.getType());
        map.put("config", "");
        map.put("otherProperties", "");
        fields.add(map);
      }
    }
    return fields;
  }


  public List<Map<String, Object>> getTargetFields(Long objId, String tenantKey) {
    // Uses TPSearchDto.thirdPartyConfig as the default search dto.
    return getTargetFields(objId, tenantKey, TPSearchDto.thirdPartyConfig);
  }

  /**
   * Lists an object's undeleted fields as target maps. The physical path applies the
   * multi-physical filter and filterEBBackFormFields and leaves out fields inside a complex field
   * whose component key is "MatrixComponent". Each map holds the id string, title, type, component
   * key, multi-select flag and otherProperties as config. Other objects are answered by FieldDao.
   */
  public List<Map<String, Object>> getTargetFields(Long objId, String tenantKey, TPSearchDto tpSearchDto) {
    List<Map<String, Object>> fields = new ArrayList<>();
    EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
    if (obj != null && "physical".equals(obj.getTableType())) {
      SimpleEmployee user = new SimpleEmployee();
      user.setTenantKey(tenantKey);
      FormFieldSearchEntity entity = new FormFieldSearchEntity();
      entity.setIsDelete(0);
      List<FormField> formFields = ebFormSDKGetFields.getFieldsWithSubFormAndComplexFieldFilter(obj.getFormId(), entity, user);
      formFields = multiPhysicalTableService.filterFormFields(formFields, getLongValue(obj.getFormId()), user);
      formFields = filterEBBackFormFields(formFields, tpSearchDto, user);
      for (FormField field : formFields) {
        if (field.getComplexField() != null && "MatrixComponent".equals(field.getComplexField().getComponentKey())) {
          continue;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("fieldId", Util.null2String(field.getId()));
        map.put("fieldShowName", field.getTitle());
        // The type is computed once and used both as fieldType and as input to getEbdfMultiSelect.
        String type = getType(field.getComponentKey());
        map.put("fieldType", type);
        map.put("componentKey", field.getComponentKey());
        map.put("multiSelect", FieldStaticUtils.getEbdfMultiSelect(field.getComponentKey(), type, field.getSingle()));
        map.put("config", field.getOtherProperties());
        fields.add(map);
      }
    } else {
      fields = fieldDao.getTargetFields(objId, tenantKey);
    }
    return fields;
  }

  public List<Map<String, Object>> getTargetFieldsByFieldId(List<Long> fieldIds, String tenantKey) {
    // Uses TPSearchDto.thirdPartyConfig as the default search dto.
    return getTargetFieldsByFieldId(fieldIds, tenantKey, TPSearchDto.thirdPartyConfig);
  }

  /**
   * The object comes from the first positive non-system id, looked up with the current employee
   * from UserUtils rather than the tenantKey argument. For a physical object the result is every
   * target field of that object after the multi-physical filter, not just the requested ids. When
   * no object resolves or it is not physical, FieldDao handles the id list.
   */
  public List<Map<String, Object>> getTargetFieldsByFieldId(List<Long> fieldIds, String tenantKey, TPSearchDto tpSearchDto) {
    if (fieldIds == null || fieldIds.size() == 0) {
      return new ArrayList<>();
    }
    List<Map<String, Object>> fields = new ArrayList<>();
    Long objId = 0L;
    if (objId == null || objId <= 0) {
      Long fieldId = 0L;
      for (Long id : fieldIds) {
        if (!isSystemField(id) && id > 0) {
          fieldId = id;
          break;
        }
      }
      objId = fieldId > 0 ? ebFormSDKGetFields.getObjIdByFieldId(fieldId, UserUtils.getCurrentEmp()) : 0L;
    }
    if (objId > 0) {
      EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
      if (obj != null && "physical".equals(obj.getTableType())) {
        List<Map<String, Object>> fields1 = getTargetFields(objId, tenantKey, tpSearchDto);
        SimpleEmployee user = new SimpleEmployee();
        user.setTenantKey(tenantKey);
        fields1 = multiPhysicalTableService.filterMapFields(fields1, obj.getFormId(), user, "fieldId");
        if (fields1 != null && fields1.size() > 0) {
          for (Map<String, Object> map : fields1) {
            fields.add(map);
          }
        }
      } else {
        fields = fieldDao.getTargetFieldsByFieldId(fieldIds, tenantKey);
      }
    } else {
      fields = fieldDao.getTargetFieldsByFieldId(fieldIds, tenantKey);
    }

    return fields;
  }


  /**
   * Keeps only entries with a non-empty systemField that differs from the flag test.
   * thirdPartyFlag 1 keeps systemField false entries, and any other flag, null included, keeps
   * systemField true entries. Empty input is returned as is.
   */
  public List<FormTableField> filterThirdPartyFields(List<FormTableField> fields, Integer thirdPartyFlag) {
    if (isNotEmpty(fields) && needFilter()) {
      boolean isThirdPartyFlag = Util.equals(thirdPartyFlag, 1);
      return fields.stream()
          .filter(f -> isNotEmpty(f.getSystemField())).filter(f -> !Util.equals(f.getSystemField(), isThirdPartyFlag)).collect(Collectors.toList());
    }
    return fields;
  }

  /**
   * When publicFieldDto is present with thirdPartyFlag 0, keeps only entries whose systemField is
   * true; in every other case the input list is returned. Any exception is logged and the
   * unfiltered list is returned.
   */
  public List<FormTableField> filterEbBackFormTableFields(List<FormTableField> fields, PublicFieldDto publicFieldDto) {
    try {
      if (!isNotEmpty(fields) || !isNotEmpty(publicFieldDto) || !Util.equals(0, publicFieldDto.getThirdPartyFlag()) || !needFilter()) {
        return fields;
      }
      return fields.stream().filter(f -> isNotEmpty(f.getSystemField())).filter(f -> Util.equals(f.getSystemField(), true)).collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEbBackFormTableFields: ", e);
      return fields;
    }
  }

  public List<FormTableField> filterEbBackFormTableFieldsV2(List<FormTableField> fields, PublicFieldDto publicFieldDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isNotEmpty(publicFieldDto) || !Util.equals(0, publicFieldDto.getThirdPartyFlag()) || !needFilter()) {
        return fields;
      }
      // Null form fields and null ids are skipped before FieldDao is queried.
      List<Long> fieldIds = fields.stream().map(FormTableField::getFormField)
          .filter(Util::isNotEmpty).map(IdEntity::getId).filter(Util::isNotEmpty).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      // Drops each entry whose own id is in the returned list. An empty lookup result returns the
      // input list itself, as does any exception.
      return fields.stream().filter(f -> !frontFieldIds.contains(f.getId())).collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEbBackFormTableFieldsV2: ", e);
      return fields;
    }
  }

  /**
   * Loads FormTableFields for the ids, applies filterThirdPartyFields and returns the surviving
   * form field ids in the order the DAO returned them.
   */
  public List<Long> filterThirdPartyFieldIds(List<Long> fieldIds, Integer thirdPartyFlag, SimpleEmployee user) {
    List<FormTableField> byFieldIds = formTableFieldDao.getByFieldIds(fieldIds, user);
    return filterThirdPartyFields(byFieldIds, thirdPartyFlag)
        .stream().map(FormTableField::getFormField)
        .map(IdEntity::getId).collect(Collectors.toList());
  }

  private boolean needFilter(){
    // Returns true, so the needFilter() checks in the filter methods never end them early.
    return true;
  }

  /**
   * Null or empty input returns a new empty list with no DAO call; otherwise FieldDao returns the
   * ids among these whose systemField flag is 0.
   */
  public List<Long> getFrontFieldIds(List<Long> fieldIds, SimpleEmployee user) {
    if (isNotEmpty(fieldIds)) {
      return fieldDao.getFieldIdsBySystemField(fieldIds, user.getTenantKey(), 0);
    }
    return new ArrayList<>();
  }

  private boolean isEbBackPhysical(TPSearchDto tpSearchDto) {
    // True only for a non-null dto with thirdPartyFlag 0; each filterEBBack method returns its
    // input unchanged when this is false.
    return isNotEmpty(tpSearchDto) && Util.equals(0, tpSearchDto.getThirdPartyFlag());
  }

  /**
   * Pattern shared by the filterEBBack methods below. When isEbBackPhysical holds, the ids flagged
   * 0 are fetched through getFrontFieldIds and those entries are dropped. The original list is
   * returned when none are flagged or anything throws. For fields 101, 102 and 103 with only 102
   * flagged, the result holds 101 and 103.
   */
  public List<FormField> filterEBBackFormFields(List<FormField> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      List<Long> fieldIds = fields.stream().map(IdEntity::getId).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(f.getId())).collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackFormFields: ", e);
      return fields;
    }
  }

  /**
   * Same pattern, keyed on FormFieldDto.getFieldId.
   */
  public List<FormFieldDto> filterEBBackFormFieldDtos(List<FormFieldDto> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      List<Long> fieldIds = fields.stream().map(FormFieldDto::getFieldId).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(f.getFieldId())).collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackFormFieldDtos: ", e);
      return fields;
    }

  }

  public List<Map<String, Object>> filterEBBackFieldMaps(List<Map<String, Object>> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      // Same pattern, keyed on each map's "fieldId" entry converted by Util.getLongValue; the same
      // conversion is used again when filtering.
      List<Long> fieldIds = fields.stream().map(f -> Util.getLongValue(f.get("fieldId"))).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(Util.getLongValue(f.get("fieldId")))).collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackFieldMaps: ", e);
      return fields;
    }

  }

  public List<Field> filterEBBackFields(List<Field> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      // Same pattern, keyed on the BaseEntity id.
      List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(f.getId())).collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackFields: ", e);
      return fields;
    }

  }

  public List<VformField> filterEBBackVformFields(List<VformField> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      // Same pattern, keyed on VformField.getId.
      List<Long> fieldIds = fields.stream().map(VformField::getId).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(f.getId())).collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackVformFields: ", e);
      return fields;
    }

  }

  public List<VformField> filterEBBackVformFieldSubForms(List<VformField> subForms, TPSearchDto tpSearchDto, SimpleEmployee user) {
    return subForms;
  }

  public List<SubForm> filterEBBackSubForms(List<SubForm> subForms, TPSearchDto tpSearchDto, SimpleEmployee user) {
    return subForms;
  }

  public List<FieldEntity> filterEBBackFieldEntitys(List<FieldEntity> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      // Same pattern, with sub-form ids collected as well; entries whose sub-form id is returned
      // by getFrontSubFromIds are also dropped. That second filter runs only when some field id is
      // flagged, because an empty field-id lookup returns the input first.
      List<Long> fieldIds = fields.stream().map(FieldEntity::getFieldId).map(Util::getLongValue).collect(Collectors.toList());
      List<Long> subFormIds = fields.stream().map(FieldEntity::getSubFormId).map(Util::getLongValue).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      List<Long> frontSubFormIds = getFrontSubFromIds(subFormIds, user.getTenantKey());
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(Util.getLongValue(f.getFieldId())))
          .filter(f -> !frontSubFormIds.contains(Util.getLongValue(f.getSubFormId())))
          .collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackFieldEntitys: ", e);
      return fields;
    }
  }

  public List<ModuleField> filterEBBackModuleFields(List<ModuleField> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      // Same pattern, with ModuleField's string fieldId converted by Util.getLongValue.
      List<Long> fieldIds = fields.stream().map(ModuleField::getFieldId).map(Util::getLongValue).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(Util.getLongValue(f.getFieldId())))
          .collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackModuleFields: ", e);
      return fields;
    }
  }

  public List<LogicField> filterEBBackLogicFields(List<LogicField> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      // Same pattern, keyed on LogicField.getId converted by Util.getLongValue.
      List<Long> fieldIds = fields.stream().map(LogicField::getId).map(Util::getLongValue).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(Util.getLongValue(f.getId())))
          .collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackLogicFields: ", e);
      return fields;
    }
  }

  public List<ListStatisticsFieldEntity> filterEBBackListStatisticsFieldEntitys(List<ListStatisticsFieldEntity> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
    try {
      if (!isNotEmpty(fields) || !isEbBackPhysical(tpSearchDto) || !needFilter()) {
        return fields;
      }
      // Same pattern, keyed on ListStatisticsFieldEntity.getFieldId converted by
      // Util.getLongValue.
      List<Long> fieldIds = fields.stream().map(ListStatisticsFieldEntity::getFieldId).map(Util::getLongValue).collect(Collectors.toList());
      List<Long> frontFieldIds = getFrontFieldIds(fieldIds, user);
      if (!isNotEmpty(frontFieldIds)) {
        return fields;
      }
      return fields.stream().filter(f -> !frontFieldIds.contains(Util.getLongValue(f.getFieldId())))
          .collect(Collectors.toList());
    } catch (Exception e) {
      logger.error("filterEBBackListStatisticsFieldEntitys: ", e);
      return fields;
    }
  }

  public List<Long> getFrontSubFromIds(List<Long> subFormIds, String tenantKey) {
    return new ArrayList<>();
  }
}
