/*
 * Turns stored form-field values into the shapes used by form screens, list filters and
 * field-assignment rules, and maps field ids to data keys such as system column names or
 * "field_"+number. Reading a value runs getDataMap → getSimpleValue/getComplexValue →
 * getFieldValue2ByCreate, getFieldValueByCreate or getFixValueByCreate; the last two resolve names
 * in one batch through getFieldValueByOptionIds. Association assignment runs
 * getAssociationFieldValues → getFieldValueByFixValue or getFieldValueByFieldPV →
 * hanglerParamNameIsMain/IsDetail, which load source values through getParamValuesByIdsAndField
 * and shape them with parseFieldShowName. Methods keep no per-call state between calls; they share
 * only injected collaborators, the static key lists and getSystemKey's id table.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.component.browser.entity.BrowserEntity;
import com.zalmevel.common.component.browser.entity.BrowserParam;
import com.zalmevel.common.component.browser.rest.CommonBrowserService;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.detail.FormSimpleFileObj;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.hrm.domain.organization.HrmConditionResultType;
import com.zalmevel.common.hrm.domain.organization.HrmOrgCondition;
import com.zalmevel.common.hrm.entity.department.HrmDepartment;
import com.zalmevel.common.hrm.service.HrmCommonDepartmentService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParamConfigEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.browser.BaseBrowserUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListSearchCriteria;
import com.zalmevel.ebuilder.form.common.entity.list.enums.FilterConditionTypeEnum;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.IEventBus;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.SyncFieldsEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.fieldinterface.util.AdministrativeAreaUtil;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.form.rpc.RemoteDataSourcesRPCService;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleEmpItem;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring singleton with no mutable instance fields besides the injected collaborators, so each
 * call works only on its arguments and on what the DAOs and services return.
 */
@Component
@AopClass
public class FieldsUtil {

    /*------------------------------------spring注入start---------------------------------*/

    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private BaseBrowserUtil baseBrowserUtil;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private DataService dataService;
    @Autowired
    private FormTableFieldDao formTableFieldDao;
    /**
     * Decides per object id whether its data lives in a physical table, which switches data keys
     * to "field_"+id or column names instead of "field_"+number.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private FormDataService formDataService;
    @Autowired
    private FormFieldAPIService formFieldAPIService;
    @Autowired
    private RemoteDataSourcesRPCService remoteDataSourcesRPCService;
    @Autowired
    private FileClientRPCService fileClientService;
    /**
     * Detects vform objects and reads vform field definitions and records; every method that
     * branches on isVform/isOtherVform goes through it.
     */
    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private FieldConfigUtils fieldConfigUtils;
    /**
     * Batch browser lookup: takes BrowserParam lists and returns entities grouped by browser type,
     * e.g. "ebuilder" or "resource".
     */
    @Autowired
    private CommonBrowserService commonBrowserService;
    @Autowired
    private AdministrativeAreaUtil administrativeAreaUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private BatchTagUtil tagUtil;

    @Autowired
    private FieldOptionService fieldOptionService;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private HrmCommonDepartmentService hrmCommonDepartmentService;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    /*------------------------------------spring注入end---------------------------------*/

    private static final Logger log = LoggerFactory.getLogger(FieldsUtil.class);

    /**
     * Component keys whose stored value is plain content; handlerPhyDataToFormField and
     * parseFieldShowName copy it as a single "content" value.
     */
    public static List<String> SimpleComponentKey = Arrays.asList("Text", "NumberComponent", "Money",
            "DateComponent", "TimeComponent", "Email", "Raty");
    /**
     * Component keys whose value is a list of options; each option becomes its own FormFieldValue
     * and parseFieldShowName appends them into one "dataOptions" list per row.
     */
    public static List<String> ComplexComponentKey = Arrays.asList("Employee", "Department", "Mainline",
            "Task", "Document", "Workflow", "AgendaComponent", "FormComponent", "Ebuilder", "CustomerComponent",
            "ClueComponent", "OrderComponent", "ContactComponent", "ChanceComponent", "ProductionComponent",
            "ContractComponent", "CompetitorComponent", "KpiFlowComponent", "QuoteComponent", "AttendComponent",
            "DataSource", "ActivityComponent", "WorkreportComponent", "TreeSelect", "RelateBrowser",
            "EinvoiceComponent", "Subcompany", "ODocReceiveComponent", "FileComponent", "RelateODoc", "RelateTag");
    /**
     * Field ids handled as system fields when loading association source values; it holds only 5,
     * which getSystemKey maps to "id", so getParamValuesByIdsAndField routes it to
     * getSysFieldValues and the handlers treat it like a Text source.
     */
    public static List<Long> SysField = Arrays.asList(5L);
    /**
     * System field ids used by isSystemField; getFieldOrderInfo places fields with these ids after
     * all main-table fields, sorted by id.
     */
    public static List<Long> SYSFIELDID = Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L, 8L, 9L, 10L, 11L, 12L, 13L,
            14L, 15L, 16L, 101L, 102L, 103L, 104L, 105L, 106L, 108L, 109L, 1010L);

    /**
     * @param objectList (List<MAP> 或者List<ListField>)
     * @param tenantKey
     * @return
     */
    public Map<String, Map<String, Object>> dealComboSelect(List objectList, String tenantKey, String needRename) {
        // Result maps each group's first-child id (as a string) to its getComboSelectField map.
        // For ListField, ListFilter, ListSearchCriteria or Map entries with component key "Select"
        // and a positive complexId, the entry is rewritten to the group's first child id and group
        // title, and the group's child ids are collected so later entries belonging to the same
        // group are dropped from the caller's list. The whole list is treated as the type of its
        // first element, so mixed lists are cast as that type.
        Map<String, Map<String, Object>> result = new HashMap<>();
        //联动子字段id（排除掉联动子字段）
        List<Long> childFields = new ArrayList<>();
        // An empty list leaves the result empty and the list untouched.
        if (objectList.size() > 0) {
            if (objectList.get(0) instanceof ListField) {
                List<ListField> fieldList = (List<ListField>) objectList;
                List<ListField> deleteChildFields = new ArrayList<>();
                for (ListField field : fieldList) {
                    String componentKey = Util.null2String(field.getComponentKey());
                    Long complexId = Util.getLongValue(field.getComplexId(), 0L);
                    if (componentKey.equals("Select") && complexId > 0) {
                        // An entry whose id was already claimed by an earlier group is scheduled
                        // for removal; whichever member of a group appears first in list order
                        // stands for the whole group.
                        if (childFields.contains(field.getFieldId())) {
                            deleteChildFields.add(field);
                            continue;
                        }
                        String firstChild = "";
                        // getComboSelectField never returns null, so the branch below always runs;
                        // for a group with no child rows its map holds only an empty "childFields"
                        // list, so firstChild stays "" and the result gains an entry under "".
                        Map<String, Object> comboSelect = getComboSelectField(complexId, tenantKey);
                        if (comboSelect != null) {
                            firstChild = Util.null2String(comboSelect.get("firstChild"));
                            field.setFieldId(Util.getLongValue(Util.null2String(comboSelect.get("firstChild")), 0L));
                            field.setShowName(Util.null2String(comboSelect.get("title")));
                            if (comboSelect.get("childFields") != null && comboSelect.get("childFields") instanceof List) {
                                // childFields holds Long ids, matching getFieldId() here;
                                // contains() would not match if ids arrived as strings.
                                childFields.addAll((List<Long>) comboSelect.get("childFields"));
                            }
                            if (firstChild.equals(Util.null2String(field.getFieldId()))) {
                                deleteChildFields.add(field);
                            }
                        }
                        result.put(firstChild, comboSelect);
                    }
                }
                //去掉联动子字段
                fieldList.removeAll(deleteChildFields);
            } else if (objectList.get(0) instanceof ListFilter) {
                List<ListFilter> listFilters = (List<ListFilter>) objectList;
                List<ListFilter> deleteChildFields = new ArrayList<>();
                for (ListFilter listFilter : listFilters) {
                    String componentKey = Util.null2String(listFilter.getComponentKey());
                    Long complexId = Util.getLongValue(listFilter.getComplexId(), 0L);
                    if (componentKey.equals("Select") && complexId > 0) {
                        if (childFields.contains(listFilter.getFieldId())) {
                            deleteChildFields.add(listFilter);
                            continue;
                        }
                        String firstChild = "";
                        Map<String, Object> comboSelect = getComboSelectField(complexId, tenantKey);
                        if (comboSelect != null) {
                            firstChild = Util.null2String(comboSelect.get("firstChild"));
                            listFilter.setFieldId(Util.getLongValue(Util.null2String(comboSelect.get("firstChild")), 0L));
                            listFilter.setFieldName(Util.null2String(comboSelect.get("title")));
                            if (comboSelect.get("childFields") != null && comboSelect.get("childFields") instanceof List) {
                                childFields.addAll((List<Long>) comboSelect.get("childFields"));
                            }
                            if (firstChild.equals(Util.null2String(listFilter.getFieldId()))) {
                                deleteChildFields.add(listFilter);
                            }
                        }
                        result.put(firstChild, comboSelect);
                    }
                }
                //去掉联动子字段
                listFilters.removeAll(deleteChildFields);
            } else if (objectList.get(0) instanceof ListSearchCriteria) {
                List<ListSearchCriteria> listSearchCriterias = (List<ListSearchCriteria>) objectList;
                List<ListSearchCriteria> deleteChildFields = new ArrayList<>();
                for (ListSearchCriteria listSearchCriteria : listSearchCriterias) {
                    String componentKey = Util.null2String(listSearchCriteria.getComponentKey());
                    Long complexId = Util.getLongValue(listSearchCriteria.getComplexId(), 0L);
                    if (componentKey.equals("Select") && complexId > 0) {
                        if (childFields.contains(listSearchCriteria.getFieldId())) {
                            deleteChildFields.add(listSearchCriteria);
                            continue;
                        }
                        String firstChild = "";
                        Map<String, Object> comboSelect = getComboSelectField(complexId, tenantKey);
                        if (comboSelect != null) {
                            firstChild = Util.null2String(comboSelect.get("firstChild"));
                            listSearchCriteria.setFieldId(Util.getLongValue(Util.null2String(comboSelect.get("firstChild")), 0L));
                            listSearchCriteria.setFieldName(Util.null2String(comboSelect.get("title")));
                            if (comboSelect.get("childFields") != null && comboSelect.get("childFields") instanceof List) {
                                childFields.addAll((List<Long>) comboSelect.get("childFields"));
                            }
                            if (firstChild.equals(Util.null2String(listSearchCriteria.getFieldId()))) {
                                deleteChildFields.add(listSearchCriteria);
                            }
                        }
                        result.put(firstChild, comboSelect);
                    }
                }
                //去掉联动子字段
                listSearchCriterias.removeAll(deleteChildFields);
            } else if (objectList.get(0) instanceof Map) {
                // In the Map form the field id is read and written as a string, and needRename
                // names the key that receives the group title, e.g. "showName" or "fieldName".
                List<Map<String, Object>> resultList = (List<Map<String, Object>>) objectList;
                List<Map<String, Object>> deleteChildFields = new ArrayList<>();
                for (Map<String, Object> map : resultList) {
                    String componentKey = StringUtils.toString(map.get("componentKey"));
                    // complexId and fieldId are parsed from whatever type the map holds, so string
                    // and numeric ids behave the same.
                    Long complexId = Util.getLongValue(Util.null2String(map.get("complexId")), 0L);
                    Long fieldId = Util.getLongValue(Util.null2String(map.get("fieldId")), 0L);
                    if (componentKey.equals("Select") && complexId > 0) {
                        if (childFields.contains(fieldId)) {
                            deleteChildFields.add(map);
                            continue;
                        }
                        String firstChild = "";
                        Map<String, Object> comboSelect = getComboSelectField(complexId, tenantKey);
                        if (comboSelect != null) {
                            firstChild = Util.null2String(comboSelect.get("firstChild"));
                            map.put("fieldId", Util.null2String(comboSelect.get("firstChild")));
                            map.put(needRename, comboSelect.get("title"));
                            if (comboSelect.get("childFields") != null && comboSelect.get("childFields") instanceof List) {
                                childFields.addAll((List<Long>) comboSelect.get("childFields"));
                            }
                            if (firstChild.equals(Util.null2String(map.get("fieldId")))) {
                                deleteChildFields.add(map);
                            }
                        }
                        result.put(firstChild, comboSelect);
                    }
                }
                //去掉联动子字段
                resultList.removeAll(deleteChildFields);
            }
        }
        return result;
    }

    public Map<String, Object> getComboSelectField(Long complexId, String tenantKey) {
        // Reads one combo-select group's child rows in dao order: the first row supplies "title"
        // and "firstChild", and every row's id goes into "childFields". Example: rows {id 12,
        // title "Region"}, {id 13} give {title "Region", firstChild 12, childFields [12, 13]}. A
        // null dao result yields an empty map; an empty one yields only an empty "childFields".
        Map<String, Object> comboSelect = new HashMap<>();
        List<Long> childFields = new ArrayList<>();
        List<Map<String, Object>> comboSelectChilds = fieldDao.getComboSelectChilds(complexId, tenantKey);
        if (comboSelectChilds != null) {
            String title = "";
            for (int i = 0; i < comboSelectChilds.size(); i++) {
                Map<String, Object> comboSelectChild = comboSelectChilds.get(i);
                // title is read for every row but only the first row's value is stored.
                title = Util.null2String(comboSelectChild.get("title"));
                Long comboSelectfieldId = Util.getLongValue(Util.null2String(comboSelectChild.get("id")), 0L);
                if (i == 0) {
                    comboSelect.put("title", title);
                    comboSelect.put("firstChild", comboSelectfieldId);
                }
                childFields.add(comboSelectfieldId);
            }
            comboSelect.put("childFields", childFields);
        }
        return comboSelect;
    }

    /**
     * 获取所有 子字段名称和编号
     *
     * @param firstField
     * @param objId
     * @param childFieldIds
     * @param tenantKey
     * @return
     */
    public Map<String, Object> getChildField(Long firstField, Long objId, List<Long> childFieldIds, String tenantKey) {
        // Builds a nested chain of the group's fields other than firstField: each field's
        // "fieldName" becomes "field_"+number unless number is "0", its select options are
        // attached under "options", and each field holds the next one under "child". The head of
        // the chain is returned, or an empty map.
        Map<String, Object> result = new HashMap<>();
        if (childFieldIds == null || childFieldIds.size() <= 0) {
            return result;
        }
        // Removes firstField from the caller's list in place, so callers see the shortened list
        // afterwards.
        childFieldIds.remove(firstField);
        List<Map<String, Object>> childFields = fieldPublicDao.getFieldsByIds(childFieldIds, UserUtils.getCurrentEmp());
        // Returns early when the dao gives null or no child ids remain after removing the first
        // field.
        if (childFields == null || childFieldIds.size() == 0) {
            return result;
        }
        for (Map<String, Object> childField : childFields) {
            String fieldId = Util.null2String(childField.get("fieldId"));
            String number = StringUtils.toString(childField.get("number"));
            String fieldName = StringUtils.toString(childField.get("fieldName"));
            // A number of "0" keeps the stored fieldName; any other number replaces it with the
            // generic "field_"+number key.
            if(!"0".equals(number)){
                fieldName = "field_" + number;
            }
            childField.put("fieldName", fieldName);
            childField.put("options", fieldDao.getSelectFieldOptions(objId, fieldId, tenantKey));
        }
        // Walks from the end so that removing index i never shifts an index still to be visited.
        // Example: A, B, C → C attached to B and removed, then B (holding C) attached to A and
        // removed, leaving A{child: B{child: C}} as the only element.
        for (int i = childFields.size() - 1; i >= 0; i--) {
            if (i > 0) {
                Map<String, Object> childField = childFields.get(i);
                Map<String, Object> parentField = childFields.get(i - 1);
                parentField.put("child", childField);
                childFields.remove(i);
            }
        }
        if (childFields.size() > 0) {
            result = childFields.get(0);
        }
        return result;
    }

    /**
     * 获取明细表的表名
     *
     * @param formId
     * @param tenantKey
     * @return
     */
    public Map<String, String> getDetailFormNameMap(Long formId, String tenantKey) {
        // Maps each detail-table id to its display name in dao order; a blank name becomes the
        // localized label for detail tables plus the table's 1-based position, e.g. an unnamed
        // second table gets label+"2" even if the first one was named.
        List<Map<String, Object>> detailFormList = objDao.getDetailFormByFormId(formId, tenantKey);
        // Key lookups below use camelCase names, so the rows are wrapped to ignore the case the
        // database returns column names in.
        detailFormList = EbuilderDBUtil.getCaseInsensitiveMapList(detailFormList);

        // Linked map keeps detail tables in the order the dao returned them.
        Map<String, String> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
        String subFormLabel = SystemEnv.getHtmlLabelName(96915L,"明细表");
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
        return detailFormMap;
    }

    /**
     * 获取字段id与数据key的映射：系统字段取系统key，vform取字段名，物理表取列名，其他取 field_编号
     *
     * @param objId
     * @param fieldIds
     * @param tableType virtual等同于 vform
     * @param user
     * @return
     */
    public Map<String, String> getDataIndexMap(Long objId, List<Long> fieldIds,String tableType,SimpleEmployee user) {
        // Returns field id → data key for the object's fields. For "vform"/"virtual" tables it
        // returns vform field id → field name (id when the name is empty) right away. Otherwise
        // each field uses its system key when it has one, its column name for "physical" tables,
        // and "field_"+number for all others. Example: field 3 → "create_time"; a non-system field
        // with number 7 in an ordinary table → "field_7". fieldIds only gates the empty case; all
        // fields of the object are mapped.
        Map<String, String> result = new HashMap<>();
        // No requested ids means no lookup at all and an empty map.
        if (Util.isEmpty(fieldIds)) {
            return result;
        }

        //virtual 或者 vform
        Map<String, String> vformFieldDataIndexMap = new HashMap<>();
        boolean isVForm = "vform".equals(tableType)
                || "virtual".equals(tableType);
        if (isVForm) {
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            List<VformField> vformFields = vformUtil.getVformFields(obj,false,user,true);
            // Collectors.toMap throws IllegalStateException if two vform fields share an id.
            vformFieldDataIndexMap = vformFields.stream().collect(Collectors.toMap(field -> Util.null2String(field.getId()), field -> {
                return Util.isNotEmpty(field.getName()) ? field.getName() : Util.null2String(field.getId());
            }));
            return vformFieldDataIndexMap;
        }

        List<Field> fields = fieldPublicDao.getAllFieldsByObjId(objId,user);
        if (Util.isNotEmpty(fields)) {
            for (Field field : fields) {
                String dataIndex = "";
                String fieldId = String.valueOf(field.getId());
                // System ids win over every table type, so id 1 becomes "name" even for physical
                // tables.
                dataIndex = getSystemKey(String.valueOf(field.getId()));
                if (Util.isEmpty(dataIndex)) {
                    if (isVForm) {
                        String vFormDataIndex = vformFieldDataIndexMap.get(field.getId());
                        dataIndex = Util.isNotEmpty(vFormDataIndex) ? vFormDataIndex : fieldId;
                    } else {
                        // For physical tables the key is the real column the field is stored in.
                        if ("physical".equals(tableType)) {
                            //实体关联 代表 实体字段
                            dataIndex = field.getColumnName();
                        } else {
                            dataIndex = "field_" + field.getNumber();
                        }
                    }
                }
                result.put(fieldId, dataIndex);
            }
        }
        return result;
    }

    /**
     * 获取字段名称
     * 根据字段id获取字段名称 获取不到返回""
     *
     * @param fieldId
     * @return
     */
    public String getFieldName(String fieldId, SimpleEmployee user) {
        // Same lookup with the advanced view off, so physical-table fields come back as
        // "field_"+id rather than their column name.
        return getFieldName(fieldId, user, false);
    }

    /**
     * 根据字段id获取字段名称 获取不到返回""
     *
     * @param fieldId
     * @param isAdvancedView 是否是高级模式
     * @return
     */
    public String getFieldName(String fieldId, SimpleEmployee user, boolean isAdvancedView) {
        // Resolution order: a system key returns at once; otherwise the field is loaded and named
        // "field_"+id for physical tables or "field_"+number otherwise; the advanced view on a
        // physical table switches to the column name; a field in a detail table ends as
        // "field_"+its id, overriding both. An unknown field leaves "". Example: non-physical
        // field 88 with number 4 in the main table → "field_4".
        String showName = "";
        showName = getSystemKey(fieldId);
        if (!"".equals(showName)) {
            return showName;
        }
        Long fieldIdLong = Util.getLongValue(fieldId);
        Field fieldInfo = null;
        // An id that converts to -1 is not looked up, so the method returns "".
        if (!Objects.equals(fieldIdLong, -1L)) {
            fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
        }

        if (fieldInfo != null) {
            Long objId = fieldInfo.getObjId();
            boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
            Long subFormId = fieldInfo.getSubFormId();
            if (isPhysicalTable) {
                showName = "field_" + fieldId;
            } else {
                showName = "field_" + fieldInfo.getNumber();
            }
            if (isAdvancedView && isPhysicalTable) {
                FormTableField field = formTableFieldDao.getByFieldIdJoinTableField(Util.getLongValue(fieldId), user);
                showName = field.getColumnName();
            }
            // The detail-table rule comes last, so it takes precedence over the column name and
            // the number.
            if (subFormId != null) {
                showName = "field_" + fieldInfo.getId();
            }
        }
        return showName;
    }

    /**
     * 获取物理表字段名称
     * 根据字段id获取字段名称 获取不到返回""
     *
     * @param fieldId
     * @return
     */
    public String getPhysicalFieldName(String fieldId, SimpleEmployee user) {
        // Returns the system key for system ids; otherwise the column name of the physical-table
        // mapping for that field id in the user's tenant.
        String fieldName = "";
        fieldName = getSystemKey(fieldId);
        if (Util.isNotEmpty(fieldName)) {
            return fieldName;
        }
        //查询之前判断是否是系统字段
        if (com.zalmevel.ebuilder.common.util.Util.isEmpty(fieldName)) {
            FormTableField searchField = new FormTableField();
            FormField formField = new FormField();
            formField.setId(com.zalmevel.ebuilder.common.util.Util.getLongValue(fieldId));
            searchField.setFormField(formField);
            searchField.setTenantKey(user.getTenantKey());
            // The search entity carries only the field id and tenant, which is what getByFieldId
            // matches on.
            FormTableField keyField = formTableFieldDao.getByFieldId(searchField);
            fieldName = keyField.getColumnName();
        }
        return fieldName;
    }

    /**
     * 获取系统字段key 根据id
     *
     * @param id
     */
    public static String getSystemKey(String id) {
        // Maps fixed system field ids to their data keys, e.g. "1" → "name", "5" → "id", "11" →
        // "batchpubtags"; "id" itself also maps to "id". Ids missing from the table, such as "7"
        // or "13", give "".
        String res = "";
        // Ids longer than five characters are never system ids, so they skip the comparisons; the
        // length is checked before trimming.
        if (Util.isEmpty(id) || id.length() > 5) {
            return res;
        }
        if ("1".equals(id.trim())) {
            res = "name";
        } else if ("2".equals(id.trim())) {
            res = "creator";
        } else if ("3".equals(id.trim())) {
            res = "create_time";
        } else if ("4".equals(id.trim())) {
            res = "update_time";
        } else if ("5".equals(id.trim())) {
            res = "id";
        } else if ("6".equals(id.trim())) {
            res = "updater";
        } else if ("8".equals(id.trim())) {
            res = "data_status";
        } else if ("9".equals(id.trim())) {
            res = "flow_status";
        } else if ("10".equals(id.trim())) {
            res = "current_step";
        } else if ("id".equals(id.trim())) {
            res = "id";
        } else if ("14".equals(id.trim())) {
            // 待办-阅读状态
            res = "data_read_status";
        } else if ("15".equals(id.trim())) {
            // 待办-分类id
            res = "classification";
        } else if ("16".equals(id.trim())) {
            // 流程编号
            res = "flow_system_number";
        } else if ("11".equals(id.trim())) {
            // 公共标签
            res = "batchpubtags";
        } else if ("12".equals(id.trim())) {
            // 我的标签
            res = "batchmytags";
        }
        return res;
    }

    /**
     * 获取字段id关键字  看着如果是系统字段 则返回key "name" "creator" "datastatus"  。。。。如果不是 则返回原id
     * 返回的key都是小写
     * 本方法用于 获取系统字段的英文名称
     *
     * @param id
     * @return
     */
    public static String getSystemKeyById(String id) {
        // Returns the system key when there is one and the id unchanged otherwise, e.g. "3" →
        // "create_time", "123456" → "123456".
        String systemKey = getSystemKey(id);
        return Util.isEmpty(systemKey) ? id : systemKey;
    }

    /**
     * 根据key获取id
     *
     * @param fieldName
     */
    public static String getSystemFieldIdByName(String fieldName) {
        // Reverse of getSystemKey for the column keys, e.g. "data_status" → "8"; unknown names,
        // including the tag keys, come back unchanged. fieldName must not be null because it is
        // trimmed.
        String res = fieldName;
        if ("name".equals(fieldName.trim())) {
            res = "1";
        } else if ("creator".equals(fieldName.trim())) {
            res = "2";
        } else if ("create_time".equals(fieldName.trim())) {
            res = "3";
        } else if ("update_time".equals(fieldName.trim())) {
            res = "4";
        } else if ("id".equals(fieldName.trim())) {
            res = "5";
        } else if ("updater".equals(fieldName.trim())) {
            res = "6";
        } else if ("data_status".equals(fieldName.trim())) {
            res = "8";
        } else if ("flow_status".equals(fieldName.trim())) {
            res = "9";
        } else if ("current_step".equals(fieldName.trim())) {
            res = "10";
        } else if ("data_read_status".equals(fieldName.trim())) {
            res = "14";
        } else if ("classification".equals(fieldName.trim())) {
            res = "15";
        } else if ("flow_system_number".equals(fieldName.trim())) {
            res = "16";
        }
        return res;
    }

    public Object getFieldValue(String value, Long dataId, String targetFieldName, SimpleEmployee user, String fieldId, Long objId, String ObjComponentKey) {
        // Loads the target field from the vform or ordinary definitions to learn its component
        // key, reads the source record, picks the value stored under value's system key or field
        // id, and formats it with getFixValue for the target field.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isVform = VformUtil.checkVformByObj(obj);
        IField fieldInfo = null;
        if (isVform) {
            fieldInfo = vformUtil.getVformFieldById(fieldId, objId, user.getTenantKey());
        } else {
            fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
        }
        String leftComponentKey = Util.null2String(fieldInfo.getComponentKey());
        // The record's data is fetched through its form data id, so dataId must belong to the
        // user's tenant.
        Long formDataId = objDao.getFormDataId(user.getTenantKey(), dataId);
        Map<String, String> dataInfo = dataService.getDataInfoByFormDataId(dataId, formDataId, user);
        String rightFieldId = getSystemKeyById(value);
        String fieldValue = "";
        // A record with no data yields "" instead of an option list.
        if (Util.isEmpty(dataInfo)) {
            return "";
        }
        fieldValue = StringUtils.toString(dataInfo.get(rightFieldId));
        Object fixValue = getFixValue(fieldValue, fieldId, leftComponentKey, user, objId);
        return fixValue;
    }

    /**
     * 创建流程获取字段二次解析
     * @param value 被赋值字段id 或者创建流程字段名称 或者固定值
     * @param dataId
     * @param targetFieldName 创建流程字段名称
     * @param user
     * @param fieldId 被赋值字段id
     * @param objId
     * @param ObjComponentKey
     * @param curObj 当前绑定流程的对象
     * @return
     */
    public Object getFieldValueByCreate(String value, Long dataId, String targetFieldName, SimpleEmployee user,
                                        String fieldId, Long objId, String ObjComponentKey, Obj curObj) {
        // Reads the record of curObj (a flattened vform record, or the data service's id-to-string
        // map) and formats the value stored under value's key for the target component
        // ObjComponentKey: HRM multi-selects and cascades are decoded here; all others go to
        // getFixValueByCreate.
        boolean isVform = VformUtil.checkVformByObj(curObj);
        Map<String, String> dataInfo;
        if (isVform) {
            dataInfo = getVformDataInfoByCreate(dataId, curObj);
        } else {
            Map<String, Object> fieldInfo = fieldPublicDao.getFieldByIdMap(Util.getLongValue(value), user);
            Long formDataId = objDao.getFormDataId(user.getTenantKey(),dataId);
            dataInfo = dataService.getDataInfoByFormDataId(dataId, formDataId, user);
            String s = (String) fieldInfo.get("componentKey");
        }
        if (Util.isEmpty(dataInfo)) {
            return "";
        }
        String rightFieldId = getSystemKeyById(value);
        String fieldValue = "";
        fieldValue = StringUtils.toString(dataInfo.get(rightFieldId));
        Object fixValue = null;
        if (ComponentKeyAndDesc.isHrmMultiSelect(ObjComponentKey)) {
            // HRM multi-select values come as parallel comma lists stored under key, key+"_type"
            // and key+"_content" (and key+"_optionObj" for EmployeeShare), paired by position.
            String fieldType = StringUtils.toString(dataInfo.get(rightFieldId + "_type"));
            AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService)FieldManager.buildFieldService(ObjComponentKey);
            // The raw type list goes through the field service's formatTypes before it is split.
            fieldType = comboSelectFieldService.formatTypes(Util.null2String(fieldType));
            String fieldContent = StringUtils.toString(dataInfo.get(rightFieldId + "_content"));
            String optionObjStr = "";
            if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(ObjComponentKey)) {
                optionObjStr = dataInfo.get(rightFieldId + "_optionObj");
            }

            List<Map<String, Object>> valueMaps = new ArrayList<>();
            String[] values = fieldValue.split(",");
            // The -1 limit keeps trailing empty entries, so "Ann,,"-style lists keep one slot per
            // value and index i stays aligned with values.
            String[] types = fieldType.split(",", -1);
            String[] contents = fieldContent.split(",", -1);
            // optionObj entries are separated by ";_,_;" instead of commas, since each entry can
            // itself contain commas.
            String[] optionObj = optionObjStr.split(";_,_;");
            for (int i = 0; i < values.length; i++) {
                Map<String, Object> valueMap = new HashMap<>();
                // 显示名为空时不添加该人员
                if (StringUtils.isEmpty(contents[i])) {
                    continue;
                }
                valueMap.put("id",values[i]);
                valueMap.put("name",contents[i]);
                valueMap.put("type",types[i]);
                if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(ObjComponentKey)) {
                    // The optionObj entry is read by index through getOrDefault, which also
                    // handles a list shorter than values.
                    valueMap.put("optionObj",AbsHrmComboSelectFieldService.getOrDefault(optionObj,i));
                }

                valueMaps.add(valueMap);
            }
            fixValue = valueMaps;
        } else if (ComponentKeyAndDesc.isCascadeField(ObjComponentKey)) {
            String fieldContent = StringUtils.toString(dataInfo.get(rightFieldId + "_content"));

            // Cascade values hold one path per ";"-separated entry, e.g. "1,2;3" → paths "1,2" and
            // "3", while names are paired by comma position; a missing name becomes "" and an
            // empty one drops the entry.
            String[] values = fieldValue.split(";");
            String[] contents = fieldContent.split(",");

            List<Map<String, Object>> valueMaps = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                Map<String, Object> valueMap = new HashMap<>();
                if (contents.length > i && StringUtils.isEmpty(contents[i])) {
                    continue;
                }
                valueMap.put("id", values[i]);
                valueMap.put("name", contents.length > i? contents[i] : "");
                valueMaps.add(valueMap);
            }
            fixValue = valueMaps;
        } else {
            fixValue = getFixValueByCreate(fieldValue, fieldId, ObjComponentKey, user, objId);
        }
        return fixValue;
    }
    
    public Object getFixValueByCreate(String value,String fieldId,String componentKey,SimpleEmployee user,Long objId) {
        // Resolves a fixed value (comma list of ids, ";" list for cascades) into option maps for a
        // target field. Ids are de-duplicated, names are resolved in one batch, and each id is
        // then shaped by component type: {id, name} for most, {optionId, content, optionObj} for
        // files, and the browser entity as optionObj for CashBook, e-invoice and RelateBrowser. An
        // empty value returns an empty list.
        List<Map<String, Object>> valueMaps = new ArrayList<>();
        if (Util.isEmpty(value)) {
            return valueMaps;
        }
        objDao.getFormIdById(objId,user.getTenantKey());
        String delimiter = ",";
        // Cascade paths contain commas themselves, so their entries are split on ";"; the Country
        // cascade stores single ids and keeps ",".
        if (ComponentKeyAndDesc.isCascadeField(componentKey) && !ComponentKeyAndDesc.Country.getComponentKey().equals(componentKey)) {
            delimiter = ";";
        }
        String[] values = value.split(delimiter);
        values = dealContains(values);
        // One batch lookup covers all ids, so the loop below reads names from maps instead of
        // querying per id for most types.
        FieldResultDTO result = getFieldValueByOptionIds(fieldId, componentKey, user, objId, values);
        for(int i = 0; i < values.length; i++){
            // Empty entries, e.g. from "4,,5", are skipped.
            if (Util.isEmpty(values[i])) {
                continue;
            }
            // This runs one query per id; its result is used only when checkBrowserField is true,
            // i.e. for types not resolved by the batch maps.
            Map<String, Object> tempMap = objDao.getSelectValueById(Util.getLongValue(fieldId,-1L),user.getTenantKey(),values[i]);
            Map<String, Object> valueMap = new HashMap<>();
            if (!Util.isEmpty(tempMap) && checkBrowserField(fieldId, componentKey)) {
                String id = Util.null2String(tempMap.get("id"));
                String name = (String)tempMap.get("name");
                valueMap.put("id",id);
                valueMap.put("name",name);
                valueMaps.add(valueMap);
            } else if (ComponentKeyAndDesc.ImageCheckBox.getComponentKey().equals(componentKey) ||
                    ComponentKeyAndDesc.ImageRadioBox.getComponentKey().equals(componentKey) ||
                    ComponentKeyAndDesc.isOptionKey(componentKey) ||
                    ComponentKeyAndDesc.isCascadeField(componentKey) ||
                    ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey) ||
                    "creator".equals(fieldId) ||
                    "updater".equals(fieldId) ||
                    ComponentKeyAndDesc.Subcompany.getComponentKey().equals(componentKey) ||
                    ComponentKeyAndDesc.Department.getComponentKey().equals(componentKey) ||
                    ComponentKeyAndDesc.TreeSelect.getComponentKey().equals(componentKey) ||
                    ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey)) {
                valueMap.put("id", values[i]);
                // The name may be null when the batch lookup did not find the id; the entry is
                // still added.
                valueMap.put("name", result.id2NameMap.get(values[i]));
                valueMaps.add(valueMap);
            } else if (ComponentKeyAndDesc.isFileOrPicField(componentKey)) {
                // 文件添加的内容处理
                FileObj fileObj = result.fileMap.get(values[i]);

                if (Util.isNotEmpty(fileObj)) {
                    FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
                    // Copies matching properties from the file object, then sets the image flag
                    // separately because FormSimpleFileObj's setter (setImg) does not match
                    // FileObj's isImage accessor.
                    BeanUtils.copyProperties(fileObj,formSimpleFileObj);
                    // 除了复制文件信息外，还要设置isimage的值
                    formSimpleFileObj.setImg(fileObj.isImage());
                    valueMap.put("optionId",values[i]);
                    valueMap.put("content",fileObj.getName());
                    valueMap.put("optionObj",formSimpleFileObj);
                }
                valueMaps.add(valueMap);
            } else if (ComponentKeyAndDesc.CashBook.getComponentKey().equals(componentKey)
                    || ComponentKeyAndDesc.EinvoiceComponent.getComponentKey().equals(componentKey)
                    || ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)) {
                // 浏览框数据整体放到optionObj中
                BrowserEntity browserEntitiy = result.browserMap.get(values[i]);

                if (Util.isNotEmpty(browserEntitiy)) {
                    String otherRelationName = browserEntitiy.getContent();

                    if (!StringUtils.isEmpty(otherRelationName) && Util.isNotEmpty(browserEntitiy)) {
                        valueMap.put("id",values[i]);
                        valueMap.put("name",otherRelationName);
                        valueMap.put("optionObj", JSONObject.parseObject(JSONObject.toJSONString(browserEntitiy)));
                        valueMaps.add(valueMap);
                    }

                }

            } else {
                // Other browser types fall back to one lookup per id, and ids without a name are
                // dropped.
                String otherRelationName = baseBrowserUtil.getOtherRelationName(Util.getLongValue(fieldId, -1L), componentKey, values[i], user);
                if(!StringUtils.isEmpty(otherRelationName)){
                    valueMap.put("id", values[i]);
                    valueMap.put("name", otherRelationName);
                    valueMaps.add(valueMap);
                }
            }
        }
        return valueMaps;
    }

    /*
    * 按字段类型批量查询选项id对应的显示名
    * */
    @NotNull
    public FieldResultDTO getFieldValueByOptionIds(String fieldId, String componentKey, SimpleEmployee user, Long objId, String[] values) {
        // Loads the field from vform or ordinary definitions, then fills browserMap, id2NameMap or
        // fileMap keyed by value id, choosing the lookup by component key or by the
        // creator/updater ids. Types outside the listed branches return empty maps.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isOtherVform = VformUtil.checkVformByObj(obj);
        IField field;
        if (isOtherVform) {
            field = vformUtil.getVformFieldById(fieldId, objId, user.getTenantKey());
        } else {
            field = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user.getTenantKey());
        }
        Map<String, BrowserEntity> browserMap = new HashMap<>();
        Map<String, String> id2NameMap = new HashMap<>();
        Map<String, FileObj> fileMap = new HashMap<>();
        // The DTO keeps references to the three maps, so filling them below also fills the
        // returned DTO.
        FieldResultDTO fieldResultDTO = new FieldResultDTO(browserMap, id2NameMap, fileMap);
        // Null or empty values return empty maps, after the field has already been loaded.
        if (values == null || values.length == 0) {
            return fieldResultDTO;
        }
        List<String> valueList = Arrays.asList(values);
        // These browser types get names and whole entities in one remote call, keyed by each
        // entity's data id.
        if (ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.Workflow.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.EinvoiceComponent.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.CashBook.getComponentKey().equals(componentKey)) {
            // 浏览框数据整体放到browserMap中
            List<BrowserEntity> otherRelationParam = baseBrowserUtil.getOtherRelationNameObj(field, componentKey, valueList, user);
            if (Util.isNotEmpty(otherRelationParam)) {
                for (BrowserEntity browserEntity : otherRelationParam) {
                    browserMap.put(browserEntity.getDataId(), browserEntity);
                    id2NameMap.put(browserEntity.getDataId(), browserEntity.getContent());
                }
            }
        } else if (ComponentKeyAndDesc.Ebuilder.getComponentKey().equals(componentKey)) {
            // Ebuilder fields read appId from the field's config JSON ("{}" when absent); vform
            // fields also pass the source object id from config "objId".
            Long ebSourceObj = null;
            String configStr = Util.null2String(field.getConfig(), "{}");
            JSONObject configObj = JSONObject.parseObject(configStr);
            String appId = Util.null2String(configObj.get("appId"));
            if (isOtherVform) {
                ebSourceObj = configObj.getLong("objId");
            }
            List<BrowserEntity> ebuilder = getEbuilderBrowserEntities(isOtherVform, ebSourceObj, fieldId, appId, user, values);
            if (Util.isNotEmpty(ebuilder)) {
                for (BrowserEntity browserEntity : ebuilder) {
                    browserMap.put(browserEntity.getDataId(), browserEntity);
                    id2NameMap.put(browserEntity.getDataId(), browserEntity.getContent());
                }
            }
        } else if (ComponentKeyAndDesc.ImageCheckBox.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.ImageRadioBox.getComponentKey().equals(componentKey) ||
                ComponentKeyAndDesc.isOptionKey(componentKey)) {
            // 解析选项的数据
            JSONObject otherPropertiesJson = Optional.ofNullable(fieldConfigUtils.getOtherPropertiesByFieldId(objId, Long.valueOf(Util.getLongValue(fieldId, -1L)))).orElse(new JSONObject());
            // A select field uses a template when "hasTemplate" is true or a "templateId" is
            // present; otherwise names come from the field's own options matched on valueKey.
            boolean hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate"))) || Util.isNotEmpty(otherPropertiesJson.get("templateId"));
            if (hasTemplate) {
                List<Map<String, Object>> templateValueList = fieldConfigUtils.getSelectTemplateValue(otherPropertiesJson, valueList);
                // Collectors.toMap throws if the template returns the same id twice.
                id2NameMap.putAll(templateValueList.stream().collect(Collectors.toMap(k -> Util.null2String(k.get("id")), v -> Util.null2String(v.get("name")))));
            } else {
                List<FieldOption> fieldOptions = fieldOptionService.getByFieldId(Long.valueOf(Util.getLongValue(fieldId, 0L)), user);
                HashSet<String> valueSet = new HashSet<>(valueList);
                id2NameMap.putAll(fieldOptions.stream().filter(s -> valueSet.contains(s.getValueKey())).collect(Collectors.toMap(s -> Util.null2String(s.getValueKey()), FieldOption::getName)));
            }
        } else if (ComponentKeyAndDesc.isCascadeField(componentKey) || ComponentKeyAndDesc.TreeSelect.getComponentKey().equals(componentKey)) {
            JSONObject otherPropertiesJson = fieldConfigUtils.getOtherPropertiesByFieldId(objId, Long.valueOf(Util.getLongValue(fieldId, -1L)));
            // Each cascade value is a comma path; all node ids are flattened for one lookup, then
            // every path gets its node names joined by "/", e.g. "11,12" → "Asia/China", with ""
            // for unknown nodes.
            List<String> allOptionIds = Arrays.stream(values).flatMap(s -> Arrays.stream(s.split(","))).collect(Collectors.toList());
            Map<String, String> tempOptionMap = new HashMap<>();
            // 级联选择
            if (ComponentKeyAndDesc.isAdministrativeAreaField(componentKey)) {
                tempOptionMap = administrativeAreaUtil.buildIdtoValueMap(allOptionIds, user.getTenantKey());
            } else if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey) || ComponentKeyAndDesc.TreeSelect.getComponentKey().equals(componentKey)) {
                List<Map<String, Object>> templateValueList = Optional.ofNullable(fieldConfigUtils.getSelectTemplateValue(otherPropertiesJson, allOptionIds)).orElse(new ArrayList<>());
                // When a template returns an id twice, the later name wins.
                tempOptionMap = templateValueList.stream().collect(Collectors.toMap(k -> Util.null2String(k.get("id")), v -> Util.null2String(v.get("name")), (pre, cur) -> cur));
            }
            for (String item : values) {
                Map<String, String> finalTempOptionMap = tempOptionMap;
                String optionAllName = Arrays.stream(item.split(",")).map(s -> Util.null2String(finalTempOptionMap.get(s))).collect(Collectors.joining("/"));
                id2NameMap.put(item, optionAllName);
            }
        } else if (ComponentKeyAndDesc.Employee.getComponentKey().equals(componentKey) ||
                "creator".equals(fieldId) ||
                "updater".equals(fieldId) ||
                "2".equals(fieldId) ||
                "6".equals(fieldId)) {
            // Ids that do not convert to a positive number are dropped before the employee query;
            // names are keyed by employee id as a string.
            List<Long> ids = Arrays.stream(values).map(Util::getLongValue).filter(s -> s > 0).collect(Collectors.toList());
            List<SimpleEmployee> employees = hrmCommonEmployeeService.queryByIds(ids, user.getTenantKey());
            id2NameMap.putAll(employees.stream().collect(Collectors.toMap(key -> key.getEmployeeId() + "", SimpleEmployee::getUsername, (pre, cur) -> cur)));
        } else if (ComponentKeyAndDesc.Department.getComponentKey().equals(componentKey) || ComponentKeyAndDesc.Subcompany.getComponentKey().equals(componentKey)) {
            List<Long> ids = Arrays.stream(values).map(Util::getLongValue).filter(s -> s > 0).collect(Collectors.toList());

            // Departments and subcompanies are fetched together by id through an org condition
            // that asks for bean results.
            List<HrmDepartment> departments = hrmCommonDepartmentService.queryOrgsByCondidtion(new HrmOrgCondition().setTenantKey(user.getTenantKey()).setIds(ids), HrmConditionResultType.BEAN.name());
            id2NameMap.putAll(departments.stream().collect(Collectors.toMap(key -> key.getId() + "", HrmDepartment::getName, (pre, cur) -> cur)));
        } else if (ComponentKeyAndDesc.isFileOrPicField(componentKey)) {
            // 文件添加的内容处理
            List<Long> ids = Arrays.stream(values).map(Util::getLongValue).filter(s -> s > 0).collect(Collectors.toList());
            List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), ids, user.getId());
            fileMap.putAll(fileObjs.stream().collect(Collectors.toMap(key -> key.getFileid() + "", val -> val)));

            // Besides filling fileMap, the loop records each file's name in id2NameMap, keyed by
            // file id.
            for (FileObj fileObj : fileObjs) {
                fileMap.put(fileObj.getFileid() + "", fileObj);
                id2NameMap.put(fileObj.getFileid() + "", fileObj.getName());
            }
        } else if (ComponentKeyAndDesc.isMultiSelect(componentKey)) {
            // A failed multi-select lookup is logged and leaves the maps as filled so far, so
            // callers see missing names instead of an exception.
            try {
                List<BrowserEntity> otherRelationParam = baseBrowserUtil.getOtherRelationNameObj(field, componentKey, valueList, user);
                if (Util.isNotEmpty(otherRelationParam)) {
                    for (BrowserEntity browserEntity : otherRelationParam) {
                        browserMap.put(browserEntity.getDataId(), browserEntity);
                        id2NameMap.put(browserEntity.getDataId(), browserEntity.getContent());
                    }
                }
            } catch (Exception e) {
                log.error("getFieldValueByOptionIds query" + componentKey + "error", e);
            }
        }
        return fieldResultDTO;
    }

    @Deprecated
    public List<BrowserEntity> getEbuilderBrowserEntities(boolean isOtherVform, Long objId, String fieldId,
                                                          SimpleEmployee user, String[] values) {
        // This overload has no implementation and throws NotImplementedException on every call;
        // callers need the overload that takes appId.
        throw new NotImplementedException();
    }

    public List<BrowserEntity> getEbuilderBrowserEntities(boolean isOtherVform, Long objId, String fieldId,
                                                          String appId, SimpleEmployee user, String[] values) {
        // Asks the browser service for "ebuilder" entities by id: vform sources pass the source
        // object id, others pass a formParam JSON of fieldId and module plus appId. Returns the
        // "ebuilder" list, or an empty list when the service returned none.
        BrowserParam param = new BrowserParam();
        param.setDataIds(Arrays.asList(values));
        param.setBrowserType("ebuilder");
        param.setModule("ebuilder/form");
        param.setUser(user);
        if (isOtherVform) {
            param.setCustomParam(MapUtil.constructMap(new Object[]{"objId", objId}));
        } else {
            Map<String, Object> customParam = new HashMap<>();
            customParam.put("fieldId", fieldId);
            customParam.put("module", "ebuilderform");
            String formParam = JSONObject.toJSONString(customParam);
            param.setCustomParam(MapUtil.constructMap(new Object[]{"formParam", formParam, "appId", appId}));
        }
        Map<String, List<BrowserEntity>> browserMapList = commonBrowserService.queryBrowserByParam(Collections.singletonList(param));
        List<BrowserEntity> ebuilder = browserMapList.getOrDefault("ebuilder", new ArrayList<>());
        return ebuilder;
    }


    /**
     * Holds the three lookup results from getFieldValueByOptionIds, each keyed by the value id as
     * a string; code in the outer class reads the fields directly.
     */
    public static class FieldResultDTO{
        private final Map<String, BrowserEntity> browserMap;
        private final Map<String, String> id2NameMap;
        private final Map<String, FileObj> fileMap;

        /**
         * Stores the given map references without copying.
         */
        public FieldResultDTO(Map<String, BrowserEntity> browserMap, Map<String, String> id2NameMap, Map<String, FileObj> fileMap) {
            this.browserMap = browserMap;
            this.id2NameMap = id2NameMap;
            this.fileMap = fileMap;
        }

        public Map<String, BrowserEntity> getBrowserMap() {
            return browserMap;
        }

        public Map<String, String> getId2NameMap() {
            return id2NameMap;
        }

        public Map<String, FileObj> getFileMap() {
            return fileMap;
        }
    }

    /**
     * Splits value on ",", removes duplicates and resolves names in one batch. Select-type fields
     * return only the list of ids; others return maps {id, name}, with the name from the
     * select-value table for browser fields, from the batch maps for Employee, Department,
     * Ebuilder and similar, or from a per-id lookup. Example: "3,3,5" on a Select → ["3", "5"].
     * value must not be null.
     */
    public Object getFixValue(String value, String fieldId, String componentKey, SimpleEmployee user, Long objId){
        String[] values = value.split(",");

        values = dealContains(values);
        List<String> selectList = new ArrayList<>();
        List<Map<String, Object>> valueMaps = new ArrayList<>();
        FieldResultDTO result = getFieldValueByOptionIds(fieldId, componentKey, user, objId, values);

        for(int i = 0; i < values.length ; i ++){
            // One query per id; used only when checkBrowserField accepts the type.
            Map<String, Object> tempMap = objDao.getSelectValueById(Util.getLongValue(fieldId, -1L), user.getTenantKey(), values[i]);
            Map<String, Object> valueMap = new HashMap<>();
            if (!Util.isEmpty(tempMap) && checkBrowserField(fieldId, componentKey)) {
                String id = Util.null2String(tempMap.get("id"));
                String name = (String) tempMap.get("name");
                valueMap.put("id", id);
                valueMap.put("name", name);
                valueMaps.add(valueMap);
            } else if (!"Ebuilder".equals(componentKey)
                    && !"Employee".equals(componentKey)
                    && !"creator".equals(fieldId)
                    && !"updater".equals(fieldId)
                    && !"2".equals(fieldId)
                    && !"6".equals(fieldId)
                    && !"Department".equals(componentKey)
                    && !"Subcompany".equals(componentKey)
                    && !ComponentKeyAndDesc.TreeSelect.getComponentKey().equals(componentKey)
                    && !ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)) {
                // Option keys collect bare ids into selectList; their valueMap is not added, and
                // the return below prefers selectList when it is non-empty.
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    String id = values[i];
                    String name = result.id2NameMap.get(id);
                    valueMap.put("id", id);
                    valueMap.put("content", name);
                    selectList.add(id);
                } else {
                    valueMap.put("id", values[i]);
                    // The map is added even when no name was found, unlike getFixValueByCreate,
                    // which drops it.
                    String otherRelationName = baseBrowserUtil.getOtherRelationName(Util.getLongValue(fieldId, -1L), componentKey, values[i], user);
                    if (!StringUtils.isEmpty(otherRelationName)) {
                        valueMap.put("name", otherRelationName);
                    }
                    valueMaps.add(valueMap);
                }
            } else {
                valueMap.put("id", values[i]);
                valueMap.put("name", result.id2NameMap.get(values[i]));
                valueMaps.add(valueMap);
            }
        }
        return Util.isNotEmpty(selectList)?selectList:valueMaps;
    }

    /**
     * True when the type is not resolved by the batch lookups (options, HRM, Ebuilder, files,
     * special browsers, creator/updater ids), i.e. when the select-value table's own id/name
     * should be used.
     */
    private boolean checkBrowserField(String fieldId, String componentKey) {
        return !"Ebuilder".equals(componentKey)
                && !"RadioBox".equals(componentKey)
                && !"Select".equals(componentKey)
                && !"Employee".equals(componentKey)
                && !"Department".equals(componentKey)
                && !"Subcompany".equals(componentKey)
                && !"CheckBox".equals(componentKey)
                && !"2".equals(fieldId)
                && !"creator".equals(fieldId)
                && !"6".equals(fieldId)
                && !"SelectMultiple".equals(componentKey)
                && !"updater".equals(fieldId)
                && !"CashBook".equals(componentKey)
                && !"EinvoiceComponent".equals(componentKey)
                && !ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)
                && !ComponentKeyAndDesc.FileComponent.getComponentKey().equals(componentKey);
    }

    public Object getFieldValue2(String value, Long dataId, SimpleEmployee user, String fieldId) {
        // Looks up the field given by value (the source field), so its component key and id drive
        // the formatting, not those of fieldId.
        Map<String, Object> fieldInfo = fieldPublicDao.getFieldByIdMap(Util.getLongValue(value), user);
        return getFieldValue2(value, dataId, user, fieldInfo, false, null);
    }

    public Object getFieldValue3(String value, Long dataId, SimpleEmployee user, String fieldId, Long objId) {
        // Uses the target field's component key and id; a missing field falls back to an empty
        // VformField or Field, so no component-specific branch matches later.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isVform = VformUtil.checkVformByObj(obj);
        IField iField;
        if (isVform) {
            iField = Optional.ofNullable(vformUtil.getVformFieldById(fieldId, objId, user.getTenantKey())).orElse(new VformField());
        } else {
            iField = Optional.ofNullable(fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user)).orElse(new Field());
        }
        Map<String, Object> fieldInfo = new HashMap<>();
        fieldInfo.put("componentKey",Util.null2String(iField.getComponentKey()));
        fieldInfo.put("fieldId",Util.null2String(iField.getId()));
        return getFieldValue2(value, dataId, user, fieldInfo, false, null);
    }

    public Object getFieldValue2(String value, Long dataId, SimpleEmployee user, Map<String,Object> fieldInfo,boolean isVform,Obj obj) {
        // Reads value's system key or field id from the record and formats it by the field in
        // fieldInfo: read status for field "14", an exact {min, max} range for numbers and money,
        // a [from, to] pair for fields "3" and "4" (create_time/update_time), and the raw string
        // otherwise.
        String fieldId = StringUtils.toString(fieldInfo.get("fieldId"));
        Map<String, String> dataInfo;
        if (isVform) {
            dataInfo = getVformDataInfoByCreate(dataId, obj);
        } else {
            Long formDataId = objDao.getFormDataId(user.getTenantKey(), dataId);
            dataInfo = dataService.getDataInfoByFormDataId(dataId, formDataId, user);
        }
        String componentKey = Util.null2String(fieldInfo.get("componentKey"));
        String rightFieldId = getSystemKeyById(value);
        String rightFieldValue = Util.null2String(dataInfo.get(rightFieldId));

        Object fieldValue = "";
        if ("14".equals(fieldId)) {
            // The read status comes from the data service, not from the record's stored values.
            fieldValue = Util.null2String(Integer.valueOf(dataService.getReadStatusById(dataId,user)));
        } else {
            if ("NumberComponent".equalsIgnoreCase(componentKey)
                    || "Money".equalsIgnoreCase(componentKey)) {
                HashMap<String, Object> numberMap = new HashMap<>();
                numberMap.put("min",rightFieldValue);
                numberMap.put("max",rightFieldValue);
                // Number ranges return at once; min and max both equal the stored value, so a
                // filter matches exactly.
                return numberMap;
            } else if ("3".equals(fieldId)
                    || "4".equals(fieldId)) {
                // Removing ".0" strips a trailing zero fraction that a timestamp string can carry;
                // both ends of the pair are the same instant.
                String timeString = rightFieldValue.replace(".0", "");
                fieldValue = Arrays.asList(timeString, timeString);
            } else {
                fieldValue = rightFieldValue;
            }
        }
        return fieldValue;
    }

    public Map<String, Object> getTreeFieldVal(List<Long> dataIds, List<Long> formDataIds,SimpleEmployee user,
                                               String leftFieldId, String rightFieldId,Map<String, Object> formDataIdToDataIdMap){
        // Batch form of the same formatting: returns dataId → value for every form data id,
        // reading rightFieldId's values for all records in one call and read statuses in one call
        // when the left field is the read-status field. An empty formDataIds returns an empty map.
        Map<String, Object> result = new HashMap<>();
        if (Util.isEmpty(formDataIds)) {
            return result;
        }
        Map<String, Object> fieldInfo = fieldPublicDao.getFieldByIdMap(Util.getLongValue(leftFieldId), user);
        String componentKey = Util.null2String(fieldInfo.get("componentKey"));
        // Values come back keyed by form data id as a string, which the loop uses to match each
        // record.
        Map<String, Object> dafaInfoMap = dataService.getDataInfoByFormDataIds(formDataIds, Util.getLongValue(rightFieldId),user);
        Map<String, Object> dataReadStatusMap = new HashMap<>();
        if (SystemFieldEnum.data_read_status.getFieldId().equals(Util.getLongValue(leftFieldId))) {
            dataReadStatusMap = dataService.getReadStatusByIdList(dataIds, user);
        }

        for (Long formDataId : formDataIds) {
            Object fieldValue = "";
            // Results are keyed by data id, translated through the caller's map; a form data id
            // missing from it lands under "".
            String dataId = Util.null2String(formDataIdToDataIdMap.get(Util.null2String(formDataId)));
            String rightFieldValue = Util.null2String(dafaInfoMap.get(Util.null2String(formDataId)));
            if (SystemFieldEnum.data_read_status.getFieldId().equals(Util.getLongValue(leftFieldId))) {
                fieldValue = Util.null2String(dataReadStatusMap.get(dataId));
            } else {
                // Multi-select and option values become a list of {id} maps, e.g. "3,5" → [{id:3},
                // {id:5}].
                if (ComponentKeyUtil.isDoMultiSelect(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    String[] val = rightFieldValue.split(",");
                    List<Map<String, Object>> valList = new ArrayList<>();
                    for(int i = 0; i < val.length; i ++){
                        Map<String, Object> valueMap = new HashMap();
                        valueMap.put("id", val[i]);
                        valList.add(valueMap);
                    }
                    fieldValue = valList;
                } else {
                    if ("NumberComponent".equalsIgnoreCase(componentKey)
                            || "Money".equalsIgnoreCase(componentKey)) {
                        HashMap<String, Object> numberMap = new HashMap<>();
                        numberMap.put("min",rightFieldValue);
                        numberMap.put("max",rightFieldValue);
                        fieldValue = numberMap;
                    } else if ("3".equals(leftFieldId)
                            || "4".equals(leftFieldId)) {
                        String timeString = rightFieldValue.replace(".0", "");
                        fieldValue = Arrays.asList(timeString, timeString);
                    } else {
                        fieldValue = rightFieldValue;
                    }
                }
            }
            result.put(dataId, fieldValue);
        }
        return result;
    }


    public Map<String, Object> handleDataSourceParam(List<Map<String, Object>> openSourceDatas,boolean isPhysical,Long objId) {
        // Turns open data-source assignments into a field-key → value map for the object. Numbers
        // and money become an exact {min, max}; fields "3"/"4" become a time pair; option values
        // given as a list of {id} maps become a comma string for Select and a list of ids for
        // other option types; anything else passes through. Keys are "field_"+id for physical
        // tables and "field_"+number otherwise.
        Map<String, Object> result = new HashMap<>();
        List<Field> fieldList = fieldPublicDao.getFieldsByObjId(objId, UserUtils.getCurrentEmp());
        Map<String, Field> fieldMap = fieldList.stream().collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
        for (Map<String, Object> data : openSourceDatas) {
            String targetFieldId = Util.null2String(data.get("targetFieldId"));
            Object value = data.get("fieldValue");
            Field field = fieldMap.get(targetFieldId);
            // Every targetFieldId must be a field of objId, since its component key is read
            // without a null check.
            String componentKey = Util.null2String(field.getComponentKey());
            Object fieldValue = null;
            if ("NumberComponent".equalsIgnoreCase(componentKey)
                    || "Money".equalsIgnoreCase(componentKey)) {
                Map<String, Object> numberMap = new HashMap<>();
                numberMap.put("min", value);
                numberMap.put("max", value);
                fieldValue = numberMap;
            } else if ("3".equals(targetFieldId) || "4".equals(targetFieldId)) {
                String timeString = Util.null2String(value).replace(".0", "");
                fieldValue = Arrays.asList(timeString, timeString);
            } else {
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    // An option field whose value is not a list keeps fieldValue null.
                    if (value instanceof List) {
                        List<Map<String, Object>> valList = (List<Map<String, Object>>) value;
                        List<String> values = new ArrayList<>();
                        for (Map<String, Object> map : valList) {
                            String id = Util.null2String(map.get("id"));
                            values.add(id);
                        }
                        if ("Select".equalsIgnoreCase(componentKey)) {
                            fieldValue = String.join(",", values);
                        } else {
                            fieldValue = values;
                        }

                    }
                } else {
                    fieldValue = value;
                }
            }
            if (isPhysical) {
                targetFieldId = "field_" + targetFieldId;
            } else {
                targetFieldId = "field_" + field.getNumber();
            }
            result.put(targetFieldId, fieldValue);
        }

        return result;
    }

    public Object getFieldValue2ByCreate(String value, Long dataId, SimpleEmployee user, String fieldId, Long objId,
                                         Obj curObj) {
        // Returns the stored value as a plain string, read from the vform record or the data
        // service; ordinary field "14" gets the read status instead.
        boolean isVform = VformUtil.checkVformByObj(curObj);
        Map<String, String> dataInfo;
        if (isVform) {
            dataInfo = getVformDataInfoByCreate(dataId, curObj);
        } else {
            Long formDataId = objDao.getFormDataId(user.getTenantKey(), dataId);
            dataInfo = dataService.getDataInfoByFormDataId(dataId, formDataId, user);
        }
        String rightFieldId = getSystemKeyById(value);
        String fieldValue = "";
        if (!isVform && "14".equals(fieldId)) {
            fieldValue = Util.null2String(Integer.valueOf(dataService.getReadStatusById(dataId,user)));
        } else {
            fieldValue = Util.null2String(dataInfo.get(rightFieldId));
        }
        return fieldValue;
    }

    private Map<String, String> getVformDataInfoByCreate(Long dataId, Obj obj) {
        // Flattens a vform record to key → string: lists of maps become comma-joined ids, a map
        // becomes its "id", and any other value its string form. Example: [{id:1}, {id:2}] →
        // "1,2". A missing record yields an empty map.
        Map<String, Object> data = vformUtil.getDataById(obj, StringUtils.toString(dataId));
        Map<String, String> dataInfo = new HashMap<>();
        if (Util.isEmpty(data)) {
            return dataInfo;
        }
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object dataValue = entry.getValue();
            if(dataValue instanceof List){
                List<Map<String, Object>> valueList = (List<Map<String, Object>>) dataValue;
                List<String> ids = valueList.stream().map(e -> StringUtils.toString(e.get("id"))).collect(Collectors.toList());
                dataInfo.put(entry.getKey(), String.join(",", ids));
            } else if (dataValue instanceof Map) {
                Map<String, Object> valueMap = (Map<String, Object>) entry.getValue();
                dataInfo.put(entry.getKey(), StringUtils.toString(valueMap.get("id")));
            } else {
                dataInfo.put(entry.getKey(), StringUtils.toString(entry.getValue()));
            }
        }
        return dataInfo;
    }

    /**
     * 获取字段的最新值
     *
     * @param dataId   数据id
     * @param fieldId  字段id
     * @param user     登陆用户user
     */
    public String getFieldValue(Long dataId, String fieldId, SimpleEmployee user) {
        // Returns the stored string for fieldId, mapped through its system key, from the record's
        // current data; null when the record has no such key.
        Long formDataId = objDao.getFormDataId(user.getTenantKey(), dataId);
        objDao.getObjIdByDataId(user.getTenantKey(), dataId);
        Map<String, String> dataInfo = dataService.getDataInfoByFormDataId(dataId, formDataId, user);
        fieldId = getSystemKeyById(fieldId);
        return dataInfo.get(fieldId);
    }

    public Map getDataMap(String value, Long dataId, String targetFieldName, SimpleEmployee user, String fieldId,
                          Long objId, String componentKey, String valueType) {
        // Finds the object that owns dataId and delegates with it as the current object.
        Long curObjId = objDao.getObjIdByDataId(user.getTenantKey(), dataId);
        Obj curObj = objDao.selectByPrimaryKey(curObjId,user.getTenantKey());
        return getDataMap(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
    }

    public Map getDataMap(String value, Long dataId, String targetFieldName, SimpleEmployee user, String fieldId,
                          Long objId, String componentKey, String valueType, Obj curObj) {
        // Builds the assignment payload for a target field by component key: text-like types put
        // the value under "content", option, HRM, cascade, file and list types put option maps
        // under "dataOptions", and positions add latitude and longitude. valueType "FORMFIELDS"
        // reads the value from record dataId; any other valueType treats value as fixed. Errors
        // are logged and the map built so far is returned.
        HashMap<Object, Object> dataMap = new HashMap<>();
        try{
            Object fieldValue = null;
            //文本框
            if ("Text".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);

                dataMap.put("content", fieldValue);
            } else if ("TextArea".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                String textValue = "";
                // For form-field sources the value is an id into the form data text store; if that
                // lookup gives nothing, the value itself is used.
                if ("FORMFIELDS".equals(valueType)) {
                    textValue = objDao.getFormDataTextById(Util.getLongValue((String) fieldValue, -1L), user.getTenantKey());
                    textValue = (textValue == null || "".equals(textValue)) ? Util.null2String(fieldValue) : textValue;
                } else {
                    textValue = Util.null2String(fieldValue);
                }
                dataMap.put("content", Util.null2String(textValue));
            } else if ("NumberComponent".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("content", fieldValue);
            } else if ("Money".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("content", fieldValue);
            } else if (ComponentKeyAndDesc.isOptionKey(componentKey)
                    || "ImageCheckBox".equalsIgnoreCase(componentKey)
                    || "ImageRadioBox".equalsIgnoreCase(componentKey)) {
                // Option and image-option values go through getOptions to become {optionId,
                // content} maps.
                fieldValue = getComplexValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType,curObj);
                Object options = getOptions(fieldValue, componentKey);
                dataMap.put("dataOptions", options);
            } else if ("DateComponent".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("content", fieldValue);
            } else if ("TimeComponent".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("content", fieldValue);
            } else if ("Email".equalsIgnoreCase(componentKey)
                    || "IDCard".equalsIgnoreCase(componentKey)
                    || "Phone".equalsIgnoreCase(componentKey)
                    || "Mobile".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("content", fieldValue);
            } else if ("Raty".equalsIgnoreCase(componentKey)
                    || "ProgressBar".equalsIgnoreCase(componentKey)
                    || "SerialNumber".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("content", fieldValue);
            } else if ("ImageRadioBox".equalsIgnoreCase(componentKey)) {
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("content", fieldValue);
            } else if ("PositionComponent".equalsIgnoreCase(componentKey)) {
                // Position data is read from the first detail of the record's full form data for
                // this field, carrying the address text and coordinates.
                Long formDataId = objDao.getFormDataId(user.getTenantKey(), dataId);
                List<FormData> fullFormDatasByIds = formDataService.getFullFormDatasByIds(Arrays.asList(formDataId), Arrays.asList(Util.getLongValue(fieldId)), user);
                if (Util.isNotEmpty(fullFormDatasByIds)) {
                    FormData formData = fullFormDatasByIds.get(0);
                    List<FormDataDetail> dataDetails = formData.getDataDetails();
                    if (Util.isNotEmpty(dataDetails)) {
                        FormDataDetail formDataDetail = dataDetails.get(0);
                        dataMap.put("content", formDataDetail.getContent());
                        dataMap.put("latitude", formDataDetail.getLatitude());
                        dataMap.put("longitude", formDataDetail.getLongitude());
                    }
                }
            } else if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                fieldValue = getComplexValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                List<Map<String, Object>> options = new ArrayList<>();
                // Entries here are the string maps built by getFieldValueByCreate or
                // getFixValueByCreate.
                List<Map<String, String>> maps = (List) fieldValue;
                for (Map<String, String> map : maps) {
                    Map<String, Object> resMap = new HashMap<>();
                    String id = map.get("id");
                    String name = map.get("name");
                    String type = map.get("type");
                    String optionObj = map.get("optionObj");

                    // An entry missing name or id is skipped. A fixed value carries no type, so
                    // its entries go without one.
                    if (Util.isEmpty(name) || Util.isEmpty(id)) {
                        continue;
                    }

                    resMap.put("optionId",id);
                    resMap.put("content",name);
                    resMap.put("type",type);
                    if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(componentKey)) {
                        // For EmployeeShare the optionObj string is parsed into a JSON object.
                        resMap.put("optionObj",JSONObject.parseObject(optionObj));
                    }

                    options.add(resMap);
                }
                dataMap.put("dataOptions", options);
            } else if ("Employee".equalsIgnoreCase(componentKey)
                    || "Department".equalsIgnoreCase(componentKey)
                    || "Subcompany".equalsIgnoreCase(componentKey)
                    || ComponentKeyAndDesc.isCascadeField(componentKey)) {
                fieldValue = getComplexValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                // dataOptions is set only when at least one option was built.
                List<Map> options = getOptions(fieldValue, componentKey);
                if(options.size() > 0){
                    dataMap.put("dataOptions",options);
                }
            } else if (ComponentKeyAndDesc.isFileOrPicField(componentKey)) {
                // File values already carry optionId/content keys from getFixValueByCreate, so
                // they are used as they are instead of through getOptions.
                fieldValue = getComplexValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                dataMap.put("dataOptions", fieldValue);
            } else if(ListComponentKeyUtil.componentKeyList.contains(componentKey)){
                fieldValue = getComplexValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                Object options = getOptions(fieldValue,componentKey);
                dataMap.put("dataOptions",options);
            } else if ("Switch".equalsIgnoreCase(componentKey)) {
                // 开关的情况要处理成一个选项框
                fieldValue = getSimpleValue(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType, curObj);
                // A switch becomes a single option whose optionId is the value, with the same
                // value as content.
                dataMap.put("dataOptions", Arrays.asList(Collections.singletonMap("optionId", fieldValue)));
                dataMap.put("content", Util.null2String(fieldValue));
            }
        }catch(Exception e){
            log.error("error", e);
        }
        return dataMap;
    }

    private Object getComplexValue(String value, Long dataId, String targetFieldName, SimpleEmployee user, String fieldId, Long objId, String componentKey, String valueType,Obj curObj) {
        // "FORMFIELDS" reads the complex value from the record; any other value type resolves
        // value as fixed ids.
        Object tempValue = null;
        if ("FORMFIELDS".equals(valueType)) {
            tempValue = getFieldValueByCreate(value, dataId, targetFieldName, user, fieldId, objId, componentKey, curObj);
        } else {
            tempValue = getFixValueByCreate(value, fieldId, componentKey, user, objId);
        }
        return tempValue;
    }

    private Object getSimpleValue(String value, Long dataId, String targetFieldName, SimpleEmployee user, String fieldId, Long objId, String componentKey, String valueType, Obj curObj) {
        // "FORMFIELDS" reads the plain stored string from the record; any other value type returns
        // value unchanged.
        Object tempValue = null;
        if ("FORMFIELDS".equals(valueType)) {
            tempValue = getFieldValue2ByCreate(value, dataId, user, fieldId, objId, curObj);
        } else {
            tempValue = value;
        }
        return tempValue;
    }

    @Deprecated
    private List<Map> getOptions(Object fieldValue) {
        // Uses the Text key, so no optionObj is parsed as JSON.
        return getOptions(fieldValue,ComponentKeyAndDesc.Text.getComponentKey());
    }

    private List<Map> getOptions(Object fieldValue, String componentKey) {
        // Converts {id, name, optionObj} maps into {optionId, content, optionObj} maps; optionObj
        // is kept as a string except for CashBook, e-invoice and RelateBrowser, whose map is
        // turned into a JSONObject, and is left out when empty. A non-list value yields an empty
        // list.
        ArrayList<Map> objects = new ArrayList<>();
        if (fieldValue instanceof List) {
            List<Map> fieldValueTemp = (ArrayList) fieldValue;
            for (Map map : fieldValueTemp) {
                HashMap<String, Object> optionMap = new HashMap<>();
                String optionId = Util.null2String(map.get("id"));
                String content = Util.null2String(map.get("name"));
                Object optionObj = Util.null2String(map.get("optionObj"));
                optionMap.put("optionId", optionId);
                optionMap.put("content", content);

                if (ComponentKeyAndDesc.CashBook.getComponentKey().equals(componentKey)
                        || ComponentKeyAndDesc.EinvoiceComponent.getComponentKey().equals(componentKey)
                        || ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(componentKey)) {
                    try {
                        // If the map cannot be converted, the error is logged and the string form
                        // is kept.
                        optionObj = new JSONObject((Map) map.get("optionObj"));
                    } catch (Exception e) {
                        log.error("特殊浏览框解析异常：", e);
                    }
                    optionMap.put("optionId", optionId);
                    optionMap.put("content",content );

                }
                if (Util.isNotEmpty(optionObj)) {
                    optionMap.put("optionObj", optionObj);
                }
                objects.add(optionMap);
            }
        }

        return objects;
    }

    /**
     * 字段赋值
     *
     * @param ids             数据源id
     * @param paramNameField  参数名字段
     * @param paramValueField 参数值字段
     * @param fixValue        固定值
     * @return
     */
    public Object getAssociationFieldValues(List<Long> ids, Field paramNameField, Field paramValueField, String fixValue, SimpleEmployee user) {
        // A non-empty fixed value takes precedence over reading the source records in ids.
        fixValue = Util.null2String(fixValue);
        Object result = null;
        if (!"".equals(fixValue)) {
            result = getFieldValueByFixValue(fixValue, paramNameField, user);
        } else {
            result = getFieldValueByFieldPV(ids, paramNameField, paramValueField, user);
        }
        return result;
    }

    public Object getFieldValueByFixValue(String fixFieldValue, Field paramNameField, SimpleEmployee user) {
        // Resolves a fixed comma list for the parameter-name field. For a main-table field it
        // returns {fieldId, data:{dataOptions}}; for a detail field it returns one row per id in
        // fixFieldValue with a 1-based dataIndex and the matching option, e.g. "4,7" → rows 1 and
        // 2.
        ArrayList<Map> result = new ArrayList<>();
        String componentKeyPN = paramNameField.getComponentKey();
        Long fieldId = paramNameField.getId();
        Long objId = paramNameField.getObjId();
        Long subFormIdPN = paramNameField.getSubFormId();
        Boolean multiSelect = paramNameField.getMultiSelect();
        // subFormId null means the field is in the main table.
        boolean isMainTablePN = subFormIdPN == null;
        Object fieldValueList = getFixValueByCreate(fixFieldValue, fieldId + "", componentKeyPN, user, objId);
        Object options;
        if (subFormIdPN != null) {
            options = handlerOptionByIsDetail(fieldValueList, multiSelect);
        } else {
            options = handlerOptionByIsMain(fieldValueList, multiSelect);
        }
        Map<String, Object> fieldMap = new HashMap<>();
        HashMap<Object, Object> dataMap = new HashMap<>();
        dataMap.put("dataOptions", options);
        fieldMap.put("data", dataMap);
        fieldMap.put("fieldId", fieldId + "");
        if (isMainTablePN) {
            return fieldMap;
        } else {
            List<String> idList = Arrays.asList(fixFieldValue.split(","));
            List<Map> idValuesList = null;
            if (options instanceof List) {
                idValuesList = (List<Map>) options;
            }
            int i = 1;
            for (String id : idList) {
                HashMap<String, Object> detailMap = new HashMap<>();
                detailMap.put("fieldId", fieldId + "");
                detailMap.put("subFormId", subFormIdPN + "");
                detailMap.put("dataIndex", i);
                i++;
                // idValuesList is never null here because both option handlers return a list.
                for (Map map : idValuesList) {
                    String optionId = Util.null2String(map.get("optionId"));
                    // An id with no resolved option still gets a row, but without "data".
                    if (optionId.equals(id)) {
                        ArrayList<Map> optionList = new ArrayList<>();
                        HashMap<String, Object> optionMap = new HashMap<>();
                        HashMap<String, Object> datasMap = new HashMap<>();
                        String content = Util.null2String(map.get("content"));
                        optionMap.put("optionId", optionId);
                        optionMap.put("content", content);
                        optionList.add(optionMap);
                        datasMap.put("dataOptions", optionList);
                        detailMap.put("data", datasMap);
                    }
                }
                result.add(detailMap);
            }
            return result;
        }

    }

    /**
     * Renames id/name to optionId/content for every entry; multiSelect is not used, so detail rows
     * keep every option.
     */
    private Object handlerOptionByIsDetail(Object fieldValueList, Boolean multiSelect) {
        ArrayList<Map> objects = new ArrayList<>();
        if (fieldValueList instanceof List) {
            List<Map> fieldValueTemp = (ArrayList<Map>) fieldValueList;
            for (int i = 0; i < fieldValueTemp.size(); i++) {
                Map map = fieldValueTemp.get(i);
                HashMap<String, Object> optionMap = new HashMap<>();
                String optionId = Util.null2String(map.get("id"));
                String content = Util.null2String(map.get("name"));
                optionMap.put("optionId", optionId);
                optionMap.put("content", content);
                objects.add(optionMap);
            }
        }
        return objects;
    }

    /**
     * Renames id/name to optionId/content; a single-select field keeps only the first entry.
     * multiSelect is unboxed and must not be null.
     */
    public Object handlerOptionByIsMain(Object fieldValueList, Boolean multiSelect) {
        ArrayList<Map> objects = new ArrayList<>();
        if (fieldValueList instanceof List) {
            List<Map> fieldValueTemp = (ArrayList<Map>) fieldValueList;
            for (int i = 0; i < fieldValueTemp.size(); i++) {
                Map map = fieldValueTemp.get(i);
                HashMap<String, Object> optionMap = new HashMap<>();
                String optionId = Util.null2String(map.get("id"));
                String content = Util.null2String(map.get("name"));
                optionMap.put("optionId", optionId);
                optionMap.put("content", content);
                objects.add(optionMap);
                if (!multiSelect && i == 0) {
                    return objects;
                }
            }
        }
        return objects;
    }

    public Object getFieldValueByFieldPV(List<Long> ids, Field paramNameField, Field paramValueField, SimpleEmployee user) {
        // Main-table parameter-name fields get one map; detail-table ones get a list of rows.
        Object result = null;
        Long subFormIdPN = paramNameField.getSubFormId();
        boolean isMainTablePN = subFormIdPN == null;
        if (isMainTablePN) {
            result = hanglerParamNameIsMain(ids, paramNameField, paramValueField, user, result);
        } else {
            result = hanglerParamNameIsDetail(ids, paramNameField, paramValueField, user, result);
        }
        return result;
    }

    private List<Map> hanglerParamNameIsDetail(List<Long> ids, Field paramNameField, Field paramValueField, SimpleEmployee user, Object result) {
        // Builds detail rows of the parameter-name field from the source values. With the same
        // component type, a main-table source gives one row per source record (dataIndex 1..n in
        // ids order) and a detail source gives one row per source row, keeping its dataIndex and
        // dataId as oldDataId. Text-like sources join their contents and go through the
        // fixed-value path. Other type pairs give an empty list.
        List<Object> paramValues = getParamValuesByIdsAndField(ids, paramValueField, user);
        Long fieldIdPN = paramNameField.getId();
        Long subFormIdPN = paramNameField.getSubFormId();
        String componentKeyPN = Util.null2String(paramNameField.getComponentKey());
        Long fieldIdPV = paramValueField.getId();
        Long subFormIdPV = paramValueField.getSubFormId();
        String componentKeyPV = Util.null2String(paramValueField.getComponentKey());
        // Field 5 (the record id) counts as text, so its values are resolved like fixed ids.
        Boolean isText = "Text".equals(componentKeyPV) || SysField.contains(fieldIdPV);
        Boolean isSameFieldType = componentKeyPN.equals(componentKeyPV);
        boolean isFileField = ComponentKeyAndDesc.FileComponent.getComponentKey().equalsIgnoreCase(componentKeyPN);
        ArrayList<Map> resultList = new ArrayList<>();
        if (subFormIdPV == null) {
            if (isSameFieldType) {
                int i = 0;
                for (Object paramValue : paramValues) {
                    HashMap<String, Object> indexMap = new HashMap<>();
                    HashMap<String, Object> dataOptionsMap = new HashMap<>();
                    if (paramValue instanceof Map) {
                        Map<Long, FileObj> fileId2ObjMap = new HashMap<>();
                        if (isFileField) {
                            List<Map> optionListTemp = (List<Map>) ((Map) paramValue).get("dataOptions");
                            if (!Util.isEmpty(optionListTemp)) {
                                List<Long> fileIds = new ArrayList<>();
                                for (Map map : optionListTemp) {
                                    String optionId = Util.null2String(map.get("optionId"));
                                    fileIds.add(Util.getLongValue(optionId));
                                }
                                // File options are enriched with their file objects, fetched in
                                // one call per source record.
                                List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), fileIds, user.getId());
                                for (FileObj fileObj : fileObjs) {
                                    fileId2ObjMap.put(fileObj.getFileid(), fileObj);
                                }
                                List<Map<String, Object>> optionList = new ArrayList<>();

                                for (Map map : optionListTemp) {
                                    String optionId = Util.null2String(map.get("optionId"));
                                    map.put("optionObj", fileId2ObjMap.get(Util.getLongValue(optionId)));
                                    optionList.add(map);
                                    dataOptionsMap.put("dataOptions", optionList);
                                }
                            }
                        } else {
                            Map<String, Object> paramValueMap = (Map<String, Object>) paramValue;
                            dataOptionsMap.put("dataOptions", paramValueMap.get("dataOptions"));
                        }
                    }
                    // The index advances even for values that are not maps, so row numbers keep
                    // following the source order.
                    i++;
                    indexMap.put("fieldId", fieldIdPN + "");
                    indexMap.put("data", dataOptionsMap);
                    indexMap.put("subFormId", subFormIdPN + "");
                    indexMap.put("dataIndex", i);
                    resultList.add(indexMap);
                }
            } else if (isText) {
                String paramValueIds = "";
                for (Object paramValue : paramValues) {
                    Map<String, Object> paramValueMap = (Map<String, Object>) paramValue;
                    String content = Util.null2String(paramValueMap.get("content"));
                    paramValueIds += content + ",";
                }
                if (paramValueIds.endsWith(",")) {
                    paramValueIds = paramValueIds.substring(0, paramValueIds.length() - 1);
                }
                Object fieldValueByFixValue = getFieldValueByFixValue(paramValueIds, paramNameField, user);
                if (fieldValueByFixValue instanceof List) {
                    resultList = (ArrayList<Map>) fieldValueByFixValue;
                }
            }
        } else {
            if (isSameFieldType) {
                int i = 0;
                for (Object paramValue : paramValues) {
                    if (paramValue instanceof List) {
                        List valuesList = (List) paramValue;
                        for (Object valueTemp : valuesList) {
                            i++;
                            HashMap<String, Object> indexMap = new HashMap<>();
                            HashMap<String, Object> dataOptionsMap = new HashMap<>();
                            if (valueTemp instanceof Map) {
                                Map<String, Object> paramValueMap = (Map<String, Object>) valueTemp;
                                Object dataOptions = paramValueMap.get("dataOptions");
                                if (isFileField) {
                                    try {
                                        List<Map> options = (List<Map>) dataOptions;
                                        // Ids that convert to -1 are left out of the file query.
                                        List<Long> fileIds = options.stream().map(s -> Util.getLongValue(s.get("optionId"))).filter(s -> !Objects.equals(-1L,s)).collect(Collectors.toList());
                                        if (Util.isNotEmpty(fileIds)) {
                                            List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(),fileIds,user.getId());
                                            Map<Long, FileObj> fileObjMap = fileObjs.stream().collect(Collectors.toMap(FileObj::getFileid, s -> s,(pre,cur) -> pre));
                                            for (Map option : options) {
                                                FileObj fileObj = fileObjMap.get(Util.getLongValue(option.get("optionId")));
                                                option.put("optionObj", fileObj);
                                                if (Util.isEmpty(option.get("content"))) {
                                                    // When an option has no content, the file name fills
                                                    // it; any failure in this enrichment is logged and
                                                    // the row keeps the options it had.
                                                    option.put("content",fileObj.getName());
                                                }
                                            }
                                        }

                                    } catch (Exception e) {
                                        log.error("detail file get error：",e);
                                    }

                                }
                                dataOptionsMap.put("dataOptions", dataOptions);
                                indexMap.put("dataIndex", paramValueMap.get("dataIndex"));
                                indexMap.put("oldDataId", paramValueMap.get("dataId"));
                            }
                            indexMap.put("fieldId", fieldIdPN + "");
                            indexMap.put("data", dataOptionsMap);
                            indexMap.put("subFormId", subFormIdPN + "");
                            resultList.add(indexMap);
                        }
                    }
                }
            } else if (isText) {
                String paramValueIds = "";
                for (Object paramValue : paramValues) {
                    if (paramValue instanceof List) {
                        List valueList = (List) paramValue;
                        for (Object valueTemp : valueList) {
                            if (valueTemp instanceof Map) {
                                Map<String, Object> paramValueMap = (Map<String, Object>) valueTemp;
                                String content = Util.null2String(paramValueMap.get("content"));
                                paramValueIds += content + ",";
                            }
                        }
                    }
                }
                if (paramValueIds.endsWith(",")) {
                    paramValueIds = paramValueIds.substring(0, paramValueIds.length() - 1);
                }
                Object fieldValueByFixValue = getFieldValueByFixValue(paramValueIds, paramNameField, user);
                if (fieldValueByFixValue instanceof List) {
                    resultList = (ArrayList<Map>) fieldValueByFixValue;
                }
            }
        }

        return resultList;
    }

    public Map hanglerParamNameIsMain(List<Long> ids, Field paramNameField, Field paramValueField, SimpleEmployee user, Object result) {
        // Builds {fieldId, data:{dataOptions}} for a main-table parameter-name field. With the
        // same component type, options from all source records (or all their detail rows) are
        // gathered; a single-select field returns right after the first option, while a
        // multi-select field has duplicates removed by optionId. Text-like sources go through the
        // fixed-value path. Other pairs return a map holding only fieldId.
        List<Object> paramValues = getParamValuesByIdsAndField(ids, paramValueField, user);
        Long fieldIdPN = paramNameField.getId();
        String componentKeyPN = Util.null2String(paramNameField.getComponentKey());
        Boolean multiSelectPN = paramNameField.getMultiSelect();
        Long fieldIdPV = paramValueField.getId();
        Long subFormIdPV = paramValueField.getSubFormId();
        String componentKeyPV = Util.null2String(paramValueField.getComponentKey());
        Boolean isText = "Text".equals(componentKeyPV) || SysField.contains(fieldIdPV);
        Boolean isSameFieldType = componentKeyPN.equals(componentKeyPV);
        //参数名是否为文件类
        boolean isFileField = ComponentKeyAndDesc.FileComponent.getComponentKey().equalsIgnoreCase(componentKeyPN);
        HashMap<String, Object> resultMap = new HashMap<>();
        List<Map<String, Object>> optionList = new ArrayList<>();
        resultMap.put("fieldId", fieldIdPN + "");
        if (subFormIdPV == null) {
            if (isSameFieldType) {
                HashMap<String, Object> dataOptionsMap = new HashMap<>();
                for (Object paramValue : paramValues) {
                    if (paramValue instanceof Map) {
                        Map<String, Object> paramValueMap = (Map<String, Object>) paramValue;
                        Object dataOptions = paramValueMap.get("dataOptions");
                        if (dataOptions instanceof List) {
                            List<Map> optionListTemp = (List<Map>) dataOptions;
                            Map<Long, FileObj> fileId2ObjMap = new HashMap<>();
                            if (isFileField) {
                                List<Long> fileIds = new ArrayList<>();
                                for (Map map : optionListTemp) {
                                    String optionId = Util.null2String(map.get("optionId"));
                                    fileIds.add(Util.getLongValue(optionId));
                                }
                                // File ids of one source record are resolved in a single call and
                                // their file objects are attached as optionObj.
                                List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), fileIds, user.getId());
                                for (FileObj fileObj : fileObjs) {
                                    fileId2ObjMap.put(fileObj.getFileid(), fileObj);
                                }
                            }
                            for (Map map : optionListTemp) {
                                String optionId = Util.null2String(map.get("optionId"));
                                if (isFileField) {
                                    map.put("optionObj",fileId2ObjMap.get(Util.getLongValue(optionId)));
                                }
                                if (!multiSelectPN) {
                                    optionList.add(map);
                                    dataOptionsMap.put("dataOptions", optionList);
                                    resultMap.put("data", dataOptionsMap);
                                    return resultMap;
                                } else {
                                    optionList.add(map);
                                }
                            }
                        }
                    }
                }
                // removeRepeatMapByKey returns null for an empty list, so dataOptions is null when
                // nothing was collected.
                optionList = removeRepeatMapByKey(optionList, "optionId");
                dataOptionsMap.put("dataOptions", optionList);
                resultMap.put("data", dataOptionsMap);
            } else if (isText) {
                String paramValueIds = "";
                for (Object paramValue : paramValues) {
                    Map<String, Object> paramValueMap = (Map<String, Object>) paramValue;
                    String content = Util.null2String(paramValueMap.get("content"));
                    paramValueIds += content + ",";
                }
                if (paramValueIds.endsWith(",")) {
                    paramValueIds = paramValueIds.substring(0, paramValueIds.length() - 1);
                }
                // The fixed-value path returns a map for main-table fields, which replaces this
                // result.
                Object fieldValueByFixValue = getFieldValueByFixValue(paramValueIds, paramNameField, user);
                if (fieldValueByFixValue instanceof Map) {
                    Map tempMap = (Map) fieldValueByFixValue;
                    return tempMap;
                }
            }
        } else {
            if (isSameFieldType) {
                HashMap<String, Object> dataOptionsMap = new HashMap<>();
                for (Object paramValue : paramValues) {
                    if (paramValue instanceof List) {
                        List valuesList = (List) paramValue;
                        for (Object valueTemp : valuesList) {
                            if (valueTemp instanceof Map) {
                                Map<String, Object> paramValueMap = (Map<String, Object>) valueTemp;
                                Object dataOptions = paramValueMap.get("dataOptions");
                                if (dataOptions instanceof List) {
                                    List<Map> optionListTemp = (List<Map>) dataOptions;
                                    for (Map map : optionListTemp) {
                                        if (!multiSelectPN) {
                                            optionList.add(map);
                                            dataOptionsMap.put("dataOptions", optionList);
                                            resultMap.put("data", dataOptionsMap);
                                            return resultMap;
                                        } else {
                                            optionList.add(map);
                                        }
                                    }

                                }
                            }
                        }

                    }
                }
                optionList = removeRepeatMapByKey(optionList, "optionId");
                dataOptionsMap.put("dataOptions", optionList);
                resultMap.put("data", dataOptionsMap);
            } else if (isText) {
                String paramValueIds = "";
                for (Object paramValue : paramValues) {
                    if (paramValue instanceof List) {
                        List valueList = (List) paramValue;
                        for (Object valueTemp : valueList) {
                            if (valueTemp instanceof Map) {
                                Map<String, Object> paramValueMap = (Map<String, Object>) valueTemp;
                                String content = Util.null2String(paramValueMap.get("content"));
                                paramValueIds += content + ",";
                            }
                        }
                    }
                }
                if (paramValueIds.endsWith(",")) {
                    paramValueIds = paramValueIds.substring(0, paramValueIds.length() - 1);
                }
                Object fieldValueByFixValue = getFieldValueByFixValue(paramValueIds, paramNameField, user);
                if (fieldValueByFixValue instanceof Map) {
                    Map tempMap = (Map) fieldValueByFixValue;
                    return tempMap;
                }
            }
        }
        return resultMap;
    }

    public List<Object> getParamValuesByIdsAndField(List<Long> sourceIds, Field paramValueField, SimpleEmployee user) {
        // Returns one entry per source id in the order of sourceIds: a map for main-table fields,
        // or a list of row maps for detail fields. The value loader is chosen in this order: vform
        // object, system field, physical table, generic form values.
        ArrayList<Object> result = new ArrayList<>();
        Long fieldId = paramValueField.getId();
        Long subFormId = paramValueField.getSubFormId();
        Long objId = paramValueField.getObjId();
        boolean physicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        boolean isVfrom = vformUtil.checkVformByObjId(objId,user.getTenantKey());
        List<FormFieldValue> allFormFieldValues = null;
        if (isVfrom) {
            allFormFieldValues = getVformTableFieldValues(sourceIds,objId,paramValueField,user);
        } else if (SysField.contains(fieldId)) {
            allFormFieldValues = getSysFieldValues(sourceIds, paramValueField, user);
        } else if (physicalTable) {
            allFormFieldValues = getPhysicalTableFieldValues(sourceIds, paramValueField, user);
        } else {
            allFormFieldValues = fieldDao.getAllFormFieldValues(sourceIds, Arrays.asList(fieldId), null, null, user.getTenantKey());
        }
        // Every loaded value is scanned for every source id.
        for (Long sourceId : sourceIds) {
            ArrayList<Map> detailList = null;
            Map<String, Object> dataMap = new HashMap<>();
            if (subFormId != null) {
                detailList = new ArrayList<>();
            }
            for (FormFieldValue fieldValue : allFormFieldValues) {
                Long formDataId = fieldValue.getFormDataId();
                if (formDataId.equals(sourceId)) {
                    // parseFieldShowName keeps filling the same row map while values share a
                    // dataIndex, so a row with several options ends as one map.
                    dataMap = parseFieldShowName(paramValueField, fieldValue, user, dataMap);
                    if (detailList != null) {
                        String dataIndex = Util.null2String(dataMap.get("dataIndex"));
                        String  dataId = Util.null2String(dataMap.get("dataId"));
                        boolean canAdd = true;
                        // The map is not added again if a map with the same dataIndex is already
                        // in the list, which stops a row from being added once per option.
                        for (Map map : detailList) {
                            if (dataId.equals(formDataId.toString())
                                    && dataIndex.equals(Util.null2String(map.get("dataIndex")))) {
                                canAdd = false;
                            }
                        }
                        if (canAdd) {
                            detailList.add(dataMap);
                        }

                    }
                }
            }

            if (detailList != null) {
                result.add(detailList);
            } else {
                result.add(dataMap);
            }
        }
        return result;
    }

    private List<FormFieldValue> getVformTableFieldValues(List<Long> sourceIds,Long objId,Field paramValueField, SimpleEmployee user) {
        // Turns vform records into FormFieldValues for one field, reading each record's value
        // under the field's name. A map value is stored as its string form, a list gives one value
        // per element with option id and name taken from Map, SimpleEmpItem or SimpleItem
        // elements, and any other value is stored as its string. Empty values are skipped. Both
        // formDataId and id are the record id.
        List<String> ids = sourceIds.stream().map(id -> Util.null2String(id)).collect(Collectors.toList());
        Obj curObj = objDao.getObjById(objId);
        List<FormFieldValue> formFieldValueList = new ArrayList<>();
        vformUtil.getVformFields(curObj);
        List<Map<String, Object>> dataByIds = vformUtil.getDataByIds(curObj, ids);
        for (Map<String, Object> dataMap : dataByIds) {
            String dataId = Util.null2String(dataMap.get("id"));
            Object fieldValueObj = dataMap.get(paramValueField.getName());
            if (Util.isNotEmpty(fieldValueObj)) {
                String componentKey = Util.null2String(paramValueField.getComponentKey());
                String fieldType = convertComponentKeyToFieldType(componentKey);
                if (fieldValueObj instanceof Map) {
                    //初始化并封装FormFieldValue
                    String fieldValue = Util.null2String(fieldValueObj);
                    FormFieldValue formFieldValue = new FormFieldValue();
                    formFieldValue.setFieldId(paramValueField.getId());
                    formFieldValue.setFieldValue(fieldValue);
                    formFieldValue.setFormDataId(Util.getLongValue(dataId));
                    formFieldValue.setId(Util.getLongValue(dataId));
                    formFieldValue.setFieldType(fieldType);
                    formFieldValueList.add(formFieldValue);
                } else if (fieldValueObj instanceof List) {
                    List<Object> fieldValueList = (List<Object>) fieldValueObj;
                    for (Object fieldValueObject : fieldValueList) {
                        FormFieldValue formFieldValue = new FormFieldValue();
                        formFieldValue.setFieldId(paramValueField.getId());
                        formFieldValue.setFormDataId(Util.getLongValue(dataId));
                        formFieldValue.setId(Util.getLongValue(dataId));
                        formFieldValue.setFieldType(fieldType);
                        if (fieldValueObject instanceof Map) {
                            Map<String,Object> fieldValueMap = (Map<String,Object>) fieldValueObject;
                            String optionId = Util.null2String(fieldValueMap.get("id"));
                            String optionName = Util.null2String(fieldValueMap.get("name"));
                            formFieldValue.setFieldOptionId(optionId);
                            formFieldValue.setFieldOptionName(optionName);
                        } else if (fieldValueObject instanceof SimpleEmpItem) {
                            SimpleEmpItem simpleEmpItem =  (SimpleEmpItem)fieldValueObject;
                            String optionId = Util.null2String(simpleEmpItem.getId());
                            String optionName = Util.null2String(simpleEmpItem.getName());
                            formFieldValue.setFieldOptionId(optionId);
                            formFieldValue.setFieldOptionName(optionName);
                        } else if (fieldValueObject instanceof SimpleItem) {
                            SimpleItem simpleItem = (SimpleItem) fieldValueObject;
                            String optionId = Util.null2String(simpleItem.getId());
                            String optionName = Util.null2String(simpleItem.getName());
                            formFieldValue.setFieldOptionId(optionId);
                            formFieldValue.setFieldOptionName(optionName);
                        } else {
                            formFieldValue.setFieldValue(Util.null2String(fieldValueObject));
                        }
                        formFieldValueList.add(formFieldValue);
                    }
                } else {
                    String fieldValue = Util.null2String(fieldValueObj);
                    FormFieldValue formFieldValue = new FormFieldValue();
                    formFieldValue.setFieldId(paramValueField.getId());
                    formFieldValue.setFieldValue(fieldValue);
                    formFieldValue.setFormDataId(Util.getLongValue(dataId));
                    formFieldValue.setId(Util.getLongValue(dataId));
                    formFieldValue.setFieldType(fieldType);
                    formFieldValueList.add(formFieldValue);
                }

            }
        }
        return formFieldValueList;
    }

    private String convertComponentKeyToFieldType(String componentKey) {

        return componentKey;
    }

    private List<FormFieldValue> getPhysicalTableFieldValues(List<Long> sourceIds, Field paramValueField, SimpleEmployee user) {
        // Loads full form data for the source records and this field, converts each matching
        // detail, and sorts detail-table values by dataIndex so rows come out in table order; the
        // sort is stable, so options within a row keep their order.
        List<FormFieldValue> formFieldValues = new ArrayList<>();
        Long fieldId = paramValueField.getId();
        Long subFormId = paramValueField.getSubFormId();
        List<FormData> FormDatas = formDataService.getFullFormDatasByIds(sourceIds, Arrays.asList(fieldId), user);
        for (FormData formData : FormDatas) {
            List<FormDataDetail> dataDetails = formData.getDataDetails();
            for (FormDataDetail dataDetail : dataDetails) {
                // Only details of the requested field are converted.
                Long formFieldid = dataDetail.getFormField().getId();
                if (fieldId.equals(formFieldid)) {
                    handlerPhyDataToFormField(formFieldValues, dataDetail, paramValueField,user);
                }
            }
        }
        if (!Util.isEmpty(subFormId)) {
            Collections.sort(formFieldValues, new Comparator<FormFieldValue>() {
                @Override
                public int compare(FormFieldValue o1, FormFieldValue o2) {
                    return o1.getDataIndex().compareTo(o2.getDataIndex());
                }
            });
        }


        return formFieldValues;
    }

    private void handlerPhyDataToFormField(List<FormFieldValue> formFieldValues, FormDataDetail dataDetail, Field paramValueField,SimpleEmployee user) {
        // Adds one FormFieldValue per detail: simple and other types carry content, positions add
        // coordinates, TextArea prefers rich content over plain, and option types add one value
        // per option and return without adding the base value.
        String componentKey = paramValueField.getComponentKey();
        Long fieldId = paramValueField.getId();
        Long formDataId = dataDetail.getFormData().getId();
        String content = dataDetail.getContent();
        FormFieldValue formFieldValue = new FormFieldValue();
        formFieldValue.setFieldId(fieldId);
        formFieldValue.setFormDataId(formDataId);
        formFieldValue.setSubFormId(paramValueField.getSubFormId());
        formFieldValue.setDataIndex(dataDetail.getDataIndex());
        if (5 == fieldId) {
        }
        if (SimpleComponentKey.contains(componentKey)) {
            formFieldValue.setFieldValue(content);
        } else if (ComplexComponentKey.contains(componentKey)) {
            List<FormDataOption> dataOptions =Optional.ofNullable(dataDetail.getDataOptions()).orElse(new ArrayList<>());
            for (FormDataOption dataOption : dataOptions) {
                FormFieldValue formFieldValueTemp = new FormFieldValue();
                String optionId = dataOption.getOptionId();
                String optionContent = dataOption.getContent();
                formFieldValueTemp.setFieldId(fieldId);
                formFieldValueTemp.setFormDataId(formDataId);
                formFieldValueTemp.setFieldOptionId(optionId);
                formFieldValueTemp.setFieldOptionName(optionContent);
                formFieldValueTemp.setSubFormId(paramValueField.getSubFormId());
                formFieldValueTemp.setDataIndex(dataDetail.getDataIndex());
                formFieldValues.add(formFieldValueTemp);
            }
            return;
        } else if ("PositionComponent".equalsIgnoreCase(componentKey)) {
            formFieldValue.setFieldValue(dataDetail.getContent());
            formFieldValue.setFieldLatitude(dataDetail.getLatitude());
            formFieldValue.setFieldLongitude(dataDetail.getLongitude());
        } else if ("TextArea".equals(componentKey)) {
            String richContent = Util.null2String(dataDetail.getRichContent());
            formFieldValue.setFieldRichTextValue("".equals(richContent) ? content : richContent);
        } else {
            formFieldValue.setFieldValue(content);
        }
        formFieldValues.add(formFieldValue);
    }

    private List<FormFieldValue> getSysFieldValues(List<Long> sourceIds, Field paramValueField, SimpleEmployee user) {
        // Only field 5 gets a value, the record id found through the form data id mapping; other
        // system ids get entries without a value. The result has one entry per source id.
        List<FormFieldValue> formFieldValues = new ArrayList<>();
        Long fieldId = paramValueField.getId();
        List<String> ids = sourceIds.stream().map(x -> x + "").collect(Collectors.toList());
        HashMap<String, String> idMap = new HashMap<>();
        List<Map<Object, Object>> formMapDataIds = fieldDao.getSysFieldValues(ids, user.getTenantKey());
        for (Map<Object, Object> formMapDataId : formMapDataIds) {
            String form_data_id = Util.null2String(formMapDataId.get("form_data_id"));
            String id = Util.null2String(formMapDataId.get("id"));
            idMap.put(form_data_id, id);
        }
        for (Long sourceId : sourceIds) {
            FormFieldValue formFieldValue = new FormFieldValue();
            formFieldValue.setFieldId(fieldId);
            formFieldValue.setFormDataId(sourceId);
            if (5 == fieldId) {
                formFieldValue.setFieldValue(Util.null2String(idMap.get(sourceId + "")));
                formFieldValue.setId(Util.getLongValue(Util.null2String(idMap.get(sourceId + ""))));
            }
            formFieldValues.add(formFieldValue);
        }

        return formFieldValues;
    }

    private Map<String, Object> parseFieldShowName(Field paramValueField, FormFieldValue fieldValue,SimpleEmployee user, Map<String, Object> dataMap) {
        // For a detail value, a new row map is started when none exists yet or the dataIndex
        // changed; otherwise the current map keeps filling. Example: row 1 options A, B then row 2
        // option C → one map with [A, B] and a new map with [C]. Main-table values of one record
        // keep sharing the passed map.
        String componentKey = paramValueField.getComponentKey();
        Long fieldId = paramValueField.getId();
        if (fieldValue.getSubFormId() != null) {
            String dataId = Util.null2String(dataMap.get("dataId"));
            String dataIndex = Util.null2String(dataMap.get("dataIndex"));
            if ("".equals(dataId) || !dataIndex.equals(fieldValue.getDataIndex().toString())) {
                dataMap = new HashMap<>();
                Long formDataId = fieldValue.getFormDataId();
                dataMap.put("dataId", formDataId + "");
                dataMap.put("subFormId", fieldValue.getSubFormId() + "");
                dataMap.put("dataIndex", fieldValue.getDataIndex());

            }

        }
        dataMap.put("dataId", fieldValue.getFormDataId() + "");
        dataMap.put("fieldId", fieldId + "");
        if (SimpleComponentKey.contains(componentKey)) {
            Object fieldShowName = fieldValue.getFieldValue();
            dataMap.put("content", fieldShowName);
        } else if (ComplexComponentKey.contains(componentKey)) {
            // Option types append to the map's existing dataOptions list.
            Object fieldShowName = handlerDataOptionField(paramValueField, dataMap, fieldValue);
            dataMap.put("dataOptions", fieldShowName);
        } else if ("PositionComponent".equalsIgnoreCase(componentKey)) {
            dataMap.put("content", Util.null2String(fieldValue.getFieldValue()));
            dataMap.put("latitude", Util.null2String(fieldValue.getFieldLatitude()));
            dataMap.put("longitude", Util.null2String(fieldValue.getFieldLongitude()));
        } else if ("TextArea".equals(componentKey)) {
            HashMap<Object, Object> temp = new HashMap<>();
            temp.put("content", Util.null2String(fieldValue.getFieldRichTextValue()));
            // Text areas nest their rich text under dataText.content.
            dataMap.put("dataText", temp);
        } else {
            Object fieldShowName = fieldValue.getFieldValue();
            dataMap.put("content", fieldShowName);
        }

        return dataMap;

    }

    private Object handlerDataOptionField(Field paramValueField, Map<String, Object> dataMap, FormFieldValue fieldValue) {
        // Appends {optionId, content} to the list already in dataMap, or to a new list. Employees
        // also get their avatar through one browser call per option; departments get a fixed icon.
        Object dataOptions = dataMap.get("dataOptions");
        ArrayList<Map> option;
        if (dataOptions != null) {
            if (dataOptions instanceof List) {
                option = (ArrayList<Map>) dataOptions;
            } else {
                option = new ArrayList<>();
            }
        } else {
            option = new ArrayList<>();
        }
        Map<String, Object> optionMap = new HashMap<>();
        String optionId = Util.null2String(fieldValue.getFieldOptionId());
        String content = Util.null2String(fieldValue.getFieldOptionName());
        optionMap.put("optionId", optionId);
        optionMap.put("content", content);
        if (option != null) {
            if (ComponentKeyAndDesc.Employee.getComponentKey().equals(paramValueField.getComponentKey())) {
                Map<String, Object> optionObj = new HashMap<>();
                BrowserParam param = new BrowserParam();
                param.setModule("hrm");
                param.setFromModule("ebuilderform");
                param.setBrowserType("resource");
                param.setDataIds(Arrays.asList(optionId));
                // The browser query runs as the user in the current security context, not the user
                // passed to the caller.
                param.setUser(UserContext.getCurrentUser());
                List<BrowserParam> paramList = new ArrayList<>();
                paramList.add(param);
                Map<String, List<BrowserEntity>> map = commonBrowserService.queryBrowserByParam(paramList);
                List<BrowserEntity> list = map.get("resource");
                if (list.size() > 0) {
                    String avatar = list.get(0).getAvatar();
                    optionObj.put("avatar", avatar);
                    optionMap.put("optionObj", optionObj);
                }
            } else if (ComponentKeyAndDesc.Department.getComponentKey().equals(paramValueField.getComponentKey())) {
                Map<String, Object> optionObj = new HashMap<>();
                optionObj.put("icon", "Icon-department03");
                optionMap.put("optionObj", optionObj);
            }
            option.add(optionMap);
        }
        return option;

    }

    public String[] dealContains(String[] arrays){
        // Removes repeated entries while keeping first-seen order, e.g. ["3", "5", "3"] → ["3",
        // "5"]; the contains check makes it quadratic in the array length.
        ArrayList arrayList = new ArrayList();
        for(int i = 0 ; i < arrays.length ; i++){
            String array = arrays[i];
            if(arrayList.contains(array)){
                continue;
            }
            arrayList.add(array);
        }
        String[] result = (String[]) arrayList.toArray(new String[arrayList.size()]);
        return result;
    }

    public static List<Map<String, Object>> removeRepeatMapByKey(List<Map<String, Object>> list, String mapKey) {
        // Keeps one map per key value. Walking backwards makes the earliest occurrence overwrite
        // later ones, so it wins; the key is removed and put back on each kept map, which changes
        // the caller's maps. The output follows HashMap key order, not input order, and an empty
        // list returns null. Key values are cast to String.
        if (Util.isEmpty(list)) {
            return null;
        }
        List<Map<String, Object>> listMap = new ArrayList<>();
        Map<String, Map> msp = new HashMap<String, Map>();
        for (int i = list.size() - 1; i >= 0; i--) {
            Map map = list.get(i);
            String id = (String) map.get(mapKey);
            map.remove(mapKey);
            msp.put(id, map);
        }
        Set<String> mspKey = msp.keySet();
        for (String key : mspKey) {
            Map newMap = msp.get(key);
            newMap.put(mapKey, key);
            listMap.add(newMap);
        }
        return listMap;
    }


    @Deprecated
    public Object getPhysicalFieldValue(String value,Long dataId,String targetFieldName,SimpleEmployee user,String fieldId,Long objId) {
        // Reads the record's row from the object's table and returns the column whose name matches
        // targetFieldName ignoring case; for field "14" it returns the read status of the record
        // given by value, and for DateComponent it formats the stored epoch milliseconds as
        // yyyy-MM-dd. No match returns "".
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        String sql = "select t2.* from " + obj.getTableName() + " t2 where t2.id = " + dataId
                + " and t2.tenant_key = '" + user.getTenantKey() + "' ";
        List<Map<String, Object>> dataInfoList = dataDao.executeSelectSql(sql);
        Map<String, Object> dataInfo = new HashMap<>();
        if (Util.isNotEmpty(dataInfoList)) {
            dataInfo = dataInfoList.get(0);
        }
        Map<String, Object> fieldInfo = fieldPublicDao.getFieldByIdMap(Util.getLongValue(value), user);
        String componentKey = (String)fieldInfo.get("componentKey");
        String fieldValue = "";
        for (String nameKey : dataInfo.keySet()) {
            if (nameKey.equalsIgnoreCase(targetFieldName)) {
                fieldValue = Util.null2String(dataInfo.get(nameKey));
                if ("Employee".equals(componentKey)
                        || "Department".equals(componentKey)
                        || "CheckBox".equals(componentKey)
                        || "Ebuilder".equals(componentKey)
                        || "2".equals(Util.null2String(fieldId))
                        || "ODocReceiveComponent".equals(componentKey)
                        || ListComponentKeyUtil.componentKeyList.contains(componentKey)) {
                    List<String> valueList = Arrays.asList(fieldValue.split(","));
                    fieldValue = String.join(",", valueList);
                } else if("14".equals(fieldId)){
                    long readValue = Util.getLongValue(value, -1L);
                    if (readValue == -1L) {
                        fieldValue = "";
                    } else {
                        fieldValue = Util.null2String(Integer.valueOf(dataService.getReadStatusById(Long.valueOf(readValue),user)));
                    }

                } else if ("DateComponent".equals(componentKey)
                        && com.zalmevel.ebuilder.common.util.Util.isNotEmpty(fieldValue)) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = new Date(com.zalmevel.ebuilder.common.util.Util.getLongValue(fieldValue));
                    fieldValue = sdf.format(date);
                }
                break;
            }
        }
        return fieldValue;
    }

    @Deprecated
    public Object getFieldParamsByFieldOrFix(String fieldIdPN, String fieldIdPV, Long dataId, Long objId, String value, String valueType, SimpleEmployee user) {
        // Delegates with no separate source object, so the source is objId.
        return getFieldParamsByFieldOrFix(fieldIdPN,fieldIdPV,dataId,objId,value,valueType,user,null);
    }

    public Object getFieldParamsByFieldOrFix(String fieldIdPN, String fieldIdPV, Long dataId, Long objId, String value, String valueType, SimpleEmployee user,Long sourceObjId) {
        // Without a source object, the source is the target object itself.
        if (sourceObjId == null) {
            sourceObjId = objId;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Obj sourceObj = objDao.selectByPrimaryKey(sourceObjId, user.getTenantKey());
        boolean isVform = VformUtil.checkVformByObj(obj);
        boolean isSourceVform = VformUtil.checkVformByObj(sourceObj);
        IField fieldInfo = null;
        if (isVform) {
            fieldInfo = vformUtil.getVformFieldById(fieldIdPN,objId,user.getTenantKey());
        } else {
            fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldIdPN), user);
        }
        String componentKey = fieldInfo.getComponentKey();
        Object fieldValue = "";
        // List-type fields and the creator/updater ids are formatted as option lists; all others
        // use plain or range values.
        if (ListComponentKeyUtil.componentKeyList.contains(componentKey)
                || "2".equals(Util.null2String(fieldIdPN))
                || "6".equals(Util.null2String(fieldIdPN))
                || "RadioBox".equals(componentKey)
                || "CheckBox".equals(componentKey)){
            if ("FORMFIELDS".equals(valueType)) {
                String targetFieldName = getFieldName(value, user);
                fieldValue = getFieldValue(value, dataId, targetFieldName, user, fieldIdPN, objId, componentKey);
            } else {
                // System variables in fixed values are expanded before the ids are resolved.
                value = SystemVariableParser.parse(value);
                fieldValue = getFixValue(value, fieldIdPN, componentKey, user, objId);
            }
        } else {
            if ("FORMFIELDS".equals(valueType)) {
                // Form-field values are read from the source object's record, flattened when the
                // source is a vform.
                fieldValue = getFieldValue2(value, dataId, user,JSONUtil.convertBeanToMap(fieldInfo),isSourceVform,sourceObj);
            } else {
                value = SystemVariableParser.parse(value);
                if ("NumberComponent".equalsIgnoreCase(componentKey)
                        || "Money".equalsIgnoreCase(componentKey)) {
                    //如果是数字形式的，明确传参范围
                    if(Util.isNotEmpty(value)){
                        HashMap<String, Object> numberMap = new HashMap<>();
                        // A fixed numeric "a,b" becomes a range, e.g. "10,20" → {min "10", max
                        // "20"}; a single number becomes an exact range.
                        if(value.indexOf(",") > -1 && value.split(",").length >= 2){
                            String[] split = value.split(",");
                            numberMap.put("min",Util.null2String(split[0]));
                            numberMap.put("max",Util.null2String(split[1]));
                        }else{
                            numberMap.put("min",Util.null2String(value));
                            numberMap.put("max",Util.null2String(value));
                        }
                        fieldValue = numberMap;
                    }
                } else {
                    fieldValue = value;
                }
            }
        }
        return fieldValue;
    }


    public String getListFilterFieldName(Long objId, String fieldId, SimpleEmployee user, boolean isAdvancedView, boolean isPhysicalTable) {
        // For system fields, keeps the system key unless the table is physical and the view is not
        // advanced, which gives "field_"+id. Other fields give the column name (advanced
        // physical), "field_"+id (physical) or "field_"+number. Unlike getFieldName there is no
        // detail-table rule. Unknown fields give "".
        String showName = "";
        showName = getSystemKey(fieldId);
        if (Util.isNotEmpty(showName)) {
            if (!isAdvancedView && isPhysicalTable) {
                showName = "field_" + fieldId;
            }
        } else {
            Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId),user);
            if (Util.isEmpty(fieldInfo)) {
                return showName;
            }
            if (isPhysicalTable) {
                if (isAdvancedView) {
                    FormTableField field = formTableFieldDao.getByFieldIdJoinTableField(Util.getLongValue(fieldId), user);
                    showName = field.getColumnName();
                } else {
                    showName = "field_" + fieldId;
                }
            } else {
                showName = "field_" + fieldInfo.getNumber();
            }

        }
        return showName;
    }

    /**
     * 获取字段的数据表格顺序，依据字段编号升序，子表的字段 子表id排序
     *
     * @param objId
     * @param user
     * @return
     */
    public Map<String, Integer> getFieldOrderInfo(Long objId, SimpleEmployee user) {
        // Assigns each field a column position: main-table fields by number (a field's parent id
        // gets a position just before it), then system fields by id, then detail tables by
        // subFormId with their fields by number. Example: main numbers 1, 2 → 0, 1; system ids 1,
        // 2 → 2, 3; the first detail table starts at 4.
        boolean isVform = vformUtil.checkVformByObjId(objId, user.getTenantKey());
        List<IField> allFields = new ArrayList<>();
        if (isVform) {
            allFields = new ArrayList<>(vformUtil.getVformFields(objId, user.getTenantKey()));
        } else {
            allFields = new ArrayList<>(fieldPublicDao.getAllFieldsByObjId(objId, user));
        }
        // Non-numeric numbers sort as 0; equal numbers keep dao order because List.sort is stable.
        allFields.sort(Comparator.comparing(field -> Util.getIntValue(Util.null2String(field.getNumber()), 0)));
        Map<String, Integer> fieldOrderInfo = new HashMap<>();
        // 主表以及系统字段的map
        Integer i = 0;
        List<Long> sysKey = new ArrayList<>();
        List<Long> detailTableIds = new ArrayList<>();
        // Detail fields are grouped by subFormId so each table's fields can be placed after all
        // main and system fields.
        List<IField> detailFieldList = allFields.stream().filter((field -> Util.isNotEmpty(field.getSubFormId()) && field.getSubFormId() > 0)).collect(Collectors.toList());
        Map<Long, List<IField>> detailFieldListMap = Util.toGroup(detailFieldList, IField::getSubFormId, true);
        for (IField field : allFields) {
            if (field.getObjId() != 0L && !isSystemField(field.getId())) {
                // The first field met for a detail table records the table; positions for detail
                // fields come from the loop below, whose puts replace any earlier entry.
                if (Util.isNotEmpty(field.getSubFormId()) && field.getSubFormId() > 0
                        && !detailTableIds.contains(field.getSubFormId())) {
                    detailTableIds.add(field.getSubFormId());
                } else {
                    //主表字段按编号排序
                    Long parentId = field.getParentId();
                    if (Util.isNotEmpty(parentId)) {
                        fieldOrderInfo.put(Util.null2String(parentId), i++);
                    }
                    fieldOrderInfo.put(Util.null2String(field.getId()), i++);
                }
            } else {
                //系统字段统一按id升序
                sysKey.add(field.getId());
            }
        }

        sysKey.sort(Comparator.comparingLong(x -> x));

        for (Long fieldId : sysKey) {
            fieldOrderInfo.put(Util.null2String(fieldId), i++);
        }
        // 附表依据子表id排序
        detailTableIds.sort(Comparator.naturalOrder());
        for (Long detailTableId : detailTableIds) {
            List<IField> iFields = Optional.ofNullable(detailFieldListMap.get(detailTableId)).orElse(new ArrayList<>());
            // 将附表的字段排序
            iFields.sort(Comparator.comparing(field -> Util.getIntValue(Util.null2String(field.getNumber()), 0)));
            for (IField iField : iFields) {
                fieldOrderInfo.put(Util.null2String(iField.getId()), i++);
            }
        }
        return fieldOrderInfo;
    }

    public static boolean isSystemField(Long fieldId) {
        // Null is never a system field.
        return fieldId == null ? false :SYSFIELDID.contains(fieldId);
    }


    /**
     * 组装树选择器返回数据
     * @param content 显示名称
     * @param optionId
     * @param user 当前登录人
     * @param componentKey 字段类型
     * @param formDataId 主表数据formDataId
     * @return
     */
    public Map getTreeAssoFieldData(String content, String optionId, SimpleEmployee user, String componentKey, String formDataId){
        // Builds the payload for a tree-selector value: text-like types put content, TextArea
        // nests it under dataText, positions load address and coordinates using formDataId and
        // content as the map-info id, and list types give one option. Other types, or an error,
        // give an empty or partial map.
        HashMap<Object, Object> dataMap = new HashMap<>();
        try{
            Object fieldValue = null;
            //文本框, 或者 比较框
            if("Text".equalsIgnoreCase(componentKey)
                    || "NumberComponent".equalsIgnoreCase(componentKey)
                    || "Money".equalsIgnoreCase(componentKey)
                    || "Email".equalsIgnoreCase(componentKey)
                    || "IDCard".equalsIgnoreCase(componentKey)
                    || "Phone".equalsIgnoreCase(componentKey)
                    || "Mobile".equalsIgnoreCase(componentKey)){
                dataMap.put("content",content);
            }else if("TextArea".equalsIgnoreCase(componentKey)){
                HashMap<Object, Object> temp = new HashMap<>();
                temp.put("content", Util.null2String(content));
                dataMap.put("dataText", temp);
            } else if ("PositionComponent".equalsIgnoreCase(componentKey)) {
                Map<String, Object> mapInfoById = objDao.getMapInfoById(Util.getLongValue(formDataId), Util.getLongValue(content, -1L), user.getTenantKey());
                if (mapInfoById != null) {
                    dataMap.put("content", Util.null2String(mapInfoById.get("content")));
                    dataMap.put("latitude", Util.null2String(mapInfoById.get("latitude")));
                    dataMap.put("longitude", Util.null2String(mapInfoById.get("longitude")));
                }
            } else if(ListComponentKeyUtil.componentKeyList.contains(componentKey)){//选项类
                Map<String, Object> optionIdMap = new HashMap<>();
                List<Map> options = new ArrayList<>();
                optionIdMap.put("optionId",optionId);
                optionIdMap.put("content",content);
                options.add(optionIdMap);
                dataMap.put("dataOptions", options);
            }
        }catch(Exception e){
            log.error("error",e);
        }
        return dataMap;
    }

    /**
     * 组装树选择器返回数据
     * @param content 显示名称
     * @param optionId
     * @param user 当前登录人
     * @param componentKey 字段类型
     * @param fieldVal
     * @return
     */
    public Map getTreeAssoFieldData(String content, String optionId, SimpleEmployee user, String componentKey, Map<String, Object> fieldVal){
        // Same payload as the formDataId overload, except that positions are built from content
        // alone with blank coordinates and no lookup; fieldVal is not read.
        HashMap<Object, Object> dataMap = new HashMap<>();
        try{
            Object fieldValue = null;
            //文本框, 或者 比较框
            if("Text".equalsIgnoreCase(componentKey)
                    || "NumberComponent".equalsIgnoreCase(componentKey)
                    || "Money".equalsIgnoreCase(componentKey)
                    || "Email".equalsIgnoreCase(componentKey)
                    || "IDCard".equalsIgnoreCase(componentKey)
                    || "Phone".equalsIgnoreCase(componentKey)
                    || "Mobile".equalsIgnoreCase(componentKey)){
                dataMap.put("content",content);
            }else if("TextArea".equalsIgnoreCase(componentKey)){
                //多行文本
                HashMap<Object, Object> temp = new HashMap<>();
                temp.put("content", Util.null2String(content));
                dataMap.put("dataText", temp);
            } else if ("PositionComponent".equalsIgnoreCase(componentKey)) {
                dataMap.put("content",content);
                dataMap.put("latitude", "");
                dataMap.put("longitude", "");
            } else if(ListComponentKeyUtil.componentKeyList.contains(componentKey)){//选项类
                Map<String, Object> optionIdMap = new HashMap<>();
                List<Map> options = new ArrayList<>();
                optionIdMap.put("optionId",optionId);
                optionIdMap.put("content",content);
                options.add(optionIdMap);
                dataMap.put("dataOptions", options);
            }
        }catch(Exception e){
            log.error("error",e);
        }
        return dataMap;
    }

    public void addAppIdParams(Long objId, Obj obj, String tenantKey, Map<String,Object> result) {
    }

    @Deprecated
    public Map<String, Object> getListFilterDefault(LinkParamConfigEntity linkParamConfig, SimpleEmployee user) {
        // Delegates without an object id, so it is taken from the first field's object.
        return getListFilterDefault(linkParamConfig,user,null);
    }

    /**
     * @param linkParamConfig
     * @param user
     * @return
     */
    public Map<String, Object> getListFilterDefault(LinkParamConfigEntity linkParamConfig, SimpleEmployee user,Long objId) {
        // Builds default list-filter values keyed by show name from a link config. Each entry's
        // value has system variables expanded and is shaped by component type: cascade paths,
        // option lists, tag JSON, numeric {min, max} ranges, date between pairs, or the raw
        // string. The id field and dates also set showName+"_condition_type".
        Map<String, IField> leftFieldMap2 = linkParamConfig.getLeftFieldMap2() == null ? new HashMap<>() : linkParamConfig.getLeftFieldMap2();
        Map<String, String> leftShowNameMap2 = linkParamConfig.getLeftShowNameMap2() == null ? new HashMap<>() : linkParamConfig.getLeftShowNameMap2();
        Map<String, String> leftFieldARightValueMap2 = linkParamConfig.getLeftFieldARightValueMap2() == null ? new HashMap<>() : linkParamConfig.getLeftFieldARightValueMap2();
        Map<Long, IField> leftFieldMap = linkParamConfig.getLeftFieldMap();
        Map<Long, String> leftFieldARightValueMap = linkParamConfig.getLeftFieldARightValueMap();
        Map<Long, String> leftShowNameMap = linkParamConfig.getLeftShowNameMap();
        // Config built only with Long keys is copied into the String-keyed maps, which can be the
        // config's own maps when they were non-null.
        if (Util.isEmpty(leftFieldMap2)) {
            for (Map.Entry<Long, String> entry : leftFieldARightValueMap.entrySet()) {
                leftFieldARightValueMap2.put(entry.getKey()+"", entry.getValue());
            }
            for (Map.Entry<Long, String> entry : leftShowNameMap.entrySet()) {
                leftShowNameMap2.put(entry.getKey()+"",entry.getValue());
            }
            for (Map.Entry<Long, IField> entry : leftFieldMap.entrySet()) {
                leftFieldMap2.put(entry.getKey() + "", entry.getValue());
            }
        }
        Map<String, Object> result = new HashMap<>();
        if (leftFieldARightValueMap2 == null) {
            return result;
        }
        Set<Map.Entry<String, String>> entries = leftFieldARightValueMap2.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String fieldIdPN = entry.getKey();
            String value = Util.null2String(entry.getValue());
            IField iField = Optional.ofNullable(leftFieldMap2.get(fieldIdPN)).orElse(new Field());
            if (Util.isEmpty(iField)) {
                continue;
            }
            String componentKey = iField.getComponentKey();
            // Multi-language fields get no default value.
            if (ComponentKeyAndDesc.MultiLanguage.getComponentKey().equals(componentKey)) {
                continue;
            }
            if (tagUtil.checkIsTagField(fieldIdPN)) {
                // Tag fields lose their component key so only the tag branch below matches them.
                componentKey = "";
            }
            if (Util.isEmpty(objId)) {
                // The first entry's object id is kept for all later entries.
                objId = iField.getObjId();
            }
            value = SystemVariableParser.parse(value);
            String showName = leftShowNameMap2.get(fieldIdPN);
            Object fieldValue = "";
            // Cascade values hold ";"-separated paths: administrative areas become lists of
            // {label, value} nodes, Cascader values become lists of id lists, and other cascades
            // keep "".
            if (ComponentKeyAndDesc.isCascadeField(componentKey)) {
                String[] opts = Util.null2String(value).split(";");
                if (ComponentKeyAndDesc.isAdministrativeAreaField(componentKey)) {
                    List<String> idList = Arrays.stream(opts).flatMap(s -> Arrays.stream(s.split(","))).collect(Collectors.toList());
                    Map<String, String> idtoValueMap = administrativeAreaUtil.buildIdtoValueMap(idList, user.getTenantKey());
                    List<List<Map<String, String>>> lists = new ArrayList<>();
                    for (String opt : opts) {
                        List<Map<String, String>> list = new ArrayList<>();
                        for (String idStr : opt.split(",")) {
                            Map<String,String> item = new HashMap<>();
                            item.put("label", Util.null2String(idtoValueMap.get(idStr)));
                            item.put("value", idStr);
                            list.add(item);
                        }
                        lists.add(list);
                    }
                    fieldValue = lists;
                } else if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)) {
                    List<List<String>> lists = new ArrayList<>(opts.length);
                    for (String opt : opts) {
                        List<String> list = Arrays.stream(Util.null2String(opt).split(",")).collect(Collectors.toList());
                        lists.add(list);
                    }
                    fieldValue = lists;
                }
            } else if (ListComponentKeyUtil.componentKeyList.contains(componentKey)
                    || "2".equals(Util.null2String(fieldIdPN))
                    || "6".equals(Util.null2String(fieldIdPN))) {
                // List-type fields and creator/updater ids are resolved to option maps or select
                // ids by getFixValue.
                fieldValue = getFixValue(value, Util.null2String(iField.getId()), componentKey, user, objId);
            } else {
                if (ComponentKeyAndDesc.isOptionKey(componentKey)) {
                    fieldValue = Arrays.stream(value.split(",")).collect(Collectors.toList());
                } else if (tagUtil.checkIsTagField(fieldIdPN)) {
                    if (Util.isNotEmpty(value)) {
                        // Tag values are JSON arrays parsed into a list.
                        fieldValue = JSONObject.parseObject(value, List.class);
                    }
                } else {
                    value = SystemVariableParser.parse(value);

                    if ("NumberComponent".equalsIgnoreCase(componentKey)
                            || "Money".equalsIgnoreCase(componentKey)) {
                        //如果是数字形式的，明确传参范围
                        if(Util.isNotEmpty(value)) {
                            HashMap<String, Object> numberMap = new HashMap<>();
                            // Examples: "5,9" → {min "5", max "9"}; "5," → {min "5", max ""}; "7"
                            // → {min "7", max "7"}.
                            if (value.contains(",")) {
                                String[] split = value.split(",");
                                if (split.length >= 2) {

                                    numberMap.put("min", Util.null2String(split[0]));
                                    numberMap.put("max", Util.null2String(split[1]));
                                } else if (split.length == 1) {
                                    if (value.startsWith(",")) {
                                        numberMap.put("min", "");
                                        numberMap.put("max", Util.null2String(split[0]));
                                    } else if (value.endsWith(",")) {
                                        numberMap.put("min", Util.null2String(split[0]));
                                        numberMap.put("max", "");
                                    }
                                }
                            } else {
                                numberMap.put("min", Util.null2String(value));
                                numberMap.put("max", Util.null2String(value));
                            }
                            fieldValue = numberMap;
                        }
                    } else if ("DateComponent".equalsIgnoreCase(componentKey)) {
                        //日期组件用 between类型
                        List<String> dateList = new ArrayList<>();
                        // Dates with two parts filter between them; a single date is used for both
                        // ends.
                        if (value.contains(",") && value.split(",").length >= 2) {
                            String[] split = value.split(",");
                            dateList.add(split[0]);
                            dateList.add(split[1]);
                        } else {
                            dateList.add(value);
                            dateList.add(value);
                        }
                        fieldValue = dateList;
                        result.put(showName + "_condition_type", FilterConditionTypeEnum.between.name());
                    } else {
                        fieldValue = value;
                    }
                }
            }

            // The record-id field is matched with "like" rather than exact equality.
            if (Util.null2String(SystemFieldEnum.id.getFieldId()).equals(fieldIdPN)) {
                result.put(showName + "_condition_type", FilterConditionTypeEnum.like.name());
            }
            result.put(showName, fieldValue);
        }
        return result;
    }


    private Map<String, List<BrowserEntity>> getBrowserByParam(String fromMoudle,String browserType, String moduleGroup,List<String> dataIds) {
        // Queries a single browser type for the given ids as the user in the current security
        // context; the result is keyed by browser type.
        BrowserParam param = new BrowserParam();
        param.setModule(moduleGroup);
        param.setFromModule(fromMoudle);
        param.setBrowserType(browserType);
        param.setDataIds(dataIds);
        param.setUser(UserContext.getCurrentUser());
        List<BrowserParam> paramList = new ArrayList<>();
        paramList.add(param);
        Map<String, List<BrowserEntity>> map = commonBrowserService.queryBrowserByParam(paramList);
        return map;
    }

    public void publishSync(List<String> newFieldIds, List<String> updateFieldIds, List<String> deletedFieldIds, Long objId, Long formId,User user){
        // Posts one sync message on the field-sync event bus listing the new, updated and deleted
        // field ids of the object and form, passing the lists as given.
        IEventBus instance = EventBusFactory.getCommonInstance(EventBusMessageModule.syncFields);
        SyncFieldsEventBusMessage message = new SyncFieldsEventBusMessage();
        message.setType(EventBusMessageType.sync);
        message.setUser(user);
        message.setDeletedFieldIds(deletedFieldIds);
        message.setNewFieldIds(newFieldIds);
        message.setUpdateFieldIds(updateFieldIds);
        message.setObjId(objId);
        message.setFormId(formId);
        instance.post(message);
    }

    /**
     * 获取对象的字段
     * @param obj
     * @param tenantKey
     * @return
     */
    public List<Field> getFieldsByObj(Obj obj, String tenantKey){
        List<Field> fields;
        // Only a table type of "vform" (any case) uses the vform definitions; "virtual" goes to
        // the ordinary field table here. Ordinary fields are read as the current employee.
        if ("vform".equalsIgnoreCase(obj.getTableType())) {
            fields = vformUtil.getVformFieldsForFieldEntity(obj);
        } else {
            fields = fieldPublicDao.getAllFieldsByObjId(obj.getId(), UserUtils.getCurrentEmp());
        }
        return fields;
    }
    /* 处理文档单文件 */
    public String getSingletonFileIdByDocId(String idValue) {
        // Maps a document id to the id of its first attached file; when there is none, the input
        // is returned.
        String fileId = idValue;
        List<FileObj> fileByEntity = fileClientService.getFileByEntity(Util.getLongValue(idValue), EntityType.ebuilderform);
        if (Util.isNotEmpty(fileByEntity)) {
            FileObj fileObj = fileByEntity.get(0);
            if (Util.isNotEmpty(fileObj)) {
                fileId = Util.null2String(fileObj.getFileid());
            }
        }
        return fileId;
    }
    // 处理查询值转换
    public String hanleSearchRawId2RealId(String rawId,String componentKey) {
        // Only file and image components store document ids that must be turned into file ids;
        // other values pass through.
        String realId = rawId;
        if (ComponentKeyAndDesc.FileComponent.getComponentKey().equals(componentKey) || ComponentKeyAndDesc.ImageComponent.getComponentKey().equals(componentKey)) {
            // 文档型组件
            realId = getSingletonFileIdByDocId(rawId);
        }
        return  realId;
    }


    /**
     * 格式化数据字段字典
     * @param data
     * @return
     */
    public Map<String, String> formatDataInfo(Map<String, Object> data){
        // Flattens a record to key → string: public and personal tag fields are stored as JSON
        // text, lists become comma-joined ids taken from SimpleItem, SimpleEmpItem, Map or string
        // elements, maps become their "id", and other values their string form. Example: [{id:4},
        // {id:8}] → "4,8".
        Map<String, String> dataInfo = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object dataValue = entry.getValue();
            String fieldName = entry.getKey();
            if (SystemFieldEnum.batchpubtags.getFieldName().equalsIgnoreCase(fieldName)
                    || SystemFieldEnum.batchmytags.getFieldName().equalsIgnoreCase(fieldName)) {
                String tagValStr = JSONObject.toJSONString(dataValue);
                dataInfo.put(fieldName, tagValStr);
            } else if (dataValue instanceof List) {
                List<Object> valueList = (List<Object>) dataValue;
                List<String> ids = new ArrayList<>();
                for (Object value : valueList) {
                    String tempId = "";
                    if (value instanceof SimpleItem) {
                        tempId = Util.null2String(((SimpleItem) value).getId());
                    } else if (value instanceof SimpleEmpItem) {
                        tempId = Util.null2String(((SimpleEmpItem) value).getId());
                    } else if (value instanceof Map){
                        tempId = Util.null2String(((Map) value).get("id"));
                    } else {
                        tempId = StringUtils.toString(value);
                    }
                    ids.add(tempId);
                }
                dataInfo.put(entry.getKey(), String.join(",", ids));
            } else if (dataValue instanceof Map) {
                Map<String, Object> valueMap = (Map<String, Object>) entry.getValue();
                dataInfo.put(entry.getKey(), StringUtils.toString(valueMap.get("id")));
            } else {
                dataInfo.put(entry.getKey(), StringUtils.toString(entry.getValue()));
            }
        }
        return dataInfo;
    }



    public boolean isRichField(IField field) {
        // Only a TextArea whose otherProperties JSON has "richEditor" set to boolean true counts
        // as rich; a string "true" does not, and a parse error is logged and yields false.
        if (Util.isNotEmpty(field) && ComponentKeyAndDesc.TextArea.getComponentKey().equals(field.getComponentKey())) {
            String otherProperties = field.getOtherProperties();
            if (Util.isNotEmpty(otherProperties)) {
                try {
                    JSONObject otherPorp = JSONObject.parseObject(otherProperties);
                    return Objects.equals(otherPorp.get("richEditor"), true);
                } catch (Exception e) {
                    log.error("字段otherProperties解析异常：", e);
                }
            }
        }
        return false;
    }

    /**
     * @param componentKey the component key
     * @return the string
     */
    public static String getTypeFromComponentKey(String componentKey) {
        // Maps a component key to its value category (String, Date, Select, Number, Employee,
        // Department or Location); unknown keys return null. componentKey must not be null because
        // switching on a null string throws.
        switch (componentKey) {
            //文本
            case ("Text"):
            case ("TextArea"):
            case ("ImageComponent"):
            case ("FileComponent"):
            case ("TimeComponent"):
            case ("IDCard"):
            case ("Email"):
            case ("Phone"):
            case ("Mobile"):
            case ("Mainline"):
            case ("Task"):
            case ("Document"):
            case ("Workflow"):
            case ("AgendaComponent"):
            case ("FormComponent"):
            case ("CustomerComponent"):
            case ("ClueComponent"):
            case ("OrderComponent"):
            case ("ContactComponent"):
            case ("ChanceComponent"):
            case ("ProductionComponent"):
            case ("ContractComponent"):
            case ("ActivityComponent"):
            case ("WorkreportComponent"):
            case ("CompetitorComponent"):
            case ("KpiFlowComponent"):
            case ("QuoteComponent"):
            case ("AttendComponent"):
            case ("AbnormalAttend"):
            case ("DataSource"):
            case ("Ebuilder"):
            case ("SerialNumber"):
                return "String";
            case ("DateComponent"):
                return "Date";
            //选项
            case ("RadioBox"):
            case ("Select"):
            case ("CheckBox"):
                return "Select";
            case ("NumberComponent"):
            case ("Money"):
            case ("ProgressBar"):
            case ("Monitor"):
            case ("Raty"):
                return "Number";
            case ("Employee"):
                return "Employee";
            case ("Department"):
                return "Department";
            case ("PositionComponent"):
                //地址
                return "Location";
            default:
                return null;
        }
    }




    public static ModuleField getSystemModuleField(Obj obj, SystemFieldEnum systemFieldEnum) {
        // Builds a ModuleField for a system field of obj: its data key as fieldId, its localized
        // show name as fieldName, number 1 and empty config strings. Public (11) and personal (12)
        // tags become multi-select RelateBrowser fields with browser module "my" and browser types
        // "common" and "my".
        ModuleField moduleField = new ModuleField();
        moduleField.setId(systemFieldEnum.getFieldId());
        moduleField.setObjId(obj.getId());
        moduleField.setObjShowName(obj.getShowName());
        moduleField.setOtherPropertiesStr("");
        moduleField.setFieldId(systemFieldEnum.getFieldName());
        moduleField.setFieldName(systemFieldEnum.getI18ShowName());
        // Tag fields get RelateBrowser as their component key; other system fields keep the
        // default.
        if (SystemFieldEnum.batchpubtags.getFieldName().equals(systemFieldEnum.getFieldName())
                || SystemFieldEnum.batchmytags.getFieldName().equals(systemFieldEnum.getFieldName())) {
            moduleField.setComponentKey(ComponentKeyAndDesc.RelateBrowser.getComponentKey());
        }

        Long fieldId = systemFieldEnum.getFieldId();
        String fieldType = systemFieldEnum.getType();
        boolean multiSelect = false;
        if (fieldId.equals(11L)) {
            fieldType = ComponentKeyAndDesc.RelateBrowser.getComponentKey();
            moduleField.setBrowserModule("my");
            moduleField.setBrowserType("common");
            multiSelect = true;
        } else if (fieldId.equals(12L)) {
            fieldType = ComponentKeyAndDesc.RelateBrowser.getComponentKey();
            moduleField.setBrowserModule("my");
            moduleField.setBrowserType("my");
            multiSelect = true;
        }
        moduleField.setFieldType(fieldType);
        moduleField.setComponentKeyc("");
        moduleField.setComplexId("");
        moduleField.setConfigString("");
        moduleField.setMultiSelect(multiSelect);
        moduleField.setNumber(1);
        moduleField.setDataKey("");
        moduleField.setColumnName("");
        return moduleField;
    }

}
