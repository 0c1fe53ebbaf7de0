package com.zalmevel.ebuilder.form.base.utils.tree;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.PositionComponentFieldServiceImpl;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.teams.etform.base.query.ModuleField;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("prototype")
public class TreeUtil implements MultilangSetService {
    private String tenantKey;
    private String extParam;

    private Map<String, Object> nodeRightMap;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    EBFormBrowserApiService ebFormBrowserApiService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

    private Map<String, Map<String, String>> getShowFieldCardInfo(Map<String, Object> showFieldCard, Obj obj,
            List<Long> formDataIds, List<Map<String, Object>> oringinData, Map<String, Object> queryFieldsMap,
            Map<String, Object> extParam) {
        Map<String, Map<String, String>> result = new HashMap<>();
        boolean isPhysical = "physical".equals(Util.null2String(obj.getTableType()));
        SimpleEmployee user = new SimpleEmployee();
        Long currentEmployeeId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
        user.setId(currentEmployeeId);
        user.setTenantKey(tenantKey);
        Map<String, String> fieldNameMap = physicalTableUtil.getFieldsIdToNameMap(
                com.zalmevel.ebuilder.form.common.utils.Util.getLongValue(obj.getFormId()), user);
        List<Map<String, Object>> fieldInfoList = (List<Map<String, Object>>) showFieldCard.get("field");
        Map<String, List<String>> comboSelMap = new HashMap<>(); // 组合选择的子字段
        List<String> comboFieldIds = new ArrayList<>();
        List<String> physicalFieldNameList = new ArrayList<>();
        // Rows are indexed by formDataId. If two rows share an id, the merge function keeps the
        // first, so later duplicates are never used for system field values.
        Map<String, Map<String, Object>> oringinDataMap = oringinData.stream().collect(
                Collectors.toMap(e -> Util.null2String(e.get("formDataId")), Function.identity(), (e1, e2) -> e1));
        if (Util.isNotEmpty(fieldInfoList)) {
            List<Long> fieldIdList = null;
            // Written into fieldNameMap because getQueryField reads the physical flag from this
            // map rather than from a parameter.
            fieldNameMap.put("isPhysical", Util.null2String(Boolean.valueOf(isPhysical)));
            // A caller-supplied queryFieldsMap is taken as is, and every list and map below is
            // replaced by its entries. Only when it is empty is the query layout computed or read
            // from the per-node cache.
            if (Util.isEmpty(queryFieldsMap)) {
                String nodeId = Util.null2String(extParam.get("nodeId"));
                Map<String, Object> queryFieldsInfo = null;
                // The cache key is per tree node, e.g. nodeId "5" gives "5_queryFieldsInfo". The
                // bean is prototype-scoped, so this cache lives only as long as this TreeUtil
                // instance.
                String queryFieldsStr = nodeId + "_queryFieldsInfo";
                if (Util.isNotEmpty(this.nodeRightMap.get(queryFieldsStr))) {
                    queryFieldsInfo = (Map<String, Object>) this.nodeRightMap.get(queryFieldsStr);
                    fieldNameMap = (Map<String, String>) queryFieldsInfo.get("fieldNameMap");
                    physicalFieldNameList = (List<String>) queryFieldsInfo.get("physicalFieldNameList");
                    comboFieldIds = (List<String>) queryFieldsInfo.get("comboFieldIds");
                    comboSelMap = (Map<String, List<String>>) queryFieldsInfo.get("comboSelMap");
                } else {
                    // getQueryField fills the passed lists and maps in place, so the locals and
                    // the cached entry end up holding the same objects.
                    queryFieldsInfo = this.getQueryField(fieldInfoList, fieldNameMap, physicalFieldNameList,
                            comboFieldIds, comboSelMap);
                    this.nodeRightMap.put(queryFieldsStr, queryFieldsInfo);
                }
                fieldIdList = (List<Long>) queryFieldsInfo.get("fieldIdList");
            } else {
                fieldIdList = (List<Long>) queryFieldsMap.get("fieldIdList");
                fieldNameMap = (Map<String, String>) queryFieldsMap.get("fieldNameMap");
                physicalFieldNameList = (List<String>) queryFieldsMap.get("physicalFieldNameList");
                comboFieldIds = (List<String>) queryFieldsMap.get("comboFieldIds");
                comboSelMap = (Map<String, List<String>>) queryFieldsMap.get("comboSelMap");
            }
            // With no display fields or no data ids the result stays empty. This also ensures the
            // SQL "in (...)" list below is never empty.
            if (Util.isNotEmpty(fieldIdList) && Util.isNotEmpty(formDataIds)) {
                List<String> fieldIds = fieldIdList.stream().map((item) -> {
                    return Util.null2String(item);
                }).collect(Collectors.toList());
                List<com.zalmevel.ebuilder.form.client.entity.field.ModuleField> fields = fieldPublicDao.getFields(
                        obj.getId(), fieldIds, user.getTenantKey());
                if (isPhysical && Util.isNotEmpty(physicalFieldNameList)) {
                    StringBuffer sql = new StringBuffer();
                    sql.append("select t2.id as id,").append("t2.form_data_id as formDataId").append(",")
                            .append(String.join(",", physicalFieldNameList)).append(" from ").append(obj.getTableName())
                            .append(" t2 ");

                    // The ids are numeric Longs appended directly, e.g. [3, 8] gives "in (3,8)".
                    sql.append(" where t2.form_data_id in (");
                    for (int i = 0; i < formDataIds.size(); i++) {
                        sql.append(formDataIds.get(i));
                        if (i < formDataIds.size() - 1) {
                            sql.append(",");
                        }
                    }
                    sql.append(") and t2.tenant_key = '").append(tenantKey).append("' ");
                    List<Map<String, Object>> resultDatas = (List<Map<String, Object>>) Optional
                            .ofNullable(fieldDao.executeSelectSql(sql.toString())).orElse(new ArrayList<>());
                    // Converted to case-insensitive maps so the "id" and "formDataId" lookups
                    // below work whatever case the database returns for column labels.
                    resultDatas = EbuilderDBUtil.getCaseInsensitiveMapList(resultDatas);
                    List<String> formTableIdList = resultDatas.stream()
                            .map(item -> Util.null2String(item.get("id")))
                            .collect(Collectors.toList());

                    Map<String, String> cascadeFieldValues = new HashMap<>();
                    Map<String, List<FdBrowserDataDto>> dataParams = new HashMap<>();
                    List<Map<String, Object>> physicalTableDatasByIds = ebFormMultiPhysicalDataComponent
                            .getPhysicalTableDatasByIds(obj.getTableName(), formTableIdList, obj, tenantKey);
                    for (Map<String, Object> physicalTableDatasById : physicalTableDatasByIds) {
                        String formTableId = Util
                                .null2String(MapUtil.getObjectIgnoreCase(physicalTableDatasById, "id"));
                        List<FdBrowserDataDto> fdBrowserDataDtoList = new ArrayList<>();
                        for (ModuleField field : fields) {
                            String columnName = field.getColumnName();
                            String optionId = Util.null2String(physicalTableDatasById.get(columnName));

                            if (StringUtils.isNotBlank(optionId)) {
                                String fieldId = field.getFieldId();
                                String componentKey = field.getComponentKey();
                                // Stored values may mix ";" and "," separators. Both are
                                // flattened, so "1,2;3" becomes [1, 2, 3].
                                List<String> fieldValueList = Arrays.stream(optionId.split(";"))
                                        .flatMap(s -> Arrays.stream(s.split(",")))
                                        .collect(Collectors.toList());
                                FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
                                fdBrowserDataDto.setFieldId(fieldId);
                                fdBrowserDataDto.setComponentKey(componentKey);
                                fdBrowserDataDto.setBrowserDataIds(fieldValueList);
                                fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
                                fdBrowserDataDto.setRowId(formTableId);
                                fdBrowserDataDtoList.add(fdBrowserDataDto);
                                if(ComponentKeyAndDesc.isCascadeField(componentKey)){
                                    // The raw cascade value is kept under rowId_fieldId so it can
                                    // be rebuilt into its stored format once the browser names are
                                    // known.
                                    cascadeFieldValues.put(formTableId + "_" + fieldId, optionId);
                                }else if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                                    Map<String, Object> browserCustomParam = new HashMap<>();
                                    Map<String, List<String>> dataTypeMap = new HashMap<>();
                                    String esot = Util.null2String(physicalTableDatasById
                                            .get(AbsHrmComboSelectFieldService.buildTypeField(columnName)));
                                    AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager
                                            .buildFieldService(componentKey);
                                    esot = comboSelectFieldService.formatTypes(Util.null2String(esot));
                                    // Types are paired with values by position. For example, types
                                    // "a,b" with values [5, 7] give {a:[5], b:[7]}. The value list
                                    // must therefore have at least as many entries as there are
                                    // types.
                                    for (int i = 0; i < esot.split(",").length; i++) {
                                        String key = esot.split(",")[i];
                                        List<String> tempList = new ArrayList<>();
                                        if (dataTypeMap.containsKey(key)) {
                                            tempList = dataTypeMap.get(key);
                                        }
                                        tempList.add(fieldValueList.get(i));
                                        dataTypeMap.put(key, tempList);
                                    }
                                    browserCustomParam.put("dataType", dataTypeMap);
                                    fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
                                    BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil.findBrowserFieldTypeConfig(componentKey);
                                    fdBrowserDataDto.setBrowserType((String) com.zalmevel.ebuilder
                                            .form.common.utils.Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));
                                }
                            }
                        }
                        // Every physical row gets an entry, even with an empty list, so the
                        // browser query is keyed by row id rather than formDataId.
                        dataParams.put(formTableId, fdBrowserDataDtoList);
                    }

                    Map<String, Map<String, List<FormBrowserEntityDto>>> resultList = ebFormBrowserApiService
                            .queryBrowserDataByList(dataParams, user);
                    Map<String, ModuleField> fieldIdMap = fields.stream()
                            .collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> x));
                    Map<String, String> redundancyDataMap = new HashMap<>();
                    resultList.forEach((dataId, v) -> {
                        v.forEach((fieldId, formBrowserEntityDtoList) -> {
                            ModuleField field = fieldIdMap.get(fieldId);
                            String componentKey = field.getComponentKey();
                            if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                                Map<String, Object> idToValue = formBrowserEntityDtoList.stream().collect(
                                        Collectors.toMap(x -> x.getId(), x -> x.getContent(), (x1, x2) -> x2));
                                // 级联在list里面的geId需要特殊处理，要将其转为以前的冗余格式
                                String value = CascaderFieldServiceImpl.idMapToValue(
                                        com.zalmevel.ebuilder.form.common.utils.Util.null2String(cascadeFieldValues.get(dataId + "_" + fieldId)), idToValue,
                                        componentKey);
                                // The key order is fieldId_rowId, and rowId is the physical row
                                // id, not formDataId. Lookups below must build keys the same way.
                                redundancyDataMap.put(fieldId + "_" + dataId, value);
                            } else {
                                // Non-cascade values are the browser contents joined by ",", e.g.
                                // "Alice,Bob".
                                redundancyDataMap.put(fieldId + "_" + dataId, String.join(",",
                                        formBrowserEntityDtoList.stream().map(e -> e.getContent())
                                                .collect(Collectors.toList())));
                            }
                        });


                    });
                    for (Map<String, Object> resultData : resultDatas) {
                        String formTableId = Util.null2String(resultData.get("id"));
                        String formDataId = Util.null2String(resultData.get("formDataId"));
                        Map<String, String> fieldValMap = new HashMap<>();
                        for (com.zalmevel.ebuilder.form.client.entity.field.ModuleField field : fields) {
                            String fid = Util.null2String(field.getFieldId());
                            // Combo-select children are skipped here. Their values are joined
                            // under the parent field after the loop.
                            if (comboFieldIds.contains(fid)) {
                                continue;
                            }
                            String componentKey = Util.null2String(field.getComponentKey());
                            String fName = Util.null2String(fieldNameMap.get(fid));
                            String fieldVal = Util.null2String(resultData.get(fName));
                            if (Util.isNotEmpty(fieldVal)) {
                                // Multi-select columns store ids. The display text comes from the
                                // resolved browser names, with one trailing comma removed.
                                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                                    fieldVal = Util.null2String(redundancyDataMap.get(fid + "_" + formTableId));
                                    if (fieldVal.endsWith(",")) {
                                        fieldVal = fieldVal.substring(0, fieldVal.length() - 1);
                                    }
                                } else if (ComponentKeyAndDesc.NumberComponent.getComponentKey()
                                        .equalsIgnoreCase(componentKey)
                                        || ComponentKeyAndDesc.Money.getComponentKey()
                                        .equalsIgnoreCase(componentKey)
                                              || ComponentKeyAndDesc.Monitor.getComponentKey()
                                        .equalsIgnoreCase(componentKey)) {
                                    if (Util.isNotEmpty(fieldVal)) {
                                        Map<String, Object> fieldMap = new HashMap<>();
                                        fieldMap.put("config", Util.null2String(field.getConfigString()));
                                        fieldMap.put("componentKey", componentKey);
                                        fieldVal = this.getNumberContent(fieldVal, fieldMap);
                                    }
                                } else if (ComponentKeyAndDesc.isDateTimeKey(componentKey)) {
                                    String configString = Util.null2String(field.getConfigString());
                                    String dateFieldFormat = DataTransUtils.getDateFieldFormat(configString);
                                    fieldVal = DataTransUtils.getDateFieldValue(resultData.get(fName), dateFieldFormat);
                                }
                            }
                            // If a field id occurs twice, the values are joined with a space, e.g.
                            // "a" then "b" gives "a b".
                            if (Util.isNotEmpty(fieldValMap.get(fid))) {
                                fieldVal = Util.null2String(fieldValMap.get(fid)) + " " + fieldVal;
                            }
                            fieldValMap.put(fid, fieldVal);
                        }
                        // System field values are applied last and overwrite any same-key entries
                        // computed above.
                        fieldValMap.putAll(this.getSysFieldValue(oringinDataMap.get(formDataId), fieldIdList));
                        // Child values are joined with "/" in the sorted child-id order set by
                        // getQueryField, e.g. "Red" and "Large" give "Red/Large". Empty children
                        // contribute nothing.
                        for (String parentFieldId : comboSelMap.keySet()) {
                            List<String> childFieldIds = comboSelMap.get(parentFieldId);
                            String value = "";
                            for (int k = 0; k < childFieldIds.size(); k++) {
                                String fidName = Util.null2String(fieldNameMap.get(childFieldIds.get(k)));
                                String comboVal = Util
                                        .null2String(redundancyDataMap.get(childFieldIds.get(k) + "_" + formTableId));
                                if (Util.isNotEmpty(comboVal)) {
                                    value += comboVal;
                                    if (k < childFieldIds.size() - 1) {
                                        value += "/";
                                    }
                                }
                            }
                            fieldValMap.put(parentFieldId, value);
                        }
                        // The result is keyed by formDataId. If several physical rows share one
                        // formDataId, the last one processed wins.
                        result.put(formDataId, fieldValMap);
                    }
                } else {
                    // This branch covers non-physical tables, or physical ones with no column
                    // names, and reads stored field values instead of table columns.
                    List<FormFieldValue> formFieldValues = fieldDao.getFormFieldValues(formDataIds, fieldIdList, " 1=1 ",
                            "", tenantKey);
                    if (Util.isNotEmpty(formFieldValues)) {
                        for (int i = 0; i < formDataIds.size(); i++) {
                            String formDataId = Util.null2String(formDataIds.get(i));
                            // The full value list is filtered once per data id. The cost grows
                            // with ids times values.
                            List<FormFieldValue> valueList = formFieldValues.stream()
                                    .filter((item) -> Util.null2String(item.getFormDataId()).equals(formDataId))
                                    .collect(Collectors.toList());
                            Map<String, String> formDataVal = new HashMap<>();
                            for (FormFieldValue fieldValue : valueList) {
                                String fieldId = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldId());
                                String fieldType = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldType());
                                String value = "";
                                // The value source depends on field type: option names for
                                // multi-select, text value for TextArea, plain value otherwise.
                                if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                                    value = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldOptionName());
                                } else if ("TextArea".equals(fieldType)) {
                                    value = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldTextValue());
                                } else {
                                    value = com.zalmevel.ebuilder.form.common.utils.Util.null2String(fieldValue.getFieldValue());
                                }
                                if (Util.isNotEmpty(formDataVal.get(fieldId))) {
                                    value = Util.null2String(formDataVal.get(fieldId)) + " " + value;
                                }
                                formDataVal.put(fieldId, value);
                            }
                            // As in the physical branch, system field values overwrite earlier
                            // entries.
                            formDataVal.putAll(this.getSysFieldValue(oringinDataMap.get(formDataId), fieldIdList));
                            for (String parentId : comboSelMap.keySet()) {
                                List<String> childrenIds = comboSelMap.get(parentId);
                                String value = "";
                                for (int k = 0; k < childrenIds.size(); k++) {
                                    String comVal = Util.null2String(formDataVal.get(childrenIds.get(k)));
                                    if (Util.isNotEmpty(comVal)) {
                                        value += comVal;
                                        if (k < childrenIds.size() - 1) {
                                            value += "/";
                                        }
                                    }
                                    // Children are removed once merged, so only the parent key
                                    // carries the combined value here.
                                    formDataVal.remove(childrenIds.get(k));
                                }
                                formDataVal.put(parentId, value);
                            }
                            result.put(formDataId, formDataVal);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * 获取查询的字段
     */
    private Map<String, Object> getQueryField(List<Map<String, Object>> fieldInfoList, Map<String, String> fieldNameMap,
                                              List<String> physicalFieldNameList, List<String> comboFieldIds,
                                              Map<String, List<String>> comboSelMap) {
        // Returns the query layout under fixed keys that callers read back by name: fieldIdList,
        // fieldNameMap, physicalFieldNameList, comboFieldIds, comboSelMap,
        // notMultiSelectFieldNames, sysFieldSql and multiSelectField.
        Map<String, Object> result = new HashMap<>();
        List<Long> fieldIdList = new ArrayList<>();
        List<String> notMultiSelectFieldNames = new ArrayList<>();
        StringBuffer sysFieldSql = new StringBuffer();
        // "search" and "isPhysical" are read from fieldNameMap, so the caller must put them there
        // before this call.
        String search = Util.null2String(fieldNameMap.get("search"));
        String isPhysical = Util.null2String(fieldNameMap.get("isPhysical"));
        List<Long> multiSelectField = new ArrayList<>();
        for (Map<String, Object> fieldInfo : fieldInfoList) {
            String compType = Util.null2String(fieldInfo.get("compType"));
            Long fieldId = Util.getLongValue(Util.null2String(fieldInfo.get("id")));
            // Field ids 11 and 12 are always left out of the query and the search.
            if (fieldId.equals(11L) || fieldId.equals(12L)) {
                continue;
            }
            String fieldName = "";
            if (FieldsUtil.isSystemField(fieldId)) {
                fieldName = FieldsUtil.getSystemKeyById(Util.null2String(fieldId));
            } else {
                fieldName = Util.null2String(fieldNameMap.get(Util.null2String(fieldId)));
            }
            if (ComponentKeyAndDesc.PositionComponent.getComponentKey().equalsIgnoreCase(compType)
                    && "true".equals(isPhysical)) {
                // For physical tables, position fields are read from the column named by
                // buildAddrFieldName instead of the plain field column.
                fieldName = PositionComponentFieldServiceImpl.buildAddrFieldName(fieldName);
            }
            if (ComponentKeyUtil.isDoMultiSelect(compType)) {
                multiSelectField.add(fieldId);
            }
            // A combo select has no column of its own. Its child fields are queried instead and
            // grouped under the parent id.
            if (compType.equals("ComboSelect")) {
                Map<String, Object> fieldConfig = (Map<String, Object>) Optional.ofNullable(fieldInfo.get("fieldConfig"))
                        .orElse(new HashMap<>());
                List<Map<String, Object>> childrenFields = (List<Map<String, Object>>) Optional
                        .ofNullable(fieldConfig.get("childrenFields")).orElse(new ArrayList<>());
                List<String> comselIdList = new ArrayList<String>();
                for (Map<String, Object> childrenField : childrenFields) {
                    Long combFid = Util.getLongValue(Util.null2String(childrenField.get("id")));
                    if (Util.isNotEmpty(combFid)) {
                        fieldIdList.add(combFid);
                        // fieldName is overwritten per child, so after the loop it holds the last
                        // child's name. That name is what the search step below sees.
                        fieldName = Util.null2String(fieldNameMap.get(Util.null2String(combFid)));
                        if (Util.isNotEmpty(fieldName)) {
                            physicalFieldNameList.add(fieldName);
                        }
                        comselIdList.add(Util.null2String(combFid));
                        comboFieldIds.add(Util.null2String(combFid));
                    }
                }
                // Sorting is on strings, so "10" comes before "9". This order sets the "/" join
                // order of the child values.
                comselIdList = comselIdList.stream().sorted().collect(Collectors.toList());
                comboSelMap.put(Util.null2String(fieldId), comselIdList);
            } else {
                if (Util.isNotEmpty(fieldId)) {
                    fieldIdList.add(fieldId);
                    if (Util.isNotEmpty(fieldName)) {
                        physicalFieldNameList.add(fieldName);
                    } else if (ListComponentKeyUtil.isSysField(fieldId)) {
                        String fName = Util.null2String(fieldInfo.get("name"));
                        if (Util.isNotEmpty(fName) && fName.matches("[A-Za-z_][A-Za-z0-9_]*")) {
                            // The prefix must match the table alias used by the caller's SQL: t2
                            // for physical tables, t1 otherwise.
                            if ("true".equalsIgnoreCase(isPhysical)) {
                                physicalFieldNameList.add("t2." + fName);
                            } else {
                                physicalFieldNameList.add("t1." + fName);
                            }
                            // Recorded so later value lookups by field id find the column this
                            // name selects.
                            fieldNameMap.put(Util.null2String(fieldId), fName);
                        }
                    }
                }
            }
            /* 不为多选框的字段 加入搜索 */
            if (!ComponentKeyUtil.isDoMultiSelect(compType) && Util.isNotEmpty(search)) {
                if (FieldsUtil.isSystemField(fieldId)) {
                    // System columns are cast to a 4000-length string so that "like" can be
                    // applied to non-text types.
                    fieldName = ebuilderDBUtil.castFunction(fieldName, "4000");
                    // Single quotes in the search text are doubled to stay inside the SQL string
                    // literal, e.g. O'Neil becomes O''Neil. Each clause starts with " or " so the
                    // caller can append it to an existing condition.
                    sysFieldSql.append(" or ").append(fieldName).append(" like '%").append(search.replace("'", "''"))
                            .append("%' ");
                } else {
                    notMultiSelectFieldNames.add(fieldName);
                }
            }
        }
        result.put("fieldIdList", fieldIdList);
        result.put("fieldNameMap", fieldNameMap);
        result.put("physicalFieldNameList", physicalFieldNameList);
        result.put("comboFieldIds", comboFieldIds);
        result.put("comboSelMap", comboSelMap);
        result.put("notMultiSelectFieldNames", notMultiSelectFieldNames);
        result.put("sysFieldSql", sysFieldSql.toString());
        result.put("multiSelectField", multiSelectField);
        return result;
    }

}
