/*
 * Resolves an object's form and returns its fields in several shapes: a flat list, maps by field
 * id, per-table lists keyed by a table name, and per-table maps keyed by field data key. Each
 * object-based entry first maps objId to formId through ObjDao in the user's tenant. It then reads
 * the fields and the form's table list (main form plus detail tables) from the form services.
 * getTableDataKeyFieldsByObjId builds on getTableFieldsByObjId, which groups fields by owning
 * table and names each table through handleTableFieldInfo. getFormFieldsByObjId uses
 * getFormIdTableDtoByFormId to fill in each detail field's data key.
 */
package com.zalmevel.ebuilder.form.base.service.impl.field;

import com.google.common.collect.Maps;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.fieldmanage.service.FormFieldManageService;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.field.EBFormFieldService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class EBFormFieldServiceImpl implements EBFormFieldService {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormFieldAPIService formFieldAPIService;

    @Autowired
    private FormFieldService formFieldService;

    @Autowired
    @Qualifier("ebuilderform_FormFieldManageService")
    private FormFieldManageService formFieldManageService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Override
    public List<FormField> getFormFieldsByObjId(Long objId, SimpleEmployee user, boolean filterDetail) {

        Long formId = objDao.getFormIdById(objId, user.getTenantKey());

        // A null or empty field map from the form API is replaced by an empty one, so the call
        // ends with an empty list.
        Map<Long, FormField> fieldMapByFormId = Util.emptyOr(formFieldAPIService.getFieldMapByFormId(formId, user), new HashMap<>(1));

        if (Util.isEmpty(fieldMapByFormId)) {
            return Collections.emptyList();
        }

        List<FormField> formFields = new ArrayList<>(fieldMapByFormId.values());

        if (filterDetail) {
            // filterDetail keeps only fields with no sub form, that is, fields of the main form
            // itself.
            formFields = Util.emptyOr(formFields.stream().filter(e -> Util.isEmpty(e.getSubForm())).collect(Collectors.toList()), new ArrayList<>());
        }

        // 获取明细表对应的数据key
        Map<Long, FormTableDto> formIdTableDtoMap = getFormIdTableDtoByFormId(formId, user, false);

        // 设置明细表的数据key
        formFields.forEach(e -> {
            SubForm subForm = e.getSubForm();
            if (Util.isEmpty(subForm)) {
                return;
            }
            // The table list was fetched unfiltered so every sub form can be matched by id. A sub
            // form with no table entry falls back to an empty FormTableDto, so its data key
            // becomes that object's table name.
            FormTableDto formTableDto = Util.emptyOr(formIdTableDtoMap.get(subForm.getId()), new FormTableDto());
            String dataKey = formTableDto.getTableName();
            // This mutates the SubForm objects held by the returned fields, so callers see the
            // data key on each detail field.
            subForm.setDataKey(dataKey);
        });

        return formFields;
    }

    @Override
    public Map<Long, FormField> getFormFieldByObjId(Long objId, SimpleEmployee user, boolean filterDetail) {

        // Collectors.toMap throws IllegalStateException if two fields share an id.
        return getFormFieldsByObjId(objId, user, filterDetail).stream().collect(Collectors.toMap(IdEntity::getId, e -> e));

    }

    @Override
    public Map<Long, FormField> getFormFieldbyFieldIds(List<Long> fieldIds, SimpleEmployee user) {
        // A null result from the field service yields an empty map; for duplicate ids the first
        // field seen is kept.
        return Optional.ofNullable(formFieldService.getByIds(fieldIds, user)).orElse(new ArrayList<>()).stream()
                .collect(Collectors.toMap(IdEntity::getId, Function.identity(), (exist, dup) -> exist));
    }

    @Override
    public Map<String, List<FormField>> getTableFieldsByObjId(Long objId, SimpleEmployee user, boolean filterDetail) {
        // Uses the shared TPSearchDto.thirdPartyConfig as the search settings for the write-back
        // filter.
        return getTableFieldsByObjId(objId, user, filterDetail, TPSearchDto.thirdPartyConfig);
    }

    @Override
    public Map<String, List<FormField>> getTableFieldsByObjId(Long objId, SimpleEmployee user, boolean filterDetail, TPSearchDto tpSearchDto) {

        Long formId = objDao.getFormIdById(objId, user.getTenantKey());

        // An object with no form id, or a form with no table list, gives an empty map.
        if (formId == null) {
            return Collections.emptyMap();
        }

        List<FormTableDto> formList = Util.emptyOr(formFieldManageService.getFormList(formId, user), Collections.emptyList());

        if (Util.isEmpty(formList)) {
            return Collections.emptyMap();
        }

        Map<Long, FormField> fieldMapByFormId = Util.emptyOr(formFieldAPIService.getFieldMapByFormId(formId, user), new HashMap<>(1));

        List<FormField> formFields = new ArrayList<>(fieldMapByFormId.values());

        // 过滤删除字段
        formFields = formFields.stream().filter(e -> e.getDeleteType() == 0).collect(Collectors.toList());

        // Detail tables are recognised here by a non-empty data key, as in
        // getFormIdTableDtoByFormId.
        if (filterDetail) {
            // 过滤明细表
            formList = formList.stream().filter(e -> Util.isEmpty(e.getDataKey())).collect(Collectors.toList());
            // 过滤明细字段
            formFields = Util.emptyOr(formFields.stream().filter(e -> Util.isEmpty(e.getSubForm())).collect(Collectors.toList()), new ArrayList<>());
        }

        // 过滤编辑后不可回写的字段
        formFields = fieldPublicDao.filterEBBackFormFields(formFields, tpSearchDto, user);

        // The LinkedHashMap keeps the order of formList, so tables come out in the order the form
        // service lists them.
        Map<String, List<FormField>> resultMap = Maps.newLinkedHashMapWithExpectedSize(formList.size());

        // Fields without a sub form are grouped under their main form id, and detail fields under
        // their sub form id; these ids match the FormTableDto ids in formList.
        Map<Long, List<FormField>> formIdFormFieldsMap = formFields.stream()
            .collect(Collectors.groupingBy(e -> e.getSubForm() == null ? e.getForm().getId() : e.getSubForm().getId()));

        // 处理表结构
        formList.forEach(e -> handleTableFieldInfo(resultMap, e, formIdFormFieldsMap.get(e.getId())));

        return resultMap;
    }

    @Override
    public Map<String, Map<String, FormField>> getTableDataKeyFieldsByObjId(Long objId, SimpleEmployee user, boolean filterDetail) {
        // Calls the three-argument overload, so the default third-party config drives the
        // write-back filter.
        Map<String, List<FormField>> tableFields = getTableFieldsByObjId(objId, user, filterDetail);
        Map<String, Map<String, FormField>> resultMap = Maps.newLinkedHashMapWithExpectedSize(tableFields.size());

        // Keys are the table names chosen in handleTableFieldInfo; each value maps a field data
        // key to its field.
        tableFields.forEach((key, value) -> resultMap.put(key, handleTableDataKeyFieldInfo(value)));

        return resultMap;
    }

    @Override
    public Map<Long, FormTableDto> getFormIdTableDtoByObjId(Long objId, SimpleEmployee user, boolean filterDetail) {
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());

        return getFormIdTableDtoByFormId(formId, user, filterDetail);
    }

    @Override
    public Map<Long, FormTableDto> getFormIdTableDtoByFormId(Long formId, SimpleEmployee user, boolean filterDetail) {
        List<FormTableDto> formList = Util.emptyOr(formFieldManageService.getFormList(formId, user), Collections.emptyList());

        if (Util.isEmpty(formList)) {
            return Collections.emptyMap();
        }
        if (filterDetail) {
            // When filtering detail tables, only entries without a data key are kept.
            formList = formList.stream().filter(e -> Util.isEmpty(e.getDataKey())).collect(Collectors.toList());
        }

        // Keys are FormTableDto ids, meaning the main form id and the sub form ids; a duplicate id
        // would make toMap throw.
        return formList.stream().collect(Collectors.toMap(FormTableDto::getId, e -> e));
    }

    /**
     * Chooses the result key for one table. A physical table always uses its table name. Otherwise
     * the main form (no data key) uses its display name and a detail table uses its data key. For
     * example, a non-physical detail table with dataKey "items" is stored under "items", but under
     * getTableName() if marked physical. Null names become "" and a later table with the same name
     * replaces an earlier one.
     */
    private void handleTableFieldInfo(Map<String, List<FormField>> resultMap, FormTableDto formTableDto, List<FormField> formFields) {
        String dataKey = formTableDto.getDataKey();
        Boolean physicalTable = formTableDto.getPhysicalTable();
        // The physical flag counts only when it is present and true.
        boolean isPhysicalTable = Util.isNotEmpty(physicalTable) && physicalTable;
        String tableName;
        if (Util.isEmpty(dataKey)) {
            tableName = Util.null2String(isPhysicalTable ? formTableDto.getTableName() : formTableDto.getName());
        } else {
            tableName = Util.null2String(isPhysicalTable ? formTableDto.getTableName() : dataKey);
        }

        resultMap.put(tableName, formFields);
    }

    /**
     * An empty list gives an immutable empty map; fields sharing a data key collapse to the last
     * one in list order.
     */
    private Map<String, FormField> handleTableDataKeyFieldInfo(List<FormField> formFields) {
        if (Util.isEmpty(formFields)) {
            return Collections.emptyMap();
        }

        Map<String, FormField> dataKeyFieldInfoMap = Maps.newHashMapWithExpectedSize(formFields.size());

        formFields.forEach(e -> dataKeyFieldInfoMap.put(e.getDataKey(), e));

        return dataKeyFieldInfoMap;
    }

}
