/*
 * Turns a batch of field definitions for one object into platform field JSON and saves them in a
 * single batch call. saveFormField resolves the object to its form, its form table and its
 * existing field-id-to-column map, then builds one FormFieldDto per field. New fields (null or
 * negative id) get a generated id and a fresh column name, existing fields keep their stored
 * column, and option fields become SelectFieldDto, reusing stored option ids by valueKey. Each DTO
 * is serialized, completed by EbFormFieldSupplyDefaultAttr.supply and sent to
 * batchUpdateFromFieldNew, and each input field gets its final id and dataKey written back.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.field.maintain;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.component.base.ComponentConfig;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.common.form.dto.field.SelectFieldDto;
import com.zalmevel.common.form.dto.field.option.FieldOptionDto;
import com.zalmevel.common.form.fieldmanage.utils.FieldFixColumnExtNamesService;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.param.field.FormFieldParam;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.common.form.util.CommonsUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormFieldOption;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.impl.EbuilderFormFieldManageServiceImpl;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class EbFormFieldManager {
    @Autowired
    @Qualifier("ebuilderform_FormFieldManageService")
    private EbuilderFormFieldManageServiceImpl ebuilderFormFieldManageService;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private FormTableService formTableService;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private FieldOptionService fieldOptionService;
    @Resource(name = "ebuilderform_FieldFixColumnExtNamesService")
    private FieldFixColumnExtNamesService fieldFixColumnExtNamesService;
    @Autowired
    private EbFormFieldSupplyDefaultAttr ebFormFieldSupplyDefaultAttr;
    /**
     * Holds the fixed column names, loaded lazily and lowercased on the first generateColumnName
     * call, then shared by all later calls on this singleton component.
     */
    private List<String> fieldFixColumns;

    /**
     * 重新开启一个事务用于保存字段
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void saveFormFieldWithNewTransactional(Long objId, List<EbFormField> formFields, SimpleEmployee user) {
        saveFormField(objId, formFields, user);
    }

    public void saveFormField(Long objId,
                              List<EbFormField> formFields,
                              SimpleEmployee user) {
        // A null or empty list is rejected with AppException before any lookup.
        if (formFields == null || formFields.size() == 0) {
            throw new AppException("formFields can not be null!");
        }
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        FormTable formTable = formTableService.getByFormId(obj.getFormId(), user);
        Map<String, String> fieldIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(obj.getFormId(), user);
        // columnNames is a mutable copy of the existing column names, and generateColumnName adds
        // each name it returns, so later fields in the batch are checked against names already
        // given to earlier ones.
        List<String> columnNames = fieldIdToNameMap.values().stream().collect(Collectors.toList());
        List<FormFieldDto> formFieldDtos = new ArrayList<>();
        // fieldId作为key,保存otherfieldInfo
        Map<Long, Map> otherFieldInfoMap = new HashMap<>();
        // 保存时以null或负数代表新增
        Map<Long, Boolean> isAddMap = new HashMap<>();
        for (EbFormField ebFormField : formFields) {
            FormFieldDto formFieldDto = new FormFieldDto();
            String componentKey = ebFormField.getComponentKey();
            Long fieldId = ebFormField.getId();
            Boolean isAdd = false;
            // null或负数代表新增
            if (fieldId == null || fieldId < 0) {
                // The generated id replaces the client's placeholder and is written back into the
                // input field further down.
                fieldId = IdGenerator.generate();
                isAdd = true;
            }
            isAddMap.put(fieldId, isAdd);
            if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                // 如果option是修改,把原有的关联选项数据查询出来
                Map<String, Long> valueKeyToIdMap = new HashMap<>();
                if (!isAdd) {
                    List<FieldOption> fieldOptions = fieldOptionService.getByFieldId(fieldId, user);
                    if (fieldOptions != null && fieldOptions.size() > 0) {
                        // Maps each stored option's valueKey to its id; when valueKeys repeat, the
                        // merge function keeps the first id.
                        valueKeyToIdMap = fieldOptions.stream().collect(Collectors.toMap(
                                e -> e.getValueKey(), e -> e.getId(), (k1, k2) -> {
                                    return k1;
                                }
                        ));
                    }
                }
                // 构建选项入参
                SelectFieldDto selectFieldDto = new SelectFieldDto();
                // A null option list on the input field becomes an empty one, so the select DTO is
                // sent with an empty options list.
                if (ebFormField.getFieldOptions() == null) {
                    ebFormField.setFieldOptions(new ArrayList<>());
                }
                List<EbFormFieldOption> ebFormFieldOptions = ebFormField.getFieldOptions();
                List<FieldOptionDto> options = new ArrayList<>();
                if (ebFormFieldOptions != null && ebFormFieldOptions.size() > 0) {
                    for (EbFormFieldOption ebFormFieldOption : ebFormFieldOptions) {
                        FieldOptionDto fieldOptionDto = new FieldOptionDto();
                        String valueKey = ebFormFieldOption.getValueKey();
                        // A positive option id from the client wins. Otherwise an option whose
                        // valueKey matches a stored one reuses the stored id, and any other option
                        // is sent without a selection id. Example: with stored {"0" → 11}, an
                        // incoming option with a null id and valueKey "0" gets selection id 11.
                        if (ebFormFieldOption.getId() != null && ebFormFieldOption.getId() > 0) {
                            fieldOptionDto.setSelectionId(ebFormFieldOption.getId());
                        } else {
                            // 如果数据库中存在相同的valueKey则用数据库的id
                            if (valueKeyToIdMap.containsKey(valueKey)) {
                                fieldOptionDto.setSelectionId(valueKeyToIdMap.get(valueKey));
                            }
                        }
                        fieldOptionDto.setName(ebFormFieldOption.getName());
                        fieldOptionDto.setValueKey(valueKey);
                        fieldOptionDto.setStyleConfig(ebFormFieldOption.getStyleConfig());
                        options.add(fieldOptionDto);
                    }
                    // Only the first option's styleConfig decides whether the whole select field
                    // is marked hasbackcolor.
                    if (Util.isNotEmpty(ebFormFieldOptions.get(0).getStyleConfig())) {
                        selectFieldDto.setOptionBackgroundStyle("hasbackcolor");
                    }
                }
                selectFieldDto.setOptions(options);
                formFieldDto = selectFieldDto;
            }
            String title = ebFormField.getTitle();
            ebFormField.setId(fieldId);
            // The key is first mapped through ComponentConfig; if that gives null, the key itself
            // is taken as an enum constant name, and ComponentType.valueOf throws
            // IllegalArgumentException when no constant matches.
            ComponentType componentType = ComponentConfig.getComponentKey(componentKey);
            if (componentType == null || componentKey.isEmpty()) {
                componentType = ComponentType.valueOf(componentKey);
            }
            formFieldDto.setComponentKey(componentType);
            formFieldDto.setTitle(title);
            String columnName = generateColumnName(columnNames, title);
            if (isAdd) {
                formFieldDto.setColumnName(columnName);
                formFieldDto.setDataKey(columnName);
            } else {
                // An existing field keeps its stored column, looked up by the string form of its
                // id; the generated name is not used for it.
                String oldColumnName = fieldIdToNameMap.get(Util.null2String(fieldId));
                formFieldDto.setColumnName(oldColumnName);
                formFieldDto.setDataKey(oldColumnName);
            }
            formFieldDto.setFormId(obj.getFormId());
            formFieldDto.setFormTableId(formTable.getId());
            formFieldDto.setFieldId(fieldId);
            // Writing the dataKey back lets the caller see which column each field was saved
            // under.
            ebFormField.setDataKey(formFieldDto.getDataKey());
            formFieldDtos.add(formFieldDto);
            otherFieldInfoMap.put(fieldId, ebFormField.getOtherInfoMap());
        }
        List<String> formFieldStrs = new ArrayList<>();
        for (FormFieldDto formFieldDto : formFieldDtos) {
            String jsonStr = JSONObject.toJSONString(formFieldDto);
            // supply lays the serialized DTO over default or stored component properties and adds
            // relation settings, so the list holds one complete JSON string per field, in input
            // order.
            jsonStr = ebFormFieldSupplyDefaultAttr.supply(formFieldDto.getFieldId(), jsonStr, formFieldDto.getComponentKey(), otherFieldInfoMap, isAddMap.get(formFieldDto.getFieldId()), user);
            formFieldStrs.add(jsonStr);
        }
        Map<String, Object> customMap = new HashMap<>();
        // All fields are sent in one call under the "ebuilderform" module, with an empty second
        // list and an empty custom map.
        ebuilderFormFieldManageService.batchUpdateFromFieldNew(new FormFieldParam("ebuilderform", formFieldStrs, new ArrayList<>(), customMap), user);
    }

    /**
     * Derives a column name from the title and reserves it in columnNames, so the caller must pass
     * a mutable list.
     */
    public String generateColumnName(List<String> columnNames, String title) {
        if (fieldFixColumns == null) {
            fieldFixColumns = fieldFixColumnExtNamesService.getFieldFixColumnExtNames();
            if (fieldFixColumns != null && fieldFixColumns.size() > 0) {
                fieldFixColumns = fieldFixColumns.stream().map(e -> Util.null2String(e).toLowerCase()).collect(Collectors.toList());
            }
        }
        String columnName = "";
        try {
            // If building the pinyin throws, the fixed fallback "sjb" is used instead.
            columnName = CommonsUtils.buildPinyin(title);
        } catch (Exception e) {
            columnName = "sjb";
        }
        // Names are cut to 22 characters, so a 30-character result keeps only its first 22 before
        // any numeric suffix is added.
        if (columnName.length() > 22) {
            columnName = columnName.substring(0, 22);
        }
        // The clash test is exact against columnNames and case-insensitive against the fixed
        // columns. Example: if "abc" and "abc1" are both taken, the loop tries abc1 and then picks
        // abc2.
        if (columnNames.contains(columnName) || fieldFixColumns.contains(columnName.toLowerCase())) {
            for (int i = 1; i < 100000; i++) {
                String temColumnName = columnName + i;
                if (!columnNames.contains(temColumnName)) {
                    columnName = temColumnName;
                    break;
                }
            }
        }
        columnNames.add(columnName);
        return columnName;
    }
}
