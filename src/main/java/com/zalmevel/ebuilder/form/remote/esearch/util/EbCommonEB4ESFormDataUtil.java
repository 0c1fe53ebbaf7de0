/*
 * Turns form data records into searchable text: ids are grouped by object, each record's field
 * values are loaded, and every record becomes one space-separated content string plus optional
 * per-column query values. getAndBuildFormFieldValue is the entry point and picks one of two
 * loaders. The generic loader reads stored field values directly. The physical loader queries the
 * form data service per object, resolves tag fields to tag names in one batch call, and appends
 * text from linked extension-table records. All state is injected collaborators; each call works
 * only on its own local maps and lists.
 */
package com.zalmevel.ebuilder.form.remote.esearch.util;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.base.Functions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.fullsearch.FullSearchUtil;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendObj;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.remote.esearch.dao.EbCommonESearchDao;
import com.zalmevel.ebuilder.form.remote.esearch.entity.EBESearchBuildDataDto;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.my.api.tag.entity.TagDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * Spring singleton whose only fields are final injected collaborators, so calls share no
 * per-request state.
 */
@Component
public class EbCommonEB4ESFormDataUtil {

    private final ObjDao objDao;
    private final FieldPublicDao fieldPublicDao;
    private final DataDao dataDao;
    /**
     * Queried by getObjDataRelByDataIds and getObjDataRelByFormDataIds to map record ids to the
     * object that owns them.
     */
    private final EbCommonESearchDao ebCommoneSearchDao;
    private final FormTableFieldDao formTableFieldDao;
    private final EbuilderDBUtil ebuilderDBUtil;
    private final FormDataService formDataService;
    private final FullSearchUtil fullSearchUtil;
    /**
     * Resolves tag ids collected from relate-tag fields into TagDTOs whose names become searchable
     * text.
     */
    private final BatchTagUtil batchTagUtil;

    /**
     * Constructor injection keeps every collaborator final; the eSearchDao parameter is stored as
     * ebCommoneSearchDao.
     */
    @Autowired
    public EbCommonEB4ESFormDataUtil(ObjDao objDao, FieldPublicDao fieldPublicDao, DataDao dataDao, EbCommonESearchDao eSearchDao,
                                     FormTableFieldDao formTableFieldDao, EbuilderDBUtil ebuilderDBUtil,FormDataService formDataService,
                                     FullSearchUtil fullSearchUtil, BatchTagUtil batchTagUtil) {
        this.objDao = objDao;
        this.fieldPublicDao = fieldPublicDao;
        this.dataDao = dataDao;
        this.ebCommoneSearchDao = eSearchDao;
        this.formTableFieldDao = formTableFieldDao;
        this.ebuilderDBUtil = ebuilderDBUtil;
        this.formDataService=formDataService;
        this.fullSearchUtil = fullSearchUtil;
        this.batchTagUtil = batchTagUtil;
    }

    /**
     * 通过dataIds获取objIds和dataIds
     */
    public Map<String, List<String>> getObjDataRelByDataIds(List<String> dataIds, String tenantKey) {
        // Ids are converted with Util::getLongValue and split into chunks of at most 1000, so each
        // DAO call gets a bounded id list however many ids the caller passes.
        List<Long> dataIdsLong = dataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
        List<List<Long>> splitList = splitList(dataIdsLong, 1000);

        Lists.newArrayListWithExpectedSize(dataIds.size());

        // Result maps an obj_id string to the record ids found for it, in the order the DAO
        // returns the rows; sized for the worst case of one object per id.
        Map<String, List<String>> objDataRelMap = Maps.newHashMapWithExpectedSize(dataIds.size());
        splitList.forEach(e -> {
            // A null DAO result for a chunk is treated as no rows, so that chunk adds nothing.
            List<Map<String, Object>> simpleDataList = Optional.ofNullable(ebCommoneSearchDao.getSimpleDatasByDataIds(e, tenantKey)).orElse(new ArrayList<>());
            simpleDataList.forEach(s -> {
                // Each row goes through EbuilderDBUtil.getCaseInsensitiveMap before the obj_id and
                // id keys are read from it.
                Map<String, Object> dataMap = EbuilderDBUtil.getCaseInsensitiveMap(s);
                String objId = Util.null2String(dataMap.get("obj_id"));
                String dataId = Util.null2String(dataMap.get("id"));
                // Groups ids by object. Example: rows (obj 7, id 1), (obj 7, id 2), (obj 9, id 3)
                // give {"7": ["1","2"], "9": ["3"]}.
                if (objDataRelMap.containsKey(objId)) {
                    List<String> ObjDataRelList = objDataRelMap.get(objId);
                    ObjDataRelList.add(dataId);
                } else {
                    List<String> dataIdList = new ArrayList<>();
                    dataIdList.add(dataId);
                    objDataRelMap.put(objId, dataIdList);
                }
            });
        });

        return objDataRelMap;
    }

    /**
     * 通过formDataIds获取objIds和formDataIds
     */
    public Map<String, List<String>> getObjDataRelByFormDataIds(List<String> formDataIds, String tenantKey) {
        // Same chunking and grouping as getObjDataRelByDataIds, but the ids are form data ids and
        // the grouped value is read from the form_data_id column.
        List<Long> dataIdsLong = formDataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
        List<List<Long>> splitList = splitList(dataIdsLong, 1000);

        Lists.newArrayListWithExpectedSize(formDataIds.size());

        Map<String, List<String>> ObjDataRelMap = Maps.newHashMapWithExpectedSize(formDataIds.size());
        splitList.forEach(e -> {
            List<Map<String, Object>> simpleDataList = Optional.ofNullable(ebCommoneSearchDao.getSimpleDatasByFormDataIds(e, tenantKey)).orElse(new ArrayList<>());
            simpleDataList.forEach(s -> {
                Map<String, Object> dataMap = EbuilderDBUtil.getCaseInsensitiveMap(s);
                String objId = Util.null2String(dataMap.get("obj_id"));
                String formDataId = Util.null2String(dataMap.get("form_data_id"));
                // Example: rows (obj 7, form_data_id 10), (obj 7, form_data_id 11) give {"7":
                // ["10","11"]}.
                if (ObjDataRelMap.containsKey(objId)) {
                    List<String> ObjDataRelList = ObjDataRelMap.get(objId);
                    ObjDataRelList.add(formDataId);
                } else {
                    List<String> formDataIdList = new ArrayList<>();
                    formDataIdList.add(formDataId);
                    ObjDataRelMap.put(objId, formDataIdList);
                }
            });
        });

        return ObjDataRelMap;
    }

    /**
     * 获取formFieldValue并拼装成dataId为key,字段value字符串为value的Map数据
     */
    public Map<String, EBESearchBuildDataDto> getAndBuildFormFieldValue(List<String> formdataIds, String tenantKey, boolean isPhysical, Map<String, FullSearchInfoEntity> entityMap) {
        // A null or empty id list returns an empty map without any DAO or service call.
        if(CollectionUtils.isEmpty(formdataIds)){
            return new HashMap<>(1);
        }
        List<Map<String, Object>> formFieldValues = new ArrayList<>();
        // isPhysical selects the loader; entityMap is used only by the physical one. Both return
        // maps read here by the keys formDataId, fieldValue and extendQueryFields.
        if (isPhysical) {
            formFieldValues = getAllPhysicalFormFieldValueByDataIds(formdataIds, tenantKey, entityMap);
        } else {
            formFieldValues = getAllFormFieldValueByDataIds(formdataIds, tenantKey);
        }
        // The grouping is used only to size the result map by the number of distinct form data
        // ids.
        Map<String, List<Map<String, Object>>> formDataIdFormFieldValueMap = formFieldValues.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("formDataId"))));
        Map<String, EBESearchBuildDataDto> formDataIdDataValueMap = Maps.newHashMapWithExpectedSize(formDataIdFormFieldValueMap.size());

        // Merges every row into one DTO per form data id. Rows with an empty id or empty value are
        // skipped, including their query fields.
        for (Map<String, Object> formFieldValue : formFieldValues) {
            String formDataId = Util.null2String(formFieldValue.get("formDataId"));
            String fieldValue = Util.null2String(formFieldValue.get("fieldValue"));
            if (!Util.isEmpty(formDataId) && !Util.isEmpty(fieldValue)) {
                // Reuses the DTO already built for this id or starts a new one, so several rows
                // for the same record accumulate.
                EBESearchBuildDataDto ebeSearchBuildDataDto = Util.emptyOr(formDataIdDataValueMap.get(formDataId), new EBESearchBuildDataDto());
                String content = ebeSearchBuildDataDto.getContent();
                // Joins values in row order with single spaces. Example: rows ("5","a") then
                // ("5","b") leave content "a b" for id "5".
                if (Util.isNotEmpty(content)) {
                    fieldValue = content + " " + fieldValue;
                }
                ebeSearchBuildDataDto.setContent(fieldValue);
                // Query fields go through JSON and back to a Map<String,String>. putAll lets a
                // later row for the same record overwrite an earlier value for the same column.
                Object extendQueryObj = formFieldValue.get("extendQueryFields");
                if (Util.isNotEmpty(extendQueryObj)) {
                    Map<String, String> extendQueryMap = JSONUtil.parse(StringUtils.toJSONString(extendQueryObj),
                            new TypeReference<Map<String, String>>() {
                            });
                    Map<String, String> extQuery = Util.emptyOr(ebeSearchBuildDataDto.getExtQuery(), Maps.newHashMap());
                    extQuery.putAll(extendQueryMap);
                    ebeSearchBuildDataDto.setExtQuery(extQuery);
                }
                formDataIdDataValueMap.put(formDataId, ebeSearchBuildDataDto);
            }
        }
        return formDataIdDataValueMap;
    }

    /**
     * 通过dataId获取对应的值
     */
    public List<Map<String, Object>> getAllFormFieldValueByDataIds(List<String> formDataIds, String tenantKey) {
        // A null or empty id list returns an empty list without calling the DAO.
        if(CollectionUtils.isEmpty(formDataIds)){
            return new ArrayList<>(1);
        }
        // A null DAO result becomes an empty list. Each FormFieldValue bean becomes a map so
        // getAndBuildFormFieldValue can read it by key, just as it reads the physical loader's
        // rows.
        List<FormFieldValue> formFieldValues = Optional.ofNullable(dataDao.getAllFormFieldValues(formDataIds, tenantKey)).orElse(new ArrayList<>());
        return formFieldValues.stream().map(JSONUtil::convertBeanToMap).collect(Collectors.toList());
    }

    /**
     * Builds one row per record of table-backed objects. Per object: load main-form fields, read
     * the extension config, query the records with details and options, resolve tags, build text
     * and query values, then append extension-table text. Records of objects without a table name
     * produce no row.
     */
    public List<Map<String, Object>> getAllPhysicalFormFieldValueByDataIds(List<String> formDataIds, String tenantKey, Map<String, FullSearchInfoEntity> entityMap) {
        if(CollectionUtils.isEmpty(formDataIds)){
            return new ArrayList<>(1);
        }
        List<Map<String, Object>> resultList = new ArrayList<>();

        // Records are grouped by object because each object has its own form, fields and extension
        // config, all loaded once per object.
        Map<String, List<String>> objIdFormDataIds = getObjDataRelByFormDataIds(formDataIds, tenantKey);
        //数据行id值
        for (Map.Entry<String, List<String>> entry : objIdFormDataIds.entrySet()) {
            String objId = entry.getKey();
            List<String> formDataIdList = entry.getValue();
            if(Util.isEmpty(formDataIdList)){
                continue;
            }
            List<Long> formDataIdLongList = formDataIdList.stream().map(Util::getLongValue).collect(Collectors.toList());
            Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId),tenantKey);
            // Only objects found with a non-empty table name are processed. Any other object is
            // skipped silently, and its records get no row.
            if (!Util.isEmpty(obj) && !Util.isEmpty(obj.getTableName())) {//有实体实例
                Long formId = Util.getLongValue(obj.getFormId());
                // Caller context built from the tenant key and current employee id. It is passed
                // to the field, form data, tag and extension lookups below.
                SimpleEmployee simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(tenantKey);
                simpleEmployee.setId(UserUtils.getCurrentEmployeeIdLongValue());
                List<FormTableField> fieldAllByFormIds = Util.emptyOr(formTableFieldDao.getFieldAllByFormIds(Collections.singletonList(formId), simpleEmployee), Collections.emptyList());
                // Sub-form fields are dropped, so only main-form fields feed the text. An object
                // with no such field is skipped.
                fieldAllByFormIds = fieldAllByFormIds.stream().filter(e-> Util.isEmpty(e.getFormField().getSubForm())).collect(Collectors.toList());
                if (Util.isEmpty(fieldAllByFormIds)) {
                    continue;
                }
                // Extension config is read only when entityMap has an entry for this object with
                // an extend group. Otherwise extendQueryFields and extendTableForeignKeyMap stay
                // empty, and no query values or extension text are produced.
                FullSearchInfoEntity fullSearchInfoEntity = entityMap.get(objId);
                List<String> extendQueryFields = Lists.newArrayList();
                Map<String, String> extendTableForeignKeyMap = Maps.newHashMap();
                Map<String, Map<String,Long>> extTableNameDataIdExtIdMap = Maps.newHashMap();
                if (Util.isNotEmpty(fullSearchInfoEntity) && Util.isNotEmpty(fullSearchInfoEntity.getExtendGroup())) {
                    EBESearchExtendDto fullSearchExtend = fullSearchUtil.getFullSearchExtend(obj, simpleEmployee);
                    if (Util.isNotEmpty(fullSearchExtend)) {
                        EBESearchExtendObj sourceCfg = fullSearchExtend.getSourceCfg();
                        // The config counts only when its source object is this object. Its query
                        // fields name the columns whose values are also stored as exact query
                        // values.
                        if (Util.isNotEmpty(sourceCfg) && obj.getId().equals(sourceCfg.getObjId())) {
                            Collection<String> queryFields = sourceCfg.getQueryFields();
                            if (Util.isNotEmpty(queryFields)) {
                                extendQueryFields = new ArrayList<>(queryFields);
                            }
                            Collection<EBESearchExtendObj> extendObjs = Util.emptyOr(fullSearchExtend.getExtendObjs(), Collections.emptyList());
                            // Maps each extension's tableNameField column to its
                            // extendForeignKeyField column. Entries lacking either are ignored,
                            // and a repeated tableNameField keeps the last extension's value.
                            for (EBESearchExtendObj extendObj : extendObjs) {
                                String tableNameField = extendObj.getTableNameField();
                                String extendForeignKeyField = extendObj.getExtendForeignKeyField();
                                if (Util.isNotEmpty(tableNameField) && Util.isNotEmpty(extendForeignKeyField)) {
                                    extendTableForeignKeyMap.put(tableNameField, extendForeignKeyField);
                                }
                            }
                        }
                    }
                }
                // Lookups from field id to component key and to table field, used to classify each
                // detail and find its column name.
                Map<Long, String> fieldIdComponentKeyMap = Util.toMap(fieldAllByFormIds,
                        e -> e.getFormField().getId(), e -> e.getFormField().getComponentKey());
                Map<Long, FormTableField> fieldIdFormFieldMap = Util.toMap(fieldAllByFormIds,
                        e -> e.getFormField().getId(), Function.identity());
                
                Set<Long> relateTagFieldIds = Sets.newHashSetWithExpectedSize(fieldIdComponentKeyMap.size());
                // Restricts the query to this object's form, these record ids and the fields
                // collected below. It asks for details and option content because the text is
                // built from dataDetails and dataOptions.
                FormDataSearchEntity formDataSearchEntity = new FormDataSearchEntity();
                formDataSearchEntity.setDataIds(formDataIdLongList);
                formDataSearchEntity.setFieldIsDelete(0);
                formDataSearchEntity.setFormId(Util.getLongValue(obj.getFormId()));
                formDataSearchEntity.setContainsDataDetails(true);
                formDataSearchEntity.setContainsOptionContent(true);
                List<Long> fieldIds = Lists.newArrayListWithExpectedSize(fieldAllByFormIds.size());
                // Fields without an id are left out of the query. Relate-tag fields are noted so
                // their option ids can be resolved to tag names.
                for (FormTableField formTableField : fieldAllByFormIds) {
                    FormField formField = formTableField.getFormField();
                    if (Util.isEmpty(formField) || Util.isEmpty(formField.getId())) {
                        continue;
                    }
                    Long fieldId = formField.getId();
                    fieldIds.add(fieldId);
                    String componentKey = formField.getComponentKey();
                    if (ComponentKeyAndDesc.RelateTag.getComponentKey().equalsIgnoreCase(componentKey)) {
                        relateTagFieldIds.add(fieldId);
                    }
                }
                formDataSearchEntity.setFieldIds(fieldIds);
                List<FormData> formData = Util.emptyOr(formDataService.listBySearchEntity(formDataSearchEntity, simpleEmployee), Collections.emptyList());

                Map<String, TagDTO> tagIdTagDtoMap = Maps.newHashMapWithExpectedSize(formData.size());
                // First pass over the records gathers every tag id used by a relate-tag field. All
                // tags are then fetched in one batch call, not one per record.
                if (Util.isNotEmpty(relateTagFieldIds) && Util.isNotEmpty(formData)) {
                    Set<Long> tagIds = Sets.newHashSetWithExpectedSize(formData.size());
                    for (FormData formDatum : formData) {
                        if (Util.isEmpty(formDatum)) {
                            continue;
                        }
                        List<FormDataDetail> dataDetails = Util.emptyOr(formDatum.getDataDetails(), Lists.newArrayList());
                        for (FormDataDetail dataDetail : dataDetails) {
                            if (Util.isEmpty(dataDetail.getFormField()) || Util.isEmpty(dataDetail.getFormField().getId())) {
                                continue;
                            }
                            Long fieldId = dataDetail.getFormField().getId();
                            if (!relateTagFieldIds.contains(fieldId)) {
                                continue;
                            }
                            List<FormDataOption> dataOptions = dataDetail.getDataOptions();
                            if (Util.isEmpty(dataOptions)) {
                                continue;
                            }
                            Set<Long> temTagIds = dataOptions.stream().map(e -> Util.getLongValue(e.getOptionId())).collect(Collectors.toSet());
                            tagIds.addAll(temTagIds);
                        }
                    }
                    // Keyed by the string form of the tag id so it can be looked up directly with
                    // a detail's string optionId.
                    tagIdTagDtoMap = Util.toMap(batchTagUtil.getTagDTOS(simpleEmployee, new ArrayList<>(tagIds)), e -> Util.null2String(e.getTagId()), Functions.identity());
                }
                // Second pass builds each record's space-joined text and its query values. Records
                // with no non-empty detail still get a row, with empty text.
                for (FormData formDatum : formData) {
                    if (Util.isEmpty(formDatum)) {
                        continue;
                    }
                    String formDataId = Util.null2String(formDatum.getId());
                    Map<String,String> extendQueryMap = Maps.newHashMapWithExpectedSize(extendQueryFields.size());
                    StringJoiner dataContentSJ = new StringJoiner(" ");
                    List<FormDataDetail> dataDetails = Util.emptyOr(formDatum.getDataDetails(), Lists.newArrayList());
                    for (FormDataDetail dataDetail : dataDetails) {
                        if (Util.isEmpty(dataDetail.getFormField()) || Util.isEmpty(dataDetail.getFormField().getId())) {
                            continue;
                        }
                        Long fieldId = dataDetail.getFormField().getId();
                        String componentKey = fieldIdComponentKeyMap.get(fieldId);
                        // A detail whose field is not among the loaded main fields uses an empty
                        // FormTableField, so its column name is whatever that default object
                        // returns.
                        String columnName = Util.emptyOr(fieldIdFormFieldMap.get(fieldId),new FormTableField()).getColumnName();
                        // Relate-tag fields add only resolved tag names; option ids missing from
                        // the tag lookup add nothing.
                        if (ComponentKeyAndDesc.RelateTag.getComponentKey().equalsIgnoreCase(componentKey)) {
                            List<FormDataOption> dataOptions = Util.emptyOr(dataDetail.getDataOptions(), Collections.emptyList());
                            for (FormDataOption dataOption : dataOptions) {
                                if (Util.isEmpty(dataOption) || Util.isEmpty(dataOption.getOptionId())) {
                                    continue;
                                }
                                String optionId = dataOption.getOptionId();
                                TagDTO tagDTO = tagIdTagDtoMap.get(optionId);
                                if (!Util.isEmpty(tagDTO) && !Util.isEmpty(tagDTO.getName())) {
                                    String tagName = Util.null2String(tagDTO.getName());
                                    dataContentSJ.add(tagName);
                                }
                            }
                        } else if (ComponentKeyAndDesc.isMultiSelect(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey) || ComponentKeyAndDesc.Switch.getComponentKey().equals(componentKey)) {
                            List<FormDataOption> dataOptions = Util.emptyOr(dataDetail.getDataOptions(), Collections.emptyList());
                            StringJoiner extendQueryContent = new StringJoiner(",");
                            for (FormDataOption dataOption : dataOptions) {
                                Util.executeIf(Util.isNotEmpty(dataOption.getOptionId()), () ->{
                                    extendQueryContent.add(Util.null2String(dataOption.getOptionId()));
                                    dataContentSJ.add(Util.null2String(dataOption.getOptionId()));
                                });
                                Util.executeIf(Util.isNotEmpty(dataOption.getContent()), () -> dataContentSJ.add(Util.null2String(dataOption.getContent())));
                            }
                            // The query value is stored only for columns listed in the source
                            // config's query fields.
                            if (extendQueryFields.contains(columnName) && Util.isNotEmpty(extendQueryContent)) {
                                extendQueryMap.put(columnName, extendQueryContent.toString());
                            }
                        } else {
                            // Any other field contributes its plain content, and only when it is
                            // non-empty.
                            Util.executeIf(Util.isNotEmpty(dataDetail.getContent()), () -> {
                                dataContentSJ.add(Util.null2String(dataDetail.getContent()));
                            });
                            // For configured query columns the value is stored even when the
                            // content is empty, passed through Util.null2String.
                            if (extendQueryFields.contains(columnName)) {
                                extendQueryMap.put(columnName, Util.null2String(dataDetail.getContent()));
                            }
                        }
                        //填充子表数据
                        buildExtTableNameDataIdExt(extendTableForeignKeyMap, formDataId, columnName, dataDetail, dataDetails, fieldAllByFormIds, extTableNameDataIdExtIdMap);
                    }
                    // Row keys match what getAndBuildFormFieldValue reads; extendQueryFields is
                    // added only when at least one configured column had a value.
                    Map<String, Object> resultDataMap = MapUtil.constructMap(new Object[]{"formDataId", formDataId, "fieldValue", dataContentSJ.toString()});
                    if (Util.isNotEmpty(extendQueryMap)){
                        resultDataMap.put("extendQueryFields", extendQueryMap);
                    }
                    resultList.add(resultDataMap);
                }
                //子表数据处理
                appendExtendTableContent(extTableNameDataIdExtIdMap,resultList,simpleEmployee);
            }
        }
        return resultList;
    }

    /**
     * Records a link from one main record to one extension record. If columnName is a configured
     * name column, the detail's content is the extension table name. The paired foreign-key
     * column's content in the same record is the extension record id. Example: "ext_table" maps to
     * "ext_fk", the record 5 has "t_x" and "42" there, giving {"t_x": {"5": 42}}.
     */
    private void buildExtTableNameDataIdExt(Map<String, String> extendTableForeignKeyMap, String formDataId, String columnName,FormDataDetail dataDetail,
                                            List<FormDataDetail> dataDetails, List<FormTableField> fieldAllByFormIds,Map<String, Map<String,Long>> extTableNameDataIdExtIdMap) {
        if (extendTableForeignKeyMap.containsKey(columnName)) {
            String extTableName = dataDetail.getContent();
            String tableNameField = extendTableForeignKeyMap.get(columnName);
            // Finds the main-table field whose column name matches the configured foreign-key
            // column, ignoring case and sub-form fields; the map is keyed by the column name as
            // stored, so the field is taken from its values below.
            Map<String,FormTableField> tableNameFieldMap = Util.toMap(fieldAllByFormIds.stream().filter(e-> Util.isEmpty(e.getFormField().getSubForm()) && e.getColumnName().equalsIgnoreCase(tableNameField)).collect(Collectors.toList()), FormTableField::getColumnName, Function.identity());
            // Needs both a non-empty table name in the record and a main field whose column
            // matches the foreign-key column; otherwise no link is recorded.
            if (Util.isNotEmpty(extTableName) && Util.isNotEmpty(tableNameFieldMap)) {
                FormTableField formTableField = tableNameFieldMap.values().iterator().next();
                Long extFieldId = formTableField.getFormField().getId();
                // Only the first detail of the foreign-key field is used, and only if its content
                // is non-empty; the content is converted with Util.getLongValue.
                List<FormDataDetail> extFieldValue = dataDetails.stream().filter(e -> e.getFormField().getId().equals(extFieldId)).collect(Collectors.toList());
                if (Util.isNotEmpty(extFieldValue) && Util.isNotEmpty(extFieldValue.get(0)) && Util.isNotEmpty(extFieldValue.get(0).getContent())) {
                    Long content = Util.getLongValue(extFieldValue.get(0).getContent());
                    // The inner map is reused when the table is already present, so records
                    // pointing at the same table share one entry keyed by form data id.
                    Map<String,Long> dataIdExtIdMap = Util.emptyOr(extTableNameDataIdExtIdMap.get(extTableName), Maps.newHashMap());
                    dataIdExtIdMap.put(formDataId,content);
                    extTableNameDataIdExtIdMap.put(extTableName, dataIdExtIdMap);
                }
            }
        }
    }

    /**
     * Loads every linked extension record, builds its text with the same rules as main records,
     * and appends that text to each result row whose record points at it. Extension records add no
     * query values.
     */
    private void appendExtendTableContent(Map<String, Map<String,Long>> extTableNameDataIdExtIdMap,List<Map<String, Object>> resultList,
                                         SimpleEmployee simpleEmployee) {
        // Nothing to do when no record links to an extension table or no caller context was given.
        if (Util.isEmpty(extTableNameDataIdExtIdMap) || Util.isEmpty(simpleEmployee)) {
            return;
        }
        String tenantKey = simpleEmployee.getTenantKey();
        Set<String> tableNames = extTableNameDataIdExtIdMap.keySet();
        // Objects for every linked table are fetched in one call. Tables matching no object are
        // dropped, and their links add nothing.
        List<Obj> objsByTableName = objDao.getObjsByTableName(tableNames, tenantKey);
        if (Util.isEmpty(objsByTableName)) {
            return;
        }
        for (Obj extObj : objsByTableName) {
            Map<String, Long> dataIdExtIdMap = extTableNameDataIdExtIdMap.get(extObj.getTableName());
            if (Util.isEmpty(dataIdExtIdMap)) {
                continue;
            }
            List<Field> extMainFields = Util.emptyOr(fieldPublicDao.getMainFieldsByObjId(extObj.getId(), simpleEmployee), Collections.emptyList());
            Map<Long, Field> extMainFieldMap = Maps.newHashMapWithExpectedSize(extMainFields.size());
            List<Long> extFieldIds = Lists.newArrayListWithExpectedSize(extMainFields.size());
            Set<Long> relateTagFieldIds = Sets.newHashSetWithExpectedSize(extMainFields.size());
            for (Field extMainField : extMainFields) {
                Long filedId = extMainField.getId();
                extMainFieldMap.put(filedId,extMainField);
                // Each field id is checked by SystemFieldEnum.checkSystemField as a string.
                // Matching fields are left out of the query, but they stay in extMainFieldMap and
                // may still be relate-tag fields.
                boolean extField = !SystemFieldEnum.checkSystemField(Util.null2String(filedId));
                if (extField) {
                    extFieldIds.add(filedId);
                }
                if (ComponentKeyAndDesc.RelateTag.getComponentKey().equalsIgnoreCase(extMainField.getComponentKey())) {
                    relateTagFieldIds.add(filedId);
                }
            }
            // A table with only system fields is skipped, since there is nothing to query.
            if (Util.isEmpty(extFieldIds)) {
                continue;
            }
            // Ids of the extension records referenced by the main records, taken from the map's
            // values.
            Collection<Long> extDataIds = dataIdExtIdMap.values();

            FormDataSearchEntity extFormDataSearchEntity = new FormDataSearchEntity();
            extFormDataSearchEntity.setDataIds(new ArrayList<>(extDataIds));
            extFormDataSearchEntity.setFieldIsDelete(0);
            extFormDataSearchEntity.setFormId(Util.getLongValue(extObj.getFormId()));
            extFormDataSearchEntity.setContainsDataDetails(true);
            extFormDataSearchEntity.setContainsOptionContent(true);
            extFormDataSearchEntity.setFieldIds(extFieldIds);

            List<FormData> extFormData = Util.emptyOr(formDataService.listBySearchEntity(extFormDataSearchEntity, simpleEmployee), Collections.emptyList());

            Map<String, TagDTO> tagIdTagDtoMap = Maps.newHashMapWithExpectedSize(extFormData.size());
            // Same single batch tag lookup as for main records, limited to this table's relate-tag
            // fields.
            if (Util.isNotEmpty(relateTagFieldIds) && Util.isNotEmpty(extFormData)) {
                Set<Long> tagIds = Sets.newHashSetWithExpectedSize(extFormData.size());
                for (FormData formDatum : extFormData) {
                    if (Util.isEmpty(formDatum)) {
                        continue;
                    }
                    List<FormDataDetail> dataDetails = Util.emptyOr(formDatum.getDataDetails(), Lists.newArrayList());
                    for (FormDataDetail dataDetail : dataDetails) {
                        if (Util.isEmpty(dataDetail.getFormField()) || Util.isEmpty(dataDetail.getFormField().getId())) {
                            continue;
                        }
                        Long fieldId = dataDetail.getFormField().getId();
                        if (!relateTagFieldIds.contains(fieldId)) {
                            continue;
                        }
                        List<FormDataOption> dataOptions = dataDetail.getDataOptions();
                        if (Util.isEmpty(dataOptions)) {
                            continue;
                        }
                        Set<Long> temTagIds = dataOptions.stream().map(e -> Util.getLongValue(e.getOptionId())).collect(Collectors.toSet());
                        tagIds.addAll(temTagIds);
                    }
                }
                tagIdTagDtoMap = Util.toMap(batchTagUtil.getTagDTOS(simpleEmployee, new ArrayList<>(tagIds)), e -> Util.null2String(e.getTagId()), Functions.identity());
            }
            for (FormData formDatum : extFormData) {
                if (Util.isEmpty(formDatum)) {
                    continue;
                }
                Long extFormDataId = formDatum.getId();
                List<FormDataDetail> dataDetails = Util.emptyOr(formDatum.getDataDetails(), Lists.newArrayList());
                StringJoiner extDataContentSJ = new StringJoiner(" ");
                for (FormDataDetail dataDetail : dataDetails) {
                    if (Util.isEmpty(dataDetail.getFormField()) || Util.isEmpty(dataDetail.getFormField().getId())) {
                        continue;
                    }
                    Long fieldId = dataDetail.getFormField().getId();
                    // Details whose field is not among this table's main fields are skipped.
                    Field field = extMainFieldMap.get(fieldId);
                    if (Util.isEmpty(field)) {
                        continue;
                    }
                    String extComponentKey = field.getComponentKey();
                    if (ComponentKeyAndDesc.RelateTag.getComponentKey().equalsIgnoreCase(extComponentKey)) {
                        List<FormDataOption> dataOptions = Util.emptyOr(dataDetail.getDataOptions(), Collections.emptyList());
                        for (FormDataOption dataOption : dataOptions) {
                            if (Util.isEmpty(dataOption) || Util.isEmpty(dataOption.getOptionId())) {
                                continue;
                            }
                            String optionId = dataOption.getOptionId();
                            TagDTO tagDTO = tagIdTagDtoMap.get(optionId);
                            if (!Util.isEmpty(tagDTO) && !Util.isEmpty(tagDTO.getName())) {
                                String tagName = Util.null2String(tagDTO.getName());
                                extDataContentSJ.add(tagName);
                            }
                        }
                    } else if (ComponentKeyAndDesc.isMultiSelect(extComponentKey) || ComponentKeyAndDesc.isOptionKey(extComponentKey) || ComponentKeyAndDesc.Switch.getComponentKey().equals(extComponentKey)) {
                        List<FormDataOption> dataOptions = Util.emptyOr(dataDetail.getDataOptions(), Collections.emptyList());
                        StringJoiner extendQueryContent = new StringJoiner(",");
                        for (FormDataOption dataOption : dataOptions) {
                            Util.executeIf(Util.isNotEmpty(dataOption.getOptionId()), () ->{
                                extDataContentSJ.add(Util.null2String(dataOption.getOptionId()));
                            });
                            Util.executeIf(Util.isNotEmpty(dataOption.getContent()), () -> extDataContentSJ.add(Util.null2String(dataOption.getContent())));
                        }
                    } else {
                        Util.executeIf(Util.isNotEmpty(dataDetail.getContent()), () -> {
                            extDataContentSJ.add(Util.null2String(dataDetail.getContent()));
                        });
                    }
                }
                // Text is appended only when the extension record produced some, so rows never
                // gain a trailing space from an empty record.
                if (Util.isNotEmpty(extDataContentSJ.toString())) {
                    // Finds every main record linked to this extension record, then every result
                    // row for that record. Example: record 42 with text "Alpha" and links {"5":
                    // 42, "6": 42} turns rows 5 and 6 into "... Alpha".
                    for (Map.Entry<String,Long> dataIdExtIdEntry : dataIdExtIdMap.entrySet()) {
                        String dataId = dataIdExtIdEntry.getKey();
                        Long extId = dataIdExtIdEntry.getValue();
                        if (!Util.equals(extFormDataId, extId)) {
                            continue;
                        }
                        for (Map<String, Object> resultMap : resultList) {
                            String formDataId = Util.null2String(resultMap.get("formDataId"));
                            if (!Util.equals(formDataId, dataId)) {
                                continue;
                            }
                            String content = Util.null2String(resultMap.get("fieldValue"));
                            resultMap.put("fieldValue",content + " " + extDataContentSJ.toString());
                        }
                    }
                }
            }
        }
    }

    /**
     * list进行切割,每段最多number个元素
     *
     * @param list 正在进行切割的列表
     * @param number 每段的最大元素个数
     */
    public static <T> List<List<T>> splitList(List<T> list, Integer number) {
        List<List<T>> splitList = new ArrayList<>();
        // A list no longer than number is returned as the only chunk, as the input list itself and
        // not a copy; an empty list gives one empty chunk.
        if (list.size() <= number) {
            splitList.add(list);
        } else {
            //最多产生的集合个数(size/3 ===以3切割,产生的集合数量)
            int limit = (list.size() + number - 1) / number;

            // Chunk i skips i*number elements, computed as long, and takes up to number. Example:
            // 2500 ids with number 1000 give limit (2500+999)/1000 = 3 and chunks of 1000, 1000
            // and 500. The ordered streams keep chunk order and element order.
            splitList = Stream.iterate(0, n -> n + 1).limit(limit).parallel().map(index -> list.stream().skip((long) index * number).limit(number).parallel().collect(Collectors.toList())).collect(Collectors.toList());
        }
        return splitList;
    }
}
