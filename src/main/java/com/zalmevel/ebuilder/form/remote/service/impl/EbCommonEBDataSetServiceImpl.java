/*
 * Serves form field metadata and creates or updates form records for a remote API that sends
 * loosely typed maps. The list-taking saveFormData normalises the request into a header map
 * through preCheckParam or preCheckParam4Saas, checks security classification on every record,
 * then passes each record to the per-record saveFormData. For each record it reads the existing
 * row, loads field configuration through getFields, converts main-table values with handleFormData
 * and sub-table rows with handleDetailFormData (both built on handleFormDataDetial), checks
 * rights, and creates or saves through DataFieldUtil, optionally firing button actions through
 * runCusAction. The header map is shared and mutated along the way: the per-record save writes
 * isReturnDetail, operate and operator into it before reusing it as the getFields input.
 */
package com.zalmevel.ebuilder.form.remote.service.impl;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.data.log.OperationType;
import com.zalmevel.common.form.data.log.SimpleFormDataLog;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.ReplaceDataDto;
import com.zalmevel.common.form.dto.enums.DataUpdatePolicy;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.request.esb.RunEsbRequest;
import com.zalmevel.ebuilder.form.base.request.javaaction.JavaActionRequest;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.EBDataSetOperateType;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.EbNoEmployeeException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.esb.EsbActionService;
import com.zalmevel.ebuilder.form.data.service.javaaction.JavaActionService;
import com.zalmevel.ebuilder.form.data.utils.DataFieldUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestApiCode;
import com.zalmevel.ebuilder.form.remote.service.EbCommonEBDataSetService;
import com.zalmevel.ebuilder.form.remote.util.EbCommonApiReqParamUtil;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Holds no per-request fields; all request state travels in the header and data maps passed
 * between its methods, so one instance can serve concurrent calls as far as this class is
 * concerned.
 */
@Service("ebuilderform_EbCommonEBDataSetServiceImpl")
public class EbCommonEBDataSetServiceImpl implements EbCommonEBDataSetService {

    /**
     * Used for the create-permission check and to turn an object's permission id into the key that
     * the edit-right lookup expects.
     */
    @Autowired
    private PermissionUtils permissionUtils;
    /**
     * Performs the actual write: createFormData for new records and saveFieldData for existing
     * ones.
     */
    @Autowired
    private DataFieldUtil dataFieldUtil;
    /**
     * Answers two questions here: whether the object is tied to a flow for this employee (decides
     * if flow columns are exposed) and whether the employee may edit all data of the object.
     */
    @Autowired
    private RightSqlUtil rightSqlUtil;
    @Autowired
    private DataLogUtil logUtil;
    /**
     * Loads the form object by id and tenant, both to prove it exists and to read its table name
     * and permission id.
     */
    @Autowired
    private ObjDao objDao;
    /**
     * Reads the existing row for a record id, from the shared data store or from the object's own
     * physical table.
     */
    @Autowired
    private DataDao dataDao;
    /**
     * Returns which of the given record ids the employee may edit, by ordinary rights or by flow
     * node.
     */
    @Autowired
    private DataService dataService;
    /**
     * Backs isPhysical, which decides where the existing row is read from.
     */
    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    /**
     * Supplies the sub-table field list that getFields groups by sub-form index when details are
     * requested.
     */
    @Qualifier("ebuilderform_EbCommonListServiceImpl")
    @Autowired
    private EbCommonListService ebCommonlistService;

    /**
     * Returns the actions configured on a button key, which runCusAction sorts by type.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    /**
     * Runs the ESB actions collected by runCusAction in one request.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonEsbActionServiceImpl")
    private EsbActionService esbActionService;

    /**
     * Resolves the operator id from the request into an employee; a missing employee stops field
     * lookup and saving.
     */
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    /**
     * Runs each custom Java interface action collected by runCusAction.
     */
    @Qualifier("ebuilderform_EbCommonJavaActionServiceImpl")
    @Autowired
    private JavaActionService javaActionService;
    @Autowired
    EBFormBrowserApiService ebFormBrowserApiService;
    /**
     * Supplies the main-table field list and, for non-third-party calls, filters the sub-table
     * field maps.
     */
    @Autowired
    private FieldPublicDao fieldPublicDao;
    /**
     * Tells whether classification is switched on for a form and which classification levels an
     * employee may handle.
     */
    @Autowired
    private ClassficationHelper classficationHelper;
    /**
     * Supplies localised field labels keyed by field id for the employee's language.
     */
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    private static final Logger logger = LoggerFactory.getLogger(EbCommonEBDataSetServiceImpl.class);

    /**
     * Passes a null PublicFieldDto, so the third-party filter on sub-table fields is not applied.
     */
    @Override
    public WeaResult<Map<String, Object>> getFields(Map<String, Object> datajson, boolean needFilter) {
        return getFields(datajson, needFilter, null);
    }

    /**
     * 获取表单字段配置信息
     */
    @Override
    public WeaResult<Map<String, Object>> getFields(Map<String, Object> datajson, boolean needFilter,
            PublicFieldDto publicFieldDto) {
        // Builds the field catalogue: main fields as a flat list, and sub-table fields either
        // grouped raw by detail key or as a list of named sub-tables. Required inputs are objId
        // and a tenant key, taken from the map or the request header; an operator is resolved to
        // an employee, falling back to the current user, and an EbNoEmployeeException is thrown if
        // neither yields one.
        String objId = Util.null2String(datajson.get("objId"));
        String tenantKey = Util.null2String(datajson.get("tenantKey"));
        // The operate value insideGetField selects the raw grouped shape of detailFields, which
        // the per-record save needs to look sub-table fields up by the same detail key the caller
        // uses.
        boolean insideGetField = "insideGetField".equals(datajson.getOrDefault("operate", ""));
        // Defaults to y when the key is absent; any other value, for example n, removes system
        // fields except id.
        boolean returnSysField = "y".equals(datajson.getOrDefault("returnSysField", "y"));
        if (StringUtils.isEmpty(objId)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,未传入参数objId");
        }
        // Falls back to the tenantKey request header, so a caller may omit it from the body.
        if (StringUtils.isEmpty(tenantKey)) {
            tenantKey = EbCommonApiReqParamUtil.getReqHeaderTenantKey();
            if (StringUtils.isEmpty(tenantKey)) {
                throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,tenantKey不能为空，请检查!");
            }
        }
        boolean isReturnDetail =
                "y".equalsIgnoreCase(Util.null2String(datajson.get("isReturnDetail")));
        // The operator value may be a number or a numeric string; it is parsed through its string
        // form.
        Long employeeId =
                Util.getLongValue(Util.null2String(datajson.get("operator")));
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        // If the operator does not resolve to an employee, the logged-in employee is used instead.
        if (Util.isEmpty(employee) || Util.isEmpty(employee.getEmployeeId())) {
            employee = UserUtils.getCurrentEmp();
        }
        if (!Util.isEmpty(employee) && !Util.isEmpty(employee.getEmployeeId())) {
            List<ModuleField> fields = fieldPublicDao.getFields(Util.getLongValue(objId), null, tenantKey, publicFieldDto);
            if (!returnSysField) {
                // Fields registered under objId 0 are dropped except the one whose fieldId is id;
                // fields belonging to the form itself (non-zero objId) are all kept.
                fields = fields.stream()
                        .filter(e -> (e.getObjId() == 0 && "id".equalsIgnoreCase(e.getFieldId())) || e.getObjId() != 0)
                        .collect(Collectors.toList());
            }
            // Blank field ids are left out, so only fields with an id are sent for label lookup.
            List<Long> fieldListId = fields.stream().filter(e -> Util.isNotEmpty(e.getFieldId()))
                    .map(ModuleField::getFieldId).map(Util::getLongValue).collect(Collectors.toList());
            // The returned map is keyed by field id as a string; it is consulted below with getId,
            // so a label replaces fieldName only when that string matches a key.
            Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldListId, employee);
            List<Map<String, Object>> mainFields = new ArrayList<>();
            for (ModuleField field : fields) {
                String fieldId = Util.null2String(field.getId());
                if (fieldId.equals("15") || fieldId.equals("110")) {
                    continue;
                }
                // A field found in SystemFieldEnum by id or name is shown with the enum's
                // localised name, overriding any label applied just above.
                SystemFieldEnum fieldByIdOrName = SystemFieldEnum.getFieldByIdOrName(fieldId);
                boolean systemField = fieldByIdOrName != null;
                if (fieldId2LabelValue.containsKey(fieldId)) {
                    field.setFieldName(fieldId2LabelValue.get(fieldId));
                }
                Map<String, Object> map = new LinkedHashMap<>();
                map.put("id", field.getId());
                map.put("fieldId", field.getFieldId());
                // The map is built before the share-field check, so a skipped EmployeeShare field
                // leaves no entry in mainFields.
                map.put("fieldName", systemField ? fieldByIdOrName.getI18ShowName() : field.getFieldName());
                String componentKey = Util.null2String(field.getComponentKey());
                // 不暴露共享人字段
                if ("EmployeeShare".equalsIgnoreCase(componentKey)) {
                    continue;
                }
                // Date and time components are reported with fieldType String whatever their
                // stored type, so callers send them as text.
                boolean dateTimeKey = ComponentKeyAndDesc.isDateTimeKey(componentKey);
                map.put("fieldType", dateTimeKey ? "String" : field.getFieldType());
                map.put("fieldKey", componentKey);
                map.put("number", field.getNumber());
                map.put("multiSelect", field.getMultiSelect());
                map.put("objId", field.getObjId());
                mainFields.add(map);
            }
            // When the form is not linked to a flow for this employee, the three flow columns
            // flow_status, current_step and flow_system_number are removed from mainFields.
            if (!rightSqlUtil.associatedFlow(Util.getLongValue(objId), employee)) {
                mainFields = mainFields.stream().filter(field -> {
                    if ("flow_status".equals(Util.null2String(field.get("id")))) {
                        return false;
                    }
                    if ("current_step".equals(Util.null2String(field.get("id")))) {
                        return false;
                    }
                    return !"flow_system_number".equals(Util.null2String(field.get("id")));
                }).collect(Collectors.toList());

            }
            // These three holders stay empty unless isReturnDetail is y, so detailFields comes
            // back as an empty map or an empty list.
            List<Map<String, Object>> tempDetailFields = new ArrayList<>();
            Map<String, Object> detailFields = new HashMap<>();
            List<Map<String, Object>> detailFieldList = new ArrayList<>();
            if (isReturnDetail) {
                // A null result from the list service becomes an empty list, so the grouping below
                // can iterate without a null check.
                tempDetailFields = Optional
                        .ofNullable(ebCommonlistService.getDetailFieldsByObjId(Util.getLongValue(objId),
                                "remote", employee, false, null, null))
                        .orElse(new ArrayList<>());
                // The back-end field filter runs only when a PublicFieldDto is given and its
                // thirdPartyFlag equals 0; the two-argument getFields passes null and skips it.
                if (Util.isNotEmpty(publicFieldDto)) {
                    if (Util.equals(publicFieldDto.getThirdPartyFlag(), 0)) {
                        tempDetailFields = fieldPublicDao.filterEBBackFieldMaps(tempDetailFields, TPSearchDto.systemConfig,
                                employee);
                    }
                }
                if (tempDetailFields.size() > 0) {
                    tempDetailFields.forEach(detailField -> {
                        // Groups sub-table fields under keys built from the sub-form index, for
                        // example subFormIndex 2 gives detail2; the list for a key is created when
                        // its first field arrives, so no group is ever empty.
                        String subFormId =
                                "detail" + Util.null2String(detailField.get("subFormIndex"));
                        Object curDetailFields = detailFields.get(subFormId);
                        if (Objects.isNull(curDetailFields)) {
                            curDetailFields = new ArrayList<>();
                            detailFields.put(subFormId, curDetailFields);
                        }
                        // Renames componentKey to fieldKey so sub-table entries use the same key
                        // as main fields, which handleFormDataDetial reads to choose value
                        // handling.
                        String componentKey =
                                Util.null2String(detailField.get("componentKey"));
                        if (StringUtils.isNotBlank(componentKey)) {
                            detailField.put("fieldKey", componentKey);
                            detailField.remove("componentKey");
                        }
                        // 复合组件下的id
                        detailField.remove("complexId");
                        // 父级的id
                        detailField.remove("parentId");
                        // canNotLink is republished as multiSelect, matching the main-field key
                        // name; the field maps are changed in place.
                        String canNotLink =
                                Util.null2String(detailField.get("canNotLink"));
                        if (StringUtils.isNotBlank(canNotLink)) {
                            detailField.put("multiSelect", canNotLink);
                            detailField.remove("canNotLink");
                        }
                        ((List) curDetailFields).add(detailField);
                    });
                }
            }
            final Map<String, Object> resultMap = new LinkedHashMap<>();
            resultMap.put("mainFields", mainFields);
            // Internal callers get a map from detail key to field list; external callers get a
            // list of {id, name, fields} entries instead.
            if (insideGetField) {
                resultMap.put("detailFields", detailFields);
            } else {
                if (detailFields.size() > 0) {
                    // Copies the groups into a new map by way of a key-sorted stream before
                    // building the outward list.
                    Map<String, Object> sortDetailFields =
                            new HashMap<>(detailFields.size());
                    detailFields.entrySet().stream()
                            .sorted(Map.Entry.comparingByKey())
                            .forEachOrdered(e -> sortDetailFields.put(e.getKey(), e.getValue()));
                    // Entries whose value is not a list are skipped; every group built above is a
                    // list.
                    sortDetailFields.forEach((key, value) -> {
                        if (!(value instanceof List)) {
                            return;
                        }
                        Map<String, Object> detailMap = new HashMap<>();
                        detailMap.put("id", key);
                        // The sub-table name is read from the first field of the group, which
                        // exists because groups are created only when a field is added; the JSON
                        // round trip turns that entry into a plain map.
                        detailMap.put("name",
                                JSONUtil.parse(JSONUtil.stringify(((List) value).get(0)),
                                        Map.class).get("subFormName"));
                        detailMap.put("fields", value);
                        detailFieldList.add(detailMap);
                    });
                }
                resultMap.put("detailFields", detailFieldList);
            }
            return WeaResult.success(resultMap);
        } else {
            throw new EbNoEmployeeException();
        }
    }

    @Override
    public WeaResult<Map<String, Object>> getFields(Map<String, Object> datajson) {
        return getFields(datajson, false);
    }

    /**
     * objId null or -1 counts as not supplied; otherwise the form must exist for the tenant or a
     * PARAM_ERR AppException is thrown.
     */
    public void checkFormExists(Long objId, String tenantKey) {
        if (objId == null || objId == -1) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,未传入参数objId");
        }
        Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
        if (Objects.isNull(obj)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "表单不存在，请检查!");
        }
    }

    /**
     * Accepts two request shapes: a wrapped one, {userid, datajson:{header, datas}}, validated by
     * preCheckParam4Saas, and a flat one, {header, datas}, validated by preCheckParam. In the
     * wrapped case datajson is then repointed to the inner map, so source, operationType and datas
     * are read from there.
     */
    @Override
    public WeaResult<Map<String, Object>> saveFormData(Map<String, Object> datajson) {
        Map<String, Object> resultData = new HashMap<>();
        Map<String, Object> header = new HashMap();
        Object reqDataJson = datajson.get("datajson");
        if (Objects.nonNull(reqDataJson) && reqDataJson instanceof Map) {
            header = preCheckParam4Saas(datajson);
            datajson = (Map<String, Object>) reqDataJson;
        } else {
            header = preCheckParam(datajson);
        }
        // source and operationType ride along in the header to the per-record save; operationType
        // there must already be an OperationType object because it is cast.
        header.put("source", datajson.get("source"));
        header.put("operationType", datajson.get("operationType"));
        Object datas = datajson.get("datas");
        Map datasMap = new HashMap<>();
        List datasList = new ArrayList();
        // datas may be a single record map or a list of them. Classification is checked for all
        // records before any is saved, so one failing record stops the whole request with nothing
        // written by this method.
        if (datas instanceof Map) {
            datasMap = (Map) datas;
            preCheckClassfication(header, Collections.singletonList(datasMap));
        } else if (datas instanceof List) {
            datasList = (List) datas;
            preCheckClassfication(header, datasList);
        } else {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,传入参数datas异常，请检查!");
        }
        List<Map<String, Object>> resultList = new ArrayList<>();
        // A single record yields its own result map as the response; a list yields {datas:[...]}
        // with one result per map element, non-map elements skipped. An empty map or list raises a
        // PARAM_ERR.
        if (datasMap.size() > 0) {
            resultData = saveFormData(header, datasMap);
        } else if (datasList.size() > 0) {
            // Records are saved one after another with the same header map, so header keys written
            // while saving one record are still present for the next.
            for (Object o2 : datasList) {
                if (o2 instanceof Map) {
                    datasMap = (Map) o2;
                    Map<String, Object> oneData = saveFormData(header, datasMap);
                    resultList.add(oneData);
                }
            }
            resultData.put("datas", resultList);
        } else {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,datas为空");
        }
        return WeaResult.success(resultData);
    }

    /**
     * Even when the classification check ends up skipped, the form must exist and the operator
     * must resolve to an employee, or a PARAM_ERR is thrown. An empty data list returns before
     * these checks.
     */
    private void preCheckClassfication(Map<String, Object> header, List dataList) {

        if (Util.isEmpty(dataList)) {
            return;
        }
        Long objId = Util.getLongValue(Util.null2String(header.get("objId")));
        String tenantKey = Util.null2String(header.get("tenantKey"));
        checkFormExists(objId, tenantKey);
        Long employeeId = Util.getLongValue(Util.null2String(header.get("operator")));
        SimpleEmployee employee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        if (Objects.isNull(employee) || Objects.isNull(employee.getEmployeeId())) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "用户信息不存在,请检查参数userId");
        }
        //非必传参数，默认为y
        boolean checkClassfication = "y"
                .equalsIgnoreCase(Util.emptyOr(Util.null2String(header.get("checkClassification")), "y"));
        //资源配置为开启才进行校验，否则无需校验
        boolean openClassfication = classficationHelper.openClassfication(objId, tenantKey);
        // The check runs only when the form has classification enabled and checkClassification is
        // y; that key defaults to y, and any other value turns the check off.
        if (openClassfication && checkClassfication) {
            //用户资源密级权限
            List<Integer> userResClassifications = Util.emptyOr(classficationHelper.getUserResClassifications(employee), Collections.emptyList());
            // A missing list of allowed levels is replaced by an empty list, so any record
            // carrying a classification is then rejected.
            for (Object o : dataList) {
                if (o instanceof Map) {
                    Map datasMap = (Map) o;
                    // The record is read case-insensitively, so Classification and classification
                    // are both found; records without a value are not checked.
                    datasMap = EbuilderDBUtil.getCaseInsensitiveMap(datasMap);
                    String classificationStr = Util.null2String(datasMap.get("classification"));
                    if (Util.isEmpty(classificationStr)) {
                        continue;
                    }
                    int classification = Util.getIntValue(classificationStr);
                    // Rejects a record whose level is not in the employee's allowed levels. For
                    // allowed levels [1, 2] and a record level 3 the fallback message reads
                    // 当前人员密级:1,2,传入数据密级:3,该人员没有对应的资源密级权限.
                    if (!userResClassifications.contains(classification)) {
                        StringJoiner userResClassificationSJ = new StringJoiner(",");
                        userResClassifications.forEach(
                                userResClassification -> userResClassificationSJ.add(StringUtils.toString(userResClassification)));
                        String msg =
                                "当前人员密级:" + userResClassificationSJ + ",传入数据密级:" + classification
                                        + ",该人员没有对应的资源密级权限";
                        // The placeholders are filled in the same order as the fallback text:
                        // first the joined allowed levels, then the record level.
                        List<String> placeholders = Lists.newArrayListWithExpectedSize(2);
                        placeholders.add(userResClassificationSJ.toString());
                        placeholders.add(StringUtils.toString(classification));
                        String i18MSG = SystemEnv.getHtmlLabelName(251452, msg, placeholders);
                        throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), i18MSG);
                    }
                }
            }
        }
    }

    /**
     * Saves one record: it creates the record when no existing row carries the mainTable id and
     * updates it otherwise. The result map reports isSuccess plus status addData, updateData or
     * noDataUpdate; failures are returned rather than thrown once the input passes validation.
     */
    public Map<String, Object> saveFormData(Map<String, Object> header, Map datasMap) {
        Map<String, Object> resultData = new HashMap<>();
        // Because mainTable must be a map here, the Optional fallback a few lines down never
        // receives null.
        if (!(datasMap.get("mainTable") instanceof Map)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,传入参数mainTable异常，请检查!");
        }
        String objId = Util.null2String(header.get("objId"));
        String tenantKey = Util.null2String(header.get("tenantKey"));
        // Decides whether the existing row is read from the object's own physical table or from
        // the shared data store.
        boolean isPhysical = isPhysical(Util.getLongValue(objId));
        checkFormExists(Util.getLongValue(objId), tenantKey);
        Long employeeId =
                Util.getLongValue(Util.null2String(header.get("operator")));
        // Flags from operationinfo: needAdd n blocks creation, doAction y runs button actions
        // after saving, checkRight defaults to y and only n turns rights checks off, and
        // optionNoFindIgnore defaults to true and only false turns it off.
        Map operationInfo =
                Util.emptyOr((Map) datasMap.get("operationinfo"), new HashMap());
        boolean notAdd = "n".equalsIgnoreCase(Util.null2String(operationInfo.get("needAdd")));
        boolean doAction = "y".equalsIgnoreCase(Util.null2String(operationInfo.get("doAction")));
        boolean checkRight = !"n".equalsIgnoreCase(Util.null2String(operationInfo.getOrDefault("checkRight", "y")));
        // 若option中一条数据数据库不存在的处理方式，默认true 自行过滤，false 返回错误
        boolean optionNoFindIgnore = !"false".equalsIgnoreCase(Util.null2String(operationInfo.getOrDefault("optionNoFindIgnore", "true")));
        Map dataOperate = Util.emptyOr((Map) operationInfo.get("dataOperate"), new HashMap());
        Map mainTableMap = Optional
                .ofNullable((Map) datasMap.get("mainTable")).orElse(new HashMap<>());

        // A blank or unknown id leaves dataConfig without an id, which sends the record down the
        // create path.
        String dataId = Util.null2String(mainTableMap.get("id"));
        Map<String, Object> dataConfig = new HashMap<>();
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), tenantKey);
        // obj is non-null here because checkFormExists has already passed for the same id and
        // tenant.
        if (isPhysical) {
            String tableName = obj.getTableName();
            dataConfig = Optional
                    .ofNullable(dataDao.getSimpleDataByDataIdForPhysical(tableName,
                            Util.getLongValue(dataId), tenantKey))
                    .orElse(new HashMap<>());
            // The physical-table row is made case-insensitive so id and form_data_id are found
            // whatever the column case; the two status values put next do not affect the
            // add-or-update choice, which looks only at id.
            dataConfig = EbuilderDBUtil.getCaseInsensitiveMap(dataConfig);
            dataConfig.put("isFlowEnd", "1");
            dataConfig.put("data_status", "1");
        } else {
            dataConfig = Optional
                    .ofNullable(dataDao.getSimpleDataByDataId(Util.getLongValue(dataId), tenantKey))
                    .orElse(new HashMap<>());
        }

        // The operator must resolve to an employee of this tenant; unlike getFields, there is no
        // fallback to the current user.
        SimpleEmployee employee =
                hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
        if (Objects.isNull(employee) || Objects.isNull(employee.getEmployeeId())) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "用户信息不存在,请检查参数userId");
        }
        boolean hasDetail = false;
        logger.info("saveFormData paramSize:{}, param:{}.", datasMap.size(), JSONUtil.stringify(datasMap));
        // A record with more than two top-level keys is treated as carrying sub-tables:
        // {mainTable, operationinfo} has two keys and no details, while adding detail1 makes
        // three. The header is then switched to request grouped detail fields for the resolved
        // operator.
        if (datasMap.size() > 2) {
            hasDetail = true;
            header.put("isReturnDetail", "y");
            header.put("operate", "insideGetField");
            header.put("operator", employeeId);
        }
        // 判断字段在表单内或是否为系统字段
        Map<String, Object> fieldsMap = getFields(header).getData();

        // Main fields are indexed by fieldId string. Collectors.toConcurrentMap throws
        // IllegalStateException if two fields share a fieldId.
        Map<String, Map<String, Object>> mainFields = ((List<Map<String, Object>>) fieldsMap
                .get("mainFields")).stream().collect(Collectors.toConcurrentMap(
                e -> Util.null2String(e.get("fieldId")), e -> e));

        // An empty id in the existing row means create; the physical-table branch may fill
        // dataConfig with status keys but still leaves id empty when no row was found.
        boolean addData = "".equals(Util.null2String(dataConfig.get("id")));
        // tenantKey shares this map with the per-field operation codes; field lookups use numeric
        // field-id keys, so it does not collide with them.
        dataOperate.put("tenantKey", tenantKey);
        FormDataDto formDataDto = handleFormData(mainFields, mainTableMap, dataOperate);
        formDataDto.setOptionNoFindIgnore(optionNoFindIgnore);
        SimpleFormDataLog simpleFormDataLog = new SimpleFormDataLog();
        simpleFormDataLog.setSources(Util.null2String(header.get("sources")));
        formDataDto.setSimpleFormDataLog(simpleFormDataLog);
        // The value must be an OperationType object; on the update path the type is overwritten
        // with RESTFUL before saving.
        Object operationType = header.get("operationType");
        if (Util.isNotEmpty(operationType)) {
            OperationType type = (OperationType) operationType;
            formDataDto.setType(type);
        }
        if (hasDetail) {
            Object detailFieldsObj = fieldsMap.get("detailFields");
            if (!Util.isEmpty(detailFieldsObj) && detailFieldsObj instanceof Map) {
                // The grouped detail fields are copied into a plain map through JSON before being
                // read by handleDetailFormData.
                Map<String, Object> detailFields = (Map<String, Object>) JSONUtil.parse(JSONUtil.stringify(detailFieldsObj), Map.class);
                //处理明细信息
                handleDetailFormData(datasMap, detailFields, formDataDto);
            }
        }

        // 数据新增或修改
        if (addData) {
            // Creation needs the create permission on the object unless checkRight is n; a refusal
            // is thrown, not returned.
            if (checkRight) {
                if (!permissionUtils.validateDataCreatePermission(employee, Util.getLongValue(objId))) {
                    throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "没有数据操作权限，请联系管理员添加权限");
                }
            }
            // A new record has no existing sub-table rows to match, so the new rows of every
            // replace rule are moved into the plain detail list and the replace list is cleared.
            if (!notAdd) {
                //将子表替换数据的新行合并到明细数据
                if (Util.isNotEmpty(formDataDto.getReplaceDataDtos())) {
                    if (formDataDto.getDataDetails() == null) {
                        formDataDto.setDataDetails(Lists.newArrayList());
                    }
                    List<ReplaceDataDto> replaceDataDtos = formDataDto.getReplaceDataDtos();
                    for (ReplaceDataDto replaceDataDto : replaceDataDtos) {
                        List<FormDataDetailDto> newRowData = replaceDataDto.getNewRowData();
                        // The equality test skips the main-table replace rule that
                        // handleDetailFormData builds from this same detail list, so main-table
                        // values are not appended a second time.
                        if (!Util.isEmpty(newRowData) && !newRowData.equals(formDataDto.getDataDetails())) {
                            formDataDto.getDataDetails().addAll(newRowData);
                        }
                    }
                    formDataDto.setReplaceDataDto(null);
                }
                // Classification values are passed through customParams as strings, empty when the
                // record omits them.
                String classification = Util.null2String(datasMap.get("classification"));
                String classificationExpire = Util.null2String(datasMap.get("classificationExpire"));
                Map<String, Object> customParams = Util
                        .emptyOr(formDataDto.getCustomParams(), Maps.newHashMap());
                customParams.put("classification", classification);
                customParams.put("classificationExpire", classificationExpire);
                formDataDto.setCustomParams(customParams);
                //新增表单数据
                FormDataDto formData =
                        dataFieldUtil.createFormData(Util.getLongValue(objId), formDataDto, employee);
                // A null result and a dataId of -1 both report failure; in the second case the
                // create call's customParams are merged into the response.
                if (Objects.isNull(formData)) {
                    resultData.put("isSuccess", false);
                    resultData.put("msg",
                            SystemEnv.getHtmlLabelName(190014, "表单数据创建失败") + "，"
                                    + SystemEnv.getHtmlLabelName(190015, "请联系管理员查看日志"));
                    return resultData;
                }
                if (formData.getDataId() == -1) {
                    resultData.put("isSuccess", false);
                    resultData.putAll(formData.getCustomParams());
                    return resultData;
                }
                // ids holds the new record id as a single-element string list, the same shape the
                // update path returns.
                resultData.put("status", "addData");
                resultData.put("isSuccess", true);
                resultData.put("data", formData);
                resultData.put("ids", Collections.singletonList(StringUtils.toString(formData.getDataId())));
                String newDataId = Util.null2String(formData.getDataId());
                // Actions for the save button run with the new id; runCusAction logs its own
                // failures, so they do not change this result.
                if (doAction) {
                    this.runCusAction(Util.getLongValue(objId), "save", newDataId, employee);
                }
            } else {
                // With needAdd n and no existing row, nothing is written and the response reports
                // noDataUpdate with isSuccess false.
                resultData.put("status", "noDataUpdate");
                resultData.put("isSuccess", false);
                resultData.put("msg",
                        SystemEnv.getHtmlLabelName(190016, "操作失败") + "！" + SystemEnv.getHtmlLabelName(190017,
                                "无权限操作或数据不存在") + "！");
                if (logger.isInfoEnabled()) {
                    logger.info("saveOrUpdateData 不新增数据：", JSON.toJSONString(datasMap));
                }
            }
        } else {
            // Without the all-data edit right, the record id must be editable by the employee
            // through ordinary rights or through the current flow node; if neither grants it, a
            // failure map is returned instead of saving.
            if (checkRight) {
                boolean hasAllDataEditRight = rightSqlUtil
                        .hasAllDataRight(Util.getLongValue(objId), employee, "2", "obj");
                if (!hasAllDataEditRight) {
                    // The raw permission id of the object is converted into the key that
                    // getCanEditDataIds expects.
                    String permissionId = obj.getPermissionId();
                    permissionId = permissionUtils.getPermissionKey(permissionId);
                    Long id = Util.getLongValue(Util.null2String(dataConfig.get("id")));
                    List<Long> dataIds = Arrays.asList(id);
                    // Sets the employee on the RPC context before the edit-right lookups run.
                    TenantRpcContext.setEmployeeId(Util.null2String(employeeId));
                    List<Long> canEditIds = Optional
                            .ofNullable(dataService
                                    .getCanEditDataIds(dataIds, permissionId,
                                            Util.getLongValue(objId),
                                            employee))
                            .orElse(new ArrayList<>());
                    // Flow-node rights are consulted only when ordinary rights did not cover the
                    // single requested id.
                    if (canEditIds.size() != dataIds.size()) {
                        //	当前用户流程节点可操作的数据
                        List<Long> canEditFlowIds = Optional
                                .ofNullable(dataService
                                        .getCanEditFlowDataIds(dataIds, permissionId,
                                                Util.getLongValue(objId),
                                                employee))
                                .orElse(new ArrayList<>());
                        if (CollectionUtils.isNotEmpty(canEditFlowIds)) {
                            canEditIds.addAll(canEditFlowIds);
                        }
                    }
                    if (CollectionUtils.isEmpty(canEditIds)) {
                        resultData.put("isSuccess", false);
                        resultData.put("msg",
                                SystemEnv.getHtmlLabelName(190018, "没有数据操作权限") + "，"
                                        + SystemEnv.getHtmlLabelName(190019, "修改失败") + "！");
                        return resultData;
                    }
                }
            }
            // The update is addressed by the stored form_data_id column of the existing row, not
            // by the mainTable id the caller sent.
            Long formDataId = Util.getLongValue(Util.null2String(dataConfig.get("form_data_id")));
            formDataDto.setDataId(formDataId);
            formDataDto.setType(OperationType.RESTFUL);
            FormDataDto formData =
                    dataFieldUtil.saveFieldData(Util.getLongValue(objId), formDataDto, employee);
            if (Objects.isNull(formData)) {
                resultData.put("isSuccess", false);
                resultData.put("msg",
                        SystemEnv.getHtmlLabelName(190014, "表单数据创建失败") + "，"
                                + SystemEnv.getHtmlLabelName(190015, "请联系管理员查看日志"));
                return resultData;
            }
            // A dataId of -1 signals a rejected save; the save call's customParams carry the
            // details into the response.
            if (formData.getDataId() == -1) {
                resultData.put("isSuccess", false);
                resultData.putAll(formData.getCustomParams());
                return resultData;
            }

            //保存成功后执行自定义JAVA功能和ESB集成功能
            try {
                // Actions for the editSave button receive the mainTable id the caller sent; any
                // exception is logged and the update still reports success.
                if (doAction) {
                    this.runCusAction(Util.getLongValue(objId), "editSave", dataId, employee);

                }
            } catch (Exception e) {
                logger.error("remote:{} 数据保存失败!", formDataId, e);
                logger.error(e + "", e);
            }

            // The response is built from the row as it was read before the update: id is renamed
            // to dataId, and ids, isSuccess and status updateData are added. For a physical table
            // it also carries the two status values set above.
            String updateDataId = Util.null2String(dataConfig.get("id"));
            dataConfig.remove("id");
            dataConfig.put("dataId", updateDataId);
            resultData = dataConfig;
            resultData.put("ids", Collections.singletonList(StringUtils.toString(formData.getDataId())));
            resultData.put("isSuccess", true);
            resultData.put("status", "updateData");

        }
        return resultData;
    }

    /**
     * @param mainFields    表单字段信息
     * @param mainTableMap  表单主表信息
     * @param dataOperate   字段操作控制信息
     * @return 表单数据
     */
    public FormDataDto handleFormData(Map<String, Map<String, Object>> mainFields, Map<String, Object> mainTableMap,
            Map dataOperate) {
        // Converts mainTable entries into detail DTOs with no row index. An entry is skipped when
        // its value is null, its key is not a known fieldId, or its key parses to -1; the returned
        // DTO has only its data details set.
        FormDataDto formDataDto = new FormDataDto();
        List<FormDataDetailDto> formDataDetailDtoList = new ArrayList<>();
        mainTableMap.forEach((key, value) -> {
            Long curFieldId = Util.getLongValue(key);
            boolean sysField = -1 == curFieldId;
            Map<String, Object> curFieldConfig = mainFields.get(key);
            if (Objects.isNull(value) || Objects.isNull(curFieldConfig) || sysField) {
                return;
            }
            FormDataDetailDto formDataDetailDto =
                    handleFormDataDetial(Util.getLongValue(key), value, null, mainFields.get(key), dataOperate);
            if (Objects.nonNull(formDataDetailDto)) {
                formDataDetailDtoList.add(formDataDetailDto);
            }
        });
        formDataDto.setDataDetails(formDataDetailDtoList);
        return formDataDto;
    }

    /**
     * Turns every detailN entry of the record into replace rules on formDataDto, and finally adds
     * one rule for the main-table values when both exist. Keys not starting with detail, or whose
     * value is not a map, are ignored.
     */
    public void handleDetailFormData(Map<String, Object> datasMap,
            Map<String, Object> detailFields,
            FormDataDto formDataDto) {
        // Record-level dataOperate holds per-field operation codes that apply to every sub-table;
        // missing maps become empty maps.
        Map operationInfo =
                Util.emptyOr((Map) datasMap.get("operationinfo"), Collections.emptyMap());
        Map dataOperate =
                Util.emptyOr((Map) operationInfo.get("dataOperate"), Collections.emptyMap());
        for (Map.Entry<String, Object> datasMapEntry : datasMap.entrySet()) {
            String key = datasMapEntry.getKey();
            Object value = datasMapEntry.getValue();
            if (!Util.null2String(key).startsWith("detail") ||
                    !(value instanceof Map)) {
                continue;
            }
            Map detailConfig =
                    Optional.ofNullable(JSONUtil.parse(JSONUtil.stringify(value), Map.class))
                            .orElse(new HashMap<>());
            //明细数据
            Object detailDatas = detailConfig.get("datas");
            // A missing datas value or an empty list skips the sub-table; any other non-list value
            // is rejected with a PARAM_ERR.
            if (Objects.isNull(detailDatas) || ((detailDatas instanceof List) && CollectionUtils.isEmpty((List) detailDatas))) {
                continue;
            }
            if (!(detailConfig.get("datas") instanceof List)) {
                throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), key + "明细表配置字段值解析异常!");
            }
            List detailDataList =
                    JSONUtil.parse(JSONUtil.stringify(detailConfig.get("datas")), List.class);
            //操作信息，包含控制档位
            Object detailOperate = detailConfig.get("operate");
            // Starts with no operate type and no match conditions; without an operate map the
            // sub-table takes the default branch of the switch below.
            Map<String, Object> detailDataOperateMap = new HashMap<>();
            String operateTypeStr = "";
            List<Map<String, Object>> operateCondition = Lists.newArrayList();
            if (Objects.nonNull(detailOperate) && detailOperate instanceof Map) {
                Map<String, Object> detailOperateMap = JSONUtil.convertBeanToMap(detailOperate);
                detailOperate = detailOperateMap.get("dataOperate");
                operateTypeStr = Util.null2String(detailOperateMap.get("operateType"));
                //子表字段控制信息
                if (Objects.nonNull(detailOperate) && detailOperate instanceof Map) {
                    // Record-level codes are added after the sub-table's own codes, so for the
                    // same field id the record-level code wins.
                    detailDataOperateMap = JSONUtil.convertBeanToMap(detailOperate);
                    if (Util.isNotEmpty(dataOperate)) {
                        detailDataOperateMap.putAll(dataOperate);
                    }
                } else {
                    if (Util.isNotEmpty(dataOperate)) {
                        detailDataOperateMap.putAll(dataOperate);
                    }
                }
                //获取到更换条件
                detailOperate = detailOperateMap.get("operateCondition");
                // operateCondition is a list of maps from sub-table field id to the value a row
                // must match; each map becomes one numbered condition row.
                if (!Objects.isNull(detailOperate) && (detailOperate instanceof List)) {
                    operateCondition = (List) detailOperate;
                }

            }
            //获取本条数据对应的明细表字段
            List<Map<String, Object>> curDetailFields = Util.emptyOr(JSONUtil.parse(
                    JSONUtil.stringify(detailFields.get(Util.null2String(key))), List.class), Collections.emptyList());
            // Sub-table fields are looked up under the same detail key as the record, for example
            // detail1. Collectors.toMap throws if two fields share a fieldId.
            Map<String, Map<String, Object>> curDetailFieldMap =
                    curDetailFields.stream().collect(
                            Collectors.toMap(e -> Util.null2String(e.get("fieldId")), e -> e));
            EBDataSetOperateType operateType = EBDataSetOperateType.getOperateType(operateTypeStr);
            //子表的ID
            Long subFormId = -1L;
            // The sub-table id is taken from the first field; with no fields it stays -1.
            for (Map<String, Object> detailField : curDetailFields) {
                subFormId = Util.getLongValue(Util.null2String(detailField.get("subFormId")));
                break;
            }
            // One cover map is shared by all sub-tables of the record, keyed by sub-table id.
            Map<Long, Boolean> coverMap = Util.emptyOr(formDataDto.getCoverMap(),
                    Maps.newHashMapWithExpectedSize(datasMap.size()));
            Boolean coverStatus = null;
            ReplaceDataDto replaceDataDto = new ReplaceDataDto();
            // The operate type maps to a rule: append keeps existing rows and adds, update changes
            // every matching row and adds nothing, updateAdd changes every matching row and adds
            // when none match. Types other than these three take the default, which replaces all
            // existing rows.
            switch (operateType) {
                //新增明细行，添加到已有数据
                case append:
                    coverStatus = false;
                    replaceDataDto.setNoMatch(DataUpdatePolicy.ADD);
                    break;
                //更新匹配的明细行，未匹配不新增
                case update:
                    coverStatus = null;
                    replaceDataDto.setMatchMore(DataUpdatePolicy.ALL);
                    replaceDataDto.setNoMatch(DataUpdatePolicy.ZERO);
                    break;
                //更新匹配的明细行，未匹配则新增
                case updateAdd:
                    coverStatus = null;
                    replaceDataDto.setMatchMore(DataUpdatePolicy.ALL);
                    replaceDataDto.setNoMatch(DataUpdatePolicy.ADD);
                    break;
                //默认覆盖所有的明细数据
                default:
                    coverStatus = true;
                    break;
            }
            //明细表是覆盖类型处理
            if (Util.isNotEmpty(coverStatus)) {
                //false 表达追加，true表达覆盖
                coverMap.put(subFormId, coverStatus);
                // For append and cover the decision is recorded in the cover map, false for append
                // and true for cover, and the rule carries no old rows.
                formDataDto.setCoverMap(coverMap);
                //非覆盖，更新/更新新增处理
            } else if (Util.isNotEmpty(operateCondition)) {
                // Update modes need match conditions; a condition map that yields no usable field
                // still uses up its index, so two maps give indexes 1 and 2 even if the first is
                // empty.
                List<FormDataDetailDto> conditionDtoList =
                        Lists.newArrayListWithExpectedSize(operateCondition.size());
                int conditionIndex = 1;
                for (Map<String, Object> operateConditionMap : operateCondition) {
                    for (Map.Entry<String, Object> operateCondtionEntry : operateConditionMap
                            .entrySet()) {
                        String conditionFieldId = Util.null2String(operateCondtionEntry.getKey());
                        Object conditonFieldValue = operateCondtionEntry.getValue();
                        Map<String, Object> conditionFieldConfig = curDetailFieldMap.get(conditionFieldId);
                        // Condition fields not in this sub-table, or with an empty key, are
                        // ignored.
                        if (Util.isEmpty(conditionFieldId) || Util.isEmpty(conditionFieldConfig)) {
                            continue;
                        }
                        FormDataDetailDto conditionDto =
                                handleFormDataDetial(Util.getLongValue(conditionFieldId),
                                        conditonFieldValue, (long) conditionIndex, conditionFieldConfig,
                                        detailDataOperateMap);
                        if (Objects.isNull(conditionDto)) {
                            continue;
                        }
                        conditionDtoList.add(conditionDto);
                    }
                    conditionIndex++;
                }
                // If no condition survives, the sub-table is skipped entirely, so update and
                // updateAdd without usable conditions write nothing.
                if (Util.isEmpty(conditionDtoList)) {
                    continue;
                }
                replaceDataDto.setOldRowData(conditionDtoList);
                replaceDataDto.setNewRowData(Lists.newArrayList());
            } else {
                // Update modes with no conditions at all are skipped as well.
                continue;
            }
            List<FormDataDetailDto> detailDataDtoList =
                    Lists.newArrayListWithExpectedSize(detailDataList.size());
            // Row indexes start at 1 and advance once per map row, including rows whose fields are
            // all dropped; non-map rows do not advance it.
            int detailIndex = 1;
            for (Object detailData : detailDataList) {
                if (!(detailData instanceof Map)) {
                    continue;
                }
                Map<String, Object> detailFieldData =
                        (Map<String, Object>) JSONUtil.parse(JSONUtil.stringify(detailData),
                                Map.class);
                for (Map.Entry<String, Object> detailFieldDataEntry : detailFieldData.entrySet()) {
                    String detailFieldId = detailFieldDataEntry.getKey();
                    Object detailFieldValue = detailFieldDataEntry.getValue();
                    //获取当前字段配置，比对字段是否参与更新辅助规则
                    Map<String, Object> curFieldConfig = curDetailFieldMap.get(detailFieldId);
                    // Null values and fields not in this sub-table are left out of the row.
                    if (Objects.isNull(detailFieldValue) ||
                            Objects.isNull(curFieldConfig)) {
                        continue;
                    }
                    FormDataDetailDto formDataDetailDto =
                            handleFormDataDetial(Util.getLongValue(detailFieldId), detailFieldValue,
                                    (long) detailIndex, curFieldConfig, detailDataOperateMap);
                    if (Objects.isNull(formDataDetailDto)) {
                        continue;
                    }
                    detailDataDtoList.add(formDataDetailDto);
                }
                detailIndex++;
            }
            // The rule is attached only when at least one row value survived; for update modes
            // this also sets the real new rows over the empty placeholder list.
            if (Util.isNotEmpty(detailDataDtoList)) {
                List<ReplaceDataDto> replaceDataDtos = Util.emptyOr(formDataDto.getReplaceDataDtos(),
                        Lists.newArrayList());
                replaceDataDto.setNewRowData(detailDataDtoList);
                replaceDataDtos.add(replaceDataDto);
                formDataDto.setReplaceDataDto(replaceDataDtos);
            }
        }
        // When there are sub-table rules and main-table values, the main values are added as one
        // more rule that updates the first match or adds; its new rows are the same list object as
        // the data details.
        if (Util.isNotEmpty(formDataDto.getReplaceDataDtos()) && Util
                .isNotEmpty(formDataDto.getDataDetails())) {
            List<ReplaceDataDto> replaceDataDtos = formDataDto.getReplaceDataDtos();
            ReplaceDataDto mainTableDetailDto = new ReplaceDataDto();
            mainTableDetailDto.setMatchMore(DataUpdatePolicy.FIRST);
            mainTableDetailDto.setNoMatch(DataUpdatePolicy.ADD);
            mainTableDetailDto.setNewRowData(formDataDto.getDataDetails());
            replaceDataDtos.add(mainTableDetailDto);
        }
    }

    @Override
    public FormDataDetailDto handleFormDataDetial(Long fieldId, Object fieldValue, Long dataIndex, Map fieldConfig,
            Map dataOperate) {
        // Returns null, meaning drop the value, when the value or config is null, when the field
        // id is -1, or when a numeric field fails the format check.
        FormDataDetailDto formDataDetailDto = new FormDataDetailDto();
        boolean sysField = -1 == fieldId;
        if (Objects.isNull(fieldValue) || Objects.isNull(fieldConfig) || sysField) {
            return null;
        }
        //获取字段控制操作
        String dataoperate = Util.null2String(dataOperate.get(Util.null2String(fieldId)));
        if ("OPERATE_PLUS".equalsIgnoreCase(dataoperate)) {
            formDataDetailDto.setOperate("+");
        } else if ("OPERATE_MINUS".equalsIgnoreCase(dataoperate)) {
            formDataDetailDto.setOperate("-");
        }
        //获取字段类型，判断防止错误配置
        String componentKey = Util.null2String(fieldConfig.get("fieldKey"));
        if (ComponentKeyAndDesc.canMatchByNameOption(componentKey)) {
            formDataDetailDto.setMatchByName("matchByName".equalsIgnoreCase(dataoperate));
        }
        //仅校验部分数字字段类型，不通过直接过滤
        if ("NumberComponent".equals(componentKey) || "Money".equals(componentKey) || "Monitor".equals(componentKey)
                || "score".equals(componentKey) || "ProgressBar".equals(componentKey)) {
            //不处理异常数据
            String str = Util.null2String(fieldValue);
            // Numeric components must look like a number: 12.5 and -3 pass, abc is dropped, and an
            // empty string passes as empty content.
            String regEx = "(^-?[0-9]+.?[0-9]+$)|(^-?[0-9]+)";
            Pattern pat = Pattern.compile(regEx);
            Matcher mat = pat.matcher(str);
            if (!mat.find() && !StringUtils.isEmpty(str)) {
                return null;
            }
        }
        // Content defaults to the value's string form; position fields may replace it below.
        formDataDetailDto.setFieldId(fieldId);
        formDataDetailDto.setContent(Util.null2String(fieldValue));
        // A position value is a JSON object with address and location.lng and location.lat. For
        // {"address":"A","location":{"lng":"120.1","lat":"30.2"}} the content becomes A and
        // extendParams gets latitude 30.2 and longitude 120.1.
        if ("PositionComponent".equals(componentKey)) {
            //地址需要组合 地址和经纬度
            try {
                Map<String, Object> positionMap;
                // Values whose text contains a backslash are converted from their JSON form;
                // others are parsed as a JSON string. Any error, including a non-string value on
                // the second path, is swallowed and leaves the plain string content.
                if (fieldValue.toString().contains("\\")) {
                    positionMap = JSONUtil.convertBeanToMap(JSONUtil.stringify(fieldValue));
                } else {
                    positionMap = (Map<String, Object>) JSONUtil.parse((String) fieldValue, Map.class);
                }
                String address = Util.null2String(positionMap.get("address"));
                Object location = positionMap.get("location");
                // Coordinates are attached only when address, lng and lat are all present;
                // otherwise the whole value string stays as content.
                if (StringUtils.isNotBlank(address) && !Objects.isNull(location)
                        && (location instanceof Map)) {
                    Map<String, Object> locationMap =
                            JSONUtil.convertBeanToMap(location);
                    String lng = Util.null2String(locationMap.get("lng"));
                    String lat = Util.null2String(locationMap.get("lat"));
                    if (StringUtils.isNotBlank(lng) && StringUtils.isNotBlank(lat)) {
                        Map<String, String> extPositionMap = new HashMap<>();
                        extPositionMap.put("latitude", lat);
                        extPositionMap.put("longitude", lng);
                        formDataDetailDto.setExtendParams(extPositionMap);
                        formDataDetailDto.setContent(address);
                    }
                }
            } catch (Exception e) {
            }
        } else if ("FileComponent".equals(componentKey) ||
                "ImageComponent".equals(componentKey)) {
            //文件字段不需要复制
            try {
                // File and image values are marked as not to be copied when saved.
                formDataDetailDto.setNeedCopy(false);
            } catch (Exception e) {
            }
        }
        // Main-table values get no row index; sub-table values and conditions carry the index of
        // their row.
        if (dataIndex != null) {
            formDataDetailDto.setDataIndex(dataIndex);
        }
        return formDataDetailDto;
    }

    public Map<String, Object> preCheckParam(Map<String, Object> datajson) {
        // Validates the flat shape and returns its header as a fresh map. objId and tenantKey are
        // required; operator is not checked here, but the later employee lookup rejects a missing
        // one.
        if (Objects.isNull(datajson)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(),
                    "参数错误,传入参数datajson没有内容，请检查!");
        }
        Object header = datajson.get("header");
        if (Objects.isNull(header)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,传入参数header不能为空!");
        }
        Map hearderMsg = Maps.newHashMap();
        // A header that cannot go through the JSON round trip is logged and leaves an empty map,
        // which then fails the objId check.
        try {
            hearderMsg = JSONUtil.parse(JSONUtil.stringify(header), Map.class);
        } catch (Exception e) {
            logger.error("preCheckParam:{}", datajson, e);
        }
        if (StringUtils.isEmpty(hearderMsg.get("objId"))) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,未传入参数objId");
        }
        String tenantKey = Util.null2String(hearderMsg.get("tenantKey"));
        // Falls back to the tenantKey header of the current HTTP request; outside a request thread
        // there is no fallback and the check below throws.
        if (StringUtils.isEmpty(tenantKey)) {
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            if (Objects.nonNull(requestAttributes)) {
                HttpServletRequest request = ((ServletRequestAttributes) requestAttributes)
                        .getRequest();
                hearderMsg.put("tenantKey", request.getHeader("tenantKey"));
            }
        }
        if (StringUtils.isEmpty(hearderMsg.get("tenantKey"))) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,tenantKey不能为空，请检查!");
        }

        return hearderMsg;
    }

    /**
     * Validates the wrapped shape {userid, datajson:{header, datas}} and returns the header as a
     * fresh map, adding operator from userid. The caller has already checked that the inner
     * datajson is a map.
     */
    public Map<String, Object> preCheckParam4Saas(Map<String, Object> datajson) {
        if (Objects.isNull(datajson)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(),
                    "参数错误,传入参数datajson没有内容，请检查!");
        }
        Object userid = datajson.get("userid");
        datajson = (Map) datajson.get("datajson");
        if (Objects.isNull(datajson)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(),
                    "参数错误,传入参数datajson没有内容，请检查!");
        }
        Object header = datajson.get("header");
        // Unlike the flat shape, the header must itself be a map here, not just non-null.
        if (Objects.isNull(header) || !(header instanceof Map)) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,传入参数header不能为空!");
        }
        Map<String, Object> hearderMsg =
                (Map<String, Object>) JSONUtil.parse(JSONUtil.stringify(header), Map.class);
        if (StringUtils.isEmpty(hearderMsg.get("objId"))) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,未传入参数objId");
        }
        String tenantKey = Util.null2String(hearderMsg.get("tenantKey"));
        if (StringUtils.isEmpty(tenantKey)) {
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            if (Objects.nonNull(requestAttributes)) {
                HttpServletRequest request = ((ServletRequestAttributes) requestAttributes)
                        .getRequest();
                hearderMsg.put("tenantKey", request.getHeader("tenantKey"));
            }
        }
        if (StringUtils.isEmpty(hearderMsg.get("tenantKey"))) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,tenantKey不能为空，请检查!");
        }
        // userid from the outer map takes priority over any operator in the header; one of the two
        // must be present.
        if (Objects.nonNull(userid)) {
            hearderMsg.put("operator", userid);
        }
        if (StringUtils.isEmpty(hearderMsg.get("operator"))) {
            throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "参数错误,未传入参数userid");
        }

        return hearderMsg;
    }

    /**
     * Runs the actions bound to a button key for one record id, by type: custom Java interfaces
     * one by one, then ESB actions in a single request. Failures are logged, never thrown, so
     * callers' results are not affected.
     */
    public void runCusAction(Long objId, String buttonKey, String dataId, SimpleEmployee user) {
        List<ButtonAction> buttonAction = buttonService.getButtonAction(objId, buttonKey, user);
        // 处理自定义按钮动作
        List<String> javaActionList = new ArrayList<>();
        List<String> dataRuleList = new ArrayList<>();
        List<String> esbRuleList = new ArrayList<>();
        // Actions typed system are skipped; types other than customInterface, datarule and esb are
        // ignored.
        for (ButtonAction action : buttonAction) {
            String actionType = action.getActionType();
            if ("system".equals(actionType)) {
                continue;
            }
            String actionId = Util.null2String(action.getId());
            switch (actionType) {
                case "customInterface":
                    javaActionList.add(Util.null2String(action.getInterfacePath()));
                    break;
                case "datarule":
                    dataRuleList.add(actionId);
                    break;
                case "esb":
                    esbRuleList.add(actionId);
                    break;
                default:
                    break;
            }
        }
        //自定义JAVA接口
        try {
            // Java actions run in list order in one try block, so an exception stops the remaining
            // Java actions while the ESB step still runs.
            if (javaActionList.size() > 0) {
                for (String javaActionPath : javaActionList) {
                    JavaActionRequest javaActionRequest = new JavaActionRequest();
                    javaActionRequest.setObjId(Util.null2String(objId));
                    javaActionRequest.setDataIds(dataId);
                    javaActionRequest.setInterfacePath(javaActionPath);
                    logger.info("EBDataSet".concat("Serice runCusAction dataRule runRuleRequest{}"),
                            JSONUtil.stringify(javaActionRequest));
                    javaActionService.doCustomAction(javaActionRequest, user);
                }
            }
        } catch (Exception e) {
            logger.error("runCusAction javaAction:", e);
        }
        //esb集成
        try {
            // All ESB ids go in one request as a comma-joined list, for example ids 11 and 12
            // become 11,12.
            if (esbRuleList.size() > 0) {
                RunEsbRequest runEsbRequest = new RunEsbRequest();
                runEsbRequest.setDataIds(dataId);
                runEsbRequest.setEsbActionIds(
                        esbRuleList.stream().collect(Collectors.joining(",")));
                logger.info(
                        "EBDataSet".concat("Serice runCusAction dataRule runRuleRequest{}"),
                        JSONUtil.stringify(runEsbRequest));
                esbActionService.runEsb(runEsbRequest, user);
            }
        } catch (Exception e) {
            logger.error("runCusAction esbRule:", e);
        }
    }

    /**
     * Returns false for an empty objId without consulting the table utility; otherwise the utility
     * decides.
     */
    private Boolean isPhysical(Long objId) {
        Boolean isPhysical = false;
        if (Util.isNotEmpty(objId)) {
            isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        }
        return isPhysical;
    }

}
