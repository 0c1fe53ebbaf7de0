/*
 * Writes form data for objects built on forms, and keeps each object's data row and search index
 * in step with it. Single-record DTO calls first fill base parameters from the object through
 * generateBaseParam, then call the form API, then optionally run dataPostProcess. That step syncs
 * or re-saves the object's data row through rebuildDataRight and then notifies full-text search,
 * and this order matters because a create swaps the form data id for the data row id. The batch
 * methods hand work to FormDataBatchUtil, run batch button actions and report into a
 * BatchAddResult. Most DTO methods turn a FormException into a DTO with dataId -1 and the message
 * in customParams, and return null for other failures.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.form.FreeFormService;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.common.form.dto.data.FormDataDetailDto;
import com.zalmevel.common.form.dto.data.FormDataDto;
import com.zalmevel.common.form.dto.data.FormDataDtoParam;
import com.zalmevel.common.form.dto.data.FormDataOptionDto;
import com.zalmevel.common.form.exception.FormException;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormDataAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.util.Bean2Map;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldDataDetail;
import com.zalmevel.ebuilder.form.base.request.databatch.BatchAddResult;
import com.zalmevel.ebuilder.form.base.service.field.EBFormFieldService;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitUtil;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.ObjNotExistException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.FormDataBatchDealDto;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.rpc.FreeFormRPCService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class DataFieldUtil {

    /**
     * Used for the lookup, and for the save when only the form is written; other saves go through
     * ebuilderFreeFormService with the object's app id.
     */
    @Autowired
    @Qualifier(value = "ebuilderFormFreeFormService")
    private FreeFormService freeFormService;

    @Autowired
    private FreeFormRPCService ebuilderFreeFormService;
    @Autowired
    private FormLayoutVersionService formLayoutVersionService;

    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormDataService formDataService;
    @Autowired
    private FormDataAPIService formDataAPIService;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private EBFormFieldService ebFormFieldService;
    @Autowired
    private FormDataBatchUtil formDataBatchUtil;
    @Autowired
    private DataService dataService;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private PhysicalTableDataService physicalTableDataService;
    @Autowired
    private SendESNotification sendESNotification;
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    private static final Logger logger = LoggerFactory.getLogger(DataFieldUtil.class);

    //修改表单字段值
    public void changeFormFieldsValue(Long formDataId, List<FieldDataDetail> fieldDataDetailList, SimpleEmployee simpleEmployee) {
        // Passes onlyForm=false, so the save goes through the RPC service with the owning object's
        // app id.
        changeFormFieldsValue(formDataId, fieldDataDetailList, simpleEmployee, false);
    }

    public void changeFormFieldsValue(Long formDataId, List<FieldDataDetail> fieldDataDetailList, SimpleEmployee simpleEmployee, boolean onlyForm) {
        FormData formData = null;
        // A failed lookup (or a row that is not found) and a failed save are logged and rethrown,
        // so the caller learns that the field values were not saved.
        try {
            FormData tempFormData = freeFormService.getFormdataById(formDataId, simpleEmployee);
            //已删的
            boolean delete = tempFormData != null && tempFormData.isDelete();
            // A deleted row is skipped silently: nothing is saved and no search notification is
            // sent.
            if (delete) {
                logger.info("changeFormFieldsValue dataId:{}, is delete", formDataId);
                return;
            }

            // Works on a shallow copy, so the data details set below go onto the copy and not onto
            // the object the lookup returned.
            formData = new FormData();
            BeanUtils.copyProperties(tempFormData, formData);
        } catch (Exception e) {
            logger.error("getFormdataById==formDataId:" + formDataId + "<<<" + e.getMessage() + ","
                    + ExceptionUtils.getStackTrace(e), e);
            throw new RuntimeException(e);
        }
        // Keeps input order and any duplicates; the same list drives the field metadata lookup and
        // tells the save which fields it may touch.
        List<Long> fieldIds = new ArrayList<>();
        for (FieldDataDetail fieldDataDetail : fieldDataDetailList) {
            Long fieldId = fieldDataDetail.getFieldId();
            fieldIds.add(fieldId);
        }
        // Input ids missing from this map get an empty component key in getDataDetails and fall
        // into its generic option branch.
        Map<Long, FormField> fieldIdFormFieldMap = ebFormFieldService.getFormFieldbyFieldIds(fieldIds, simpleEmployee);
        List<FormDataDetail> formDataDetailList = getDataDetails(fieldDataDetailList, fieldIdFormFieldMap, simpleEmployee);
        if (Objects.nonNull(formData)) {
            formData.setDataDetails(formDataDetailList);
        }
        try {
            logger.info("changeFormFieldsValue:{}, onlyForm:{}, formdata:{}", formDataId, onlyForm, Bean2Map.bean2Map(formData));

            String tenantKey = simpleEmployee.getTenantKey();
            // The object id is resolved from the form's id and kept as a string, because the
            // full-search check below takes it in that form.
            String objId = Util.null2String(objDao.getObjIdByFormId(tenantKey, formData.getForm().getId()));
            // onlyForm writes through the local form service without an app id; otherwise the
            // owning Obj is loaded to supply its app id to the RPC save.
            if (onlyForm) {
                freeFormService.saveFieldData(formData, fieldIds, "", null, simpleEmployee);
            } else {
                Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), simpleEmployee.getTenantKey());
                ebuilderFreeFormService.saveFieldData(obj.getAppId(), formData, fieldIds, "", null, simpleEmployee);
            }
            // The search index is keyed by the object's data row id, not the form data id, so that
            // id is looked up before notifying; sendESNotification below passes the same code 2.
            if (sendESNotification.checkEnableFullSearchByObjId(objId, tenantKey)) {
                String dataId = dataDao.getDataIdByFormDataId(tenantKey, formDataId);
                //发送通知更新搜索
                sendESNotification.sendDataNotification(dataId, tenantKey, 2);
            }
        } catch (Exception e) {
            logger.error("saveFieldData==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
            throw new RuntimeException(e);
        }
    }


    //保存表单字段值
    public Map<String, Object> saveFormFieldsValue(Long objId,
                                                   List<FieldDataDetail> fieldDataDetailList,
                                                   SimpleEmployee employee){
        // Runs before any form data is created, so a tenant over its add limit stops here with
        // nothing written.
        AddDataLimitUtil.checkThrowExp(employee.getTenantKey());
        logger.info("saveFormFieldsValue>>go>>objId={}", objId);
        //1.根据objId获得formId
        Long formId = objDao.getFormIdById(objId, employee.getTenantKey());
        //2.根据formId获得版本
        FormLayoutVersion formLayoutVersion = formLayoutVersionService.getByFormId(formId);
        //3.根据版本获得freeFormdata
        FormData formData = formDataService.createFormData(formLayoutVersion, employee, false);
        //4.根据fieldDataDetailList更改freeFormdata的表单字段值

        //4.1获取传入fieldId集合
        List<Long> fieldIds = new ArrayList<>();
        for (FieldDataDetail fieldDataDetail : fieldDataDetailList) {
            fieldIds.add(fieldDataDetail.getFieldId());
        }
        //4.2获取传入fieldId与formField的映射
        Map<Long,FormField> fieldIdFormFieldMap = ebFormFieldService.getFormFieldbyFieldIds(fieldIds, employee);
        //4.3将传入的表单字段值封装成formdatadetail
        List<FormDataDetail> dataDetails = getDataDetails(fieldDataDetailList, fieldIdFormFieldMap, employee);
        // Replaces any details the new form data had with the ones built from the input list.
        formData.setDataDetails(dataDetails);

        logger.info("saveFormFieldsValue objId:{}, emp:{}, datadetail:{} fieldIdFormFieldMap:{}, fieldIds:{}", objId, employee.getEmployeeId(), JSONObject.toJSONString(dataDetails), JSONObject.toJSONString(fieldIdFormFieldMap), JSONObject.toJSONString(fieldIds));

        //5.保存freeFormData
        formData = formAPIService.saveFormData(formData, employee);

        // Falls back to -1 when the save returns no id; that value is then passed on to
        // syncFormData as the form data id.
        long form_data_id = Util.getLongValue(formData.getId(), -1L);
        logger.info("saveFormFieldsValue>>go>>form_data_id={}", form_data_id);
        //6.temp_data
        Map<String, Object> data = syncFormData(form_data_id, objId, formId, null, employee);
        // If syncFormData fails internally it throws, so no add event is published.
        String dataId = Util.null2String(data.get("id"));
        // The add event is published with the data row id, after the data row exists.
        DataChangeEventUtil.publish4Add(objId, Collections.singletonList(dataId), employee);
        return data;
    }

    //获取该数据每个字段封装后的集合
    public List<FormDataDetail> getDataDetails(List<FieldDataDetail> fieldDataDetailList,
                                               Map<Long,FormField> fieldIdFormFieldMap,
                                               SimpleEmployee simpleEmployee){
        //每个字段封装后的集合
        List<FormDataDetail> formDataDetailList = new ArrayList<>();
        // Returns an empty list when either the inputs or the field metadata map is empty, so no
        // details are built without metadata.
        if (Util.isEmpty(fieldDataDetailList)||Util.isEmpty(fieldIdFormFieldMap)) {
            return formDataDetailList;
        }
        List<Long> fieldIds = fieldDataDetailList.stream().map(FieldDataDetail::getFieldId).collect(Collectors.toList());
        for (FieldDataDetail fieldDataDetail : fieldDataDetailList) {
            Long fieldId = fieldDataDetail.getFieldId();
            FormDataDetail fd = new FormDataDetail();

            FormField formField = fieldIdFormFieldMap.get(fieldId);
            // A field absent from the map gets an empty key, which matches none of the named
            // branches and lands in the generic option branch at the end.
            String compenentKey = Util.isEmpty(formField) ? "" : formField.getComponentKey();
            if(ComponentKeyAndDesc.isHrmMultiSelect(compenentKey)){
                List<FormDataOption> dataOptions = new ArrayList<>();
                // Expects a non-null comma-separated value; for example "12,,34" gives options 12
                // and 34 because the empty middle entry is skipped below.
                List<String> values = Arrays.asList(fieldDataDetail.getValue().split(","));
                Map<String, Map<String, Object>> optionObj = fieldDataDetail.getOptionObj();
                for (String value : values) {
                    if(Util.isEmpty(value)){
                        continue;
                    }
                    FormDataOption dataOption = new FormDataOption();
                    // Display text comes from the content map, keyed by each option id.
                    String content = fieldDataDetail.getContent().get(value);
                    String type =null;
                    if(fieldDataDetail.getType()!=null){
                        type =fieldDataDetail.getType().get(value);
                        // When a type map is given, each id must map to the name of a ModuleSource
                        // constant, because enum valueOf rejects anything else, null included.
                        dataOption.setType(ModuleSource.valueOf(type));
                    }
                    dataOption.setContent(content);
                    dataOption.setOptionId(value);

                    // Extra per-person option data is attached only for the EmployeeShare
                    // component; other person pickers keep only id, type and content.
                    if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(compenentKey)) {
                        dataOption.setOptionObj(optionObj.get(value));
                    }

                    dataOptions.add(dataOption);
                }
                fd.setDataOptions(dataOptions);

            }else if("Text".equals(compenentKey) || "NumberComponent".equals(compenentKey)
                    || "Money".equals(compenentKey) || "Email".equals(compenentKey)
                    || "Phone".equals(compenentKey) || "Mobile".equals(compenentKey)
                    || "IDCard".equals(compenentKey) || "DateComponent".equals(compenentKey)
                    || "TimeComponent".equals(compenentKey) || "DateInterval".equals(compenentKey)
                    || "ProgressBar".equals(compenentKey) || "Raty".equals(compenentKey)){
                // Scalar components store the raw value string as content, with no options built.
                fd.setContent(fieldDataDetail.getValue());
            }else if("Switch".equals(compenentKey)){
                List<FormDataOption> dataOptions = new ArrayList<>();
                FormDataOption formDataOption = new FormDataOption();
                // A switch is stored as a single option whose id is the raw value.
                formDataOption.setOptionId(fieldDataDetail.getValue());
                dataOptions.add(formDataOption);
                fd.setDataOptions(dataOptions);
            }else if("TextArea".equals(compenentKey)){
                FormDataText dataText = new FormDataText();
                dataText.setContent(fieldDataDetail.getValue());
                // Plain and rich text are kept together in a FormDataText, and the rich text is
                // also set on the detail itself.
                dataText.setRichContent(fieldDataDetail.getValueSpan());
                fd.setDataText(dataText);
                //兼容原逻辑保存
                fd.setRichContent(dataText.getRichContent());
            }else if ("PositionComponent".equals(compenentKey)){
                Map<String, String> content = fieldDataDetail.getContent();

                // Coordinates come from the content map under "latitude" and "longitude" and are
                // parsed to doubles, while the raw value stays as content.
                fd.setLatitude(Util.getDoubleValue(content.get("latitude")));
                fd.setLongitude(Util.getDoubleValue(content.get("longitude")));
                fd.setContent(fieldDataDetail.getValue());

            } else if ("FileComponent".equals(compenentKey)){
                List<FormDataOption> dataOptions = new ArrayList<>();
                // Unlike the person branch, empty entries are not skipped: an empty value gives
                // one option with an empty id, since "".split(",") returns [""].
                List<String> values = Arrays.asList(fieldDataDetail.getValue().split(","));
                for (String value : values) {
                    FormDataOption dataOption = new FormDataOption();
                    String content = fieldDataDetail.getContent().get(value);
                    // Same as the file branch, except that options are typed image instead of
                    // file.
                    dataOption.setType(ModuleSource.file);
                    dataOption.setOptionId(value);
                    dataOption.setContent(content);
                    dataOptions.add(dataOption);
                }
                fd.setDataOptions(dataOptions);
            }else if ("ImageComponent".equals(compenentKey)){
                List<FormDataOption> dataOptions = new ArrayList<>();
                List<String> values = Arrays.asList(fieldDataDetail.getValue().split(","));
                for (String value : values) {
                    FormDataOption dataOption = new FormDataOption();
                    String content = fieldDataDetail.getContent().get(value);
                    dataOption.setType(ModuleSource.image);
                    dataOption.setOptionId(value);
                    dataOption.setContent(content);
                    dataOptions.add(dataOption);
                }
                fd.setDataOptions(dataOptions);
            }else if(ComponentKeyAndDesc.isCascadeField(compenentKey)){
                List<FormDataOption> dataOptions = new ArrayList<>();
                // Cascade values are split on ";" rather than ",", and a null value is turned into
                // a string first, so "a;b" gives options a and b.
                List<String> values = Arrays.asList(Util.null2String(fieldDataDetail.getValue()).split(";"));
                for (String value : values) {
                    FormDataOption dataOption = new FormDataOption();
                    String content = fieldDataDetail.getContent().get(value);
                    dataOption.setOptionId(value);
                    dataOption.setContent(content);

                    dataOptions.add(dataOption);
                }
                fd.setDataOptions(dataOptions);
            }else{
                List<FormDataOption> dataOptions = new ArrayList<>();
                // Generic option branch: a comma-separated value of option ids with display text
                // looked up per id.
                List<String> values = Arrays.asList(fieldDataDetail.getValue().split(","));
                for (String value : values) {
                    FormDataOption dataOption = new FormDataOption();
                    String content = fieldDataDetail.getContent().get(value);

                    // Entries with neither id nor text are dropped, and text without an id keeps a
                    // null id. For example, "1,,3" with content {"": "Other"} gives options 1,
                    // (null, "Other") and 3.
                    if(Util.isEmpty(value) && Util.isEmpty(content)) {
                        continue;
                    }
                    if (Util.isEmpty(value)) {
                        dataOption.setOptionId(null);
                    } else {
                        dataOption.setOptionId(value);
                    }
                    dataOption.setContent(content);
                    dataOptions.add(dataOption);
                }
                fd.setDataOptions(dataOptions);
            }
            // These are set on every detail whatever branch built its value.
            fd.setDataIndex(fieldDataDetail.getDataIndex());
            fd.setSubForm(fieldDataDetail.getSubForm());
            fd.setTenantKey(simpleEmployee.getTenantKey());
            fd.setFormField(formField);

            formDataDetailList.add(fd);
        }
        return formDataDetailList;
    }


  public List<FormDataDetailDto> fieldDataDetail2FormDataDetailDto(List<FieldDataDetail> fieldDataDetailList,
                                                       Map<Long, FormField> fieldIdFormFieldMap,
                                                       SimpleEmployee simpleEmployee) {
        List<FormDataDetailDto> formDataDetailDtos = new ArrayList<>();
        // The built details are used only to test for emptiness, which happens when the input list
        // or the metadata map is empty; the DTOs below are built again from the raw input.
        List<FormDataDetail> dataDetails = getDataDetails(fieldDataDetailList, fieldIdFormFieldMap, simpleEmployee);
        if (Util.isEmpty(dataDetails)) {
            return formDataDetailDtos;
        }
        for (FieldDataDetail fieldDataDetail : fieldDataDetailList) {
            Long fieldId = fieldDataDetail.getFieldId();
            FormDataDetailDto formDataDetailDto = new FormDataDetailDto();

            FormField formField = fieldIdFormFieldMap.get(fieldId);
            String componentKey = Util.isEmpty(formField) ? "" : formField.getComponentKey();

            formDataDetailDto.setFieldId(Util.getLongValue(fieldId));
            // Raw value is the default content; the branches below change it for option, rich text
            // and position fields.
            formDataDetailDto.setContent(fieldDataDetail.getValue());
            formDataDetailDto.setDataIndex(fieldDataDetail.getDataIndex());
            // Sub-form id is copied only when both the sub-form and its id are present.
            if (Util.isNotEmpty(fieldDataDetail.getSubForm()) && Util.isNotEmpty(fieldDataDetail.getSubForm().getId())) {
                formDataDetailDto.setSubFormId(fieldDataDetail.getSubForm().getId());
            }
            if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                List<FormDataOptionDto> dataOptions = new ArrayList<>();
                List<String> values = Arrays.asList(fieldDataDetail.getValue().split(","));
                Map<String, Map<String, Object>> optionObj = fieldDataDetail.getOptionObj();
                for (String value : values) {
                    if (Util.isEmpty(value)) {
                        continue;
                    }
                    FormDataOptionDto dataOptionDto = new FormDataOptionDto();
                    String content = fieldDataDetail.getContent().get(value);
                    String type = null;
                    if (fieldDataDetail.getType() != null) {
                        type = fieldDataDetail.getType().get(value);
                        // Same precondition as in getDataDetails: the type entry must name a
                        // ModuleSource constant.
                        dataOptionDto.setType(ModuleSource.valueOf(type));
                    }
                    dataOptionDto.setContent(content);
                    dataOptionDto.setOptionId(value);

                    if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(componentKey)) {
                        dataOptionDto.setOptionObj(optionObj.get(value));
                    }
                    dataOptions.add(dataOptionDto);
                }
                formDataDetailDto.setDataOptions(dataOptions);
            } else if (ComponentKeyAndDesc.isOptionKey(componentKey) && Util.isNotEmpty(fieldDataDetail.getOptionObj())) {
                //多选下拉
                List<FormDataOptionDto> dataOptions = new ArrayList<>();
                Map<String, Map<String, Object>> optionObj = fieldDataDetail.getOptionObj();
                for (Map.Entry<String, Map<String, Object>> stringMapEntry : optionObj.entrySet()) {
                    FormDataOptionDto dataOptionDto = new FormDataOptionDto();
                    String optionId = stringMapEntry.getKey();
                    Map<String, Object> optionMap = stringMapEntry.getValue();
                    // Display text is read from the option's own map under its own id, so option
                    // "7" takes its text from optionObj["7"]["7"].
                    String content = Util.null2String(optionMap.get(optionId));
                    dataOptionDto.setOptionObj(optionMap);
                    dataOptionDto.setOptionId(optionId);
                    dataOptionDto.setContent(content);
                    dataOptions.add(dataOptionDto);
                }
                //内容信息不存储，统一用optionId和content 此处内容为空 避免原content值 与 i18n内容不一致
                formDataDetailDto.setContent(null);
                formDataDetailDto.setDataOptions(dataOptions);
            } else if (ComponentKeyAndDesc.TextArea.getComponentKey().equalsIgnoreCase(componentKey)) {
                String valueSpan = fieldDataDetail.getValueSpan();
                // Rich text replaces the plain content only when non-empty; the key comparison
                // ignores case here.
                if (Util.isNotEmpty(valueSpan)) {
                    formDataDetailDto.setContent(valueSpan);
                }
            }else if (ComponentKeyAndDesc.isPosition(componentKey)) {
                // Coordinates are passed on as strings in extended params and are not parsed to
                // doubles as getDataDetails does.
                Map<String, String> extPositionMap = new HashMap<>(2);
                Map<String, String> content = fieldDataDetail.getContent();

                extPositionMap.put("latitude", Util.null2String(content.get("latitude")));
                extPositionMap.put("longitude", Util.null2String(content.get("longitude")));
                formDataDetailDto.setExtendParams(extPositionMap);
            }
            formDataDetailDtos.add(formDataDetailDto);
        }
        return formDataDetailDtos;
    }

    public FormDataDto createFormData(Long objId, FormDataDto formDataDto, SimpleEmployee employee){
        FormDataDto formData = null;
        try {
            // The add-limit check, like every other step, runs inside the try, so its exception is
            // mapped or swallowed according to the catch below.
            AddDataLimitUtil.checkThrowExp(employee.getTenantKey());
            generateBaseParam(objId, formDataDto, employee);
            logger.info("createFormData==objId:{}, formDataDto:{}, employee:{}", objId, JSONUtil.stringify(formDataDto),JSONUtil.stringify(employee));
            formData = formDataAPIService.createFormData(formDataDto, employee);
            // Runs with createData=true, so the object's data row is inserted and the returned
            // DTO's dataId becomes that row's id.
            dataPostProcess(objId, formData, employee, true);
        } catch (Exception e) {
            logger.error("createFormData==objId:{} err:", objId, e);
            // Both FormException and AppException become a DTO with dataId -1 and the message; any
            // other failure returns null. AppException is also what rebuildDataRight throws.
            if (e instanceof FormException || e instanceof AppException) {
                formData = new FormDataDto();
                HashMap<String, Object> formDataCusMap = new HashMap<>();
                formDataCusMap.put("msg", e.getMessage());
                formData.setDataId(-1L);
                formData.setCustomParams(formDataCusMap);
            }
        }
        return formData;
    }

    /**
     * Updates existing form data and then re-saves its data row and notifies search through
     * dataPostProcess in update mode.
     */
    public FormDataDto saveFormData(Long objId, FormDataDto formDataDto, SimpleEmployee employee){
        FormDataDto formData = null;
        try {
            generateBaseParam(objId, formDataDto, employee);
            logger.info("saveFormData==objId:{}, formDataDto:{}, employee:{}", objId, JSONUtil.stringify(formDataDto),JSONUtil.stringify(employee));
            formData = formDataAPIService.saveFormData(formDataDto, employee);

            dataPostProcess(objId, formData, employee, false);
        } catch (Exception e) {
            logger.error("saveFormData==objId:{}, saveFormDataErr:", objId, e);
            // Only FormException is mapped here, so an AppException from rebuildDataRight makes
            // this method return null.
            if (e instanceof FormException) {
                formData = new FormDataDto();
                HashMap<String, Object> formDataCusMap = new HashMap<>();
                formDataCusMap.put("msg", e.getMessage());
                formData.setDataId(-1L);
                formData.setCustomParams(formDataCusMap);
            }
        }
        return formData;
    }

    /**
     * Saves fields with base parameters filled but, unlike saveFieldData, runs no update check and
     * no post-processing.
     */
    public FormDataDto saveFieldDataForMark(Long objId, FormDataDto formDataDto, SimpleEmployee employee) {
        FormDataDto formData = null;
        try {
            generateBaseParam(objId, formDataDto, employee);
            logger.error("createFormData==objId:{}, formDataDto:{}, employee:{}", objId, JSONUtil.stringify(formDataDto),JSONUtil.stringify(employee));
            formData = formDataAPIService.saveFieldData(formDataDto, employee);
        } catch (Exception e) {
            logger.error("user:{}, objId:{}, saveFormDataErr:{}.", employee.getEmployeeId(), objId, e);
            if (e instanceof FormException) {
                formData = new FormDataDto();
                HashMap<String, Object> formDataCusMap = new HashMap<>();
                formDataCusMap.put("msg", e.getMessage());
                formData.setDataId(-1L);
                formData.setCustomParams(formDataCusMap);
            }
        }
        return formData;
    }

    public FormDataDto saveFieldData(Long objId, FormDataDto formDataDto, SimpleEmployee employee) {
        // Runs with post-processing on, so the data row is re-saved and search is notified.
        return saveFieldData(objId, formDataDto, employee, true);
    }

    public FormDataDto saveFieldData(Long objId, FormDataDto formDataDto, SimpleEmployee employee,boolean needPostProcess){
        FormDataDto formData = null;
        try {
            // The update check runs before the base parameters are filled, inside the try, so its
            // exceptions follow the same catch rules.
            FormDataBatchUtil.checkDataUpdate(objId, Collections.singletonList(formDataDto), employee);
            generateBaseParam(objId, formDataDto, employee);
            logger.info("saveFieldData==objId:{}, formDataDto:{}, employee:{}", objId, JSONUtil.stringify(formDataDto), JSONUtil.stringify(employee));

            LocalDateTime t0 = LocalDateTime.now();
            formData = formDataAPIService.saveFieldData(formDataDto, employee);
            logger.info("saveFieldData==objId:{},end form handle, cost:{}",objId,Duration.between(t0, LocalDateTime.now()).toMillis());
            // With needPostProcess false, the data row is not re-saved and search is not notified;
            // callers doing that themselves pass false.
            if (needPostProcess) {
                dataPostProcess(objId, formData, employee, false);
            }
        } catch (Exception e) {
            logger.error("saveFieldData==objId:{}, saveFormDataErr:", objId, e);
            if (e instanceof FormException) {
                formData = new FormDataDto();
                HashMap<String, Object> formDataCusMap = new HashMap<>();
                formDataCusMap.put("msg", e.getMessage());
                formData.setDataId(-1L);
                formData.setCustomParams(formDataCusMap);
            }
        }
        return formData;
    }

    /**
     * Saves sub-form rows without generateBaseParam: no object lookup is done and only the module
     * is set, so the form id must already be on the DTO.
     */
    public FormDataDto saveDetailData(Long subFormId, FormDataDto formDataDto, SimpleEmployee employee){
        FormDataDto formData = null;
        try {
            formDataDto.setModule("ebuilderform");
            logger.info("saveDetailData==formDataDto:{}, employee:{}, subFormId:{}", JSONUtil.stringify(formDataDto),JSONUtil.stringify(employee), subFormId);
            formData = formDataAPIService.saveSubFormData(formDataDto, subFormId, employee);
        } catch (Exception e) {
            logger.error("user:{}, subFormId:{}, saveFormDataErr:{}.", employee.getEmployeeId(), subFormId, e);
            if (e instanceof FormException) {
                formData = new FormDataDto();
                HashMap<String, Object> formDataCusMap = new HashMap<>();
                formDataCusMap.put("msg", e.getMessage());
                formData.setDataId(-1L);
                formData.setCustomParams(formDataCusMap);
            }
        }
        return formData;
    }

    /**
     * Order is required: on create, rebuildDataRight swaps the DTO's dataId from the form data id
     * to the data row id, which sendESNotification then uses directly.
     */
    private void dataPostProcess(Long objId, FormDataDto formDataDto, SimpleEmployee employee, boolean createData) {
        rebuildDataRight(objId, formDataDto, employee, createData);
        sendESNotification(objId, employee.getTenantKey(), formDataDto, createData);
    }

    //根据objId填充表单数据的基础参数
    private FormDataDto generateBaseParam(Long objId, FormDataDto formDataDto, SimpleEmployee employee) {
        // Throws ObjNotExistException for an unknown object; callers map it only if it is a
        // FormException or AppException.
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        if (Util.isEmpty(obj)) {
            throw new ObjNotExistException();
        }
        Long formId = Util.getLongValue(obj.getFormId());
        // Mutates and returns the same DTO: form id from the object, fixed module, monitoring on,
        // data index updates off.
        formDataDto.setFormId(formId);
        formDataDto.setModule("ebuilderform");
        formDataDto.setExecMonitor(true);
        formDataDto.setNeedUpdateDataIndex(false);

        //共享表单取选项新名称
        boolean shareTable = Util.isEmpty(obj.getTableType());
        if (shareTable) {
            formDataDto.setGetOptionNewName(true);
        }

        return formDataDto;
    }

    /**
     * List variant takes the form id directly, does no object lookup, and never sets the
     * option-name flag.
     */
    private List<FormDataDto> generateBaseParam(Long formId, List<FormDataDto> formDataDtoList, SimpleEmployee employee) {
        for (FormDataDto formDataDto : formDataDtoList) {
            formDataDto.setFormId(formId);
            formDataDto.setModule("ebuilderform");
            formDataDto.setExecMonitor(true);
            formDataDto.setNeedUpdateDataIndex(false);
        }
        return formDataDtoList;
    }

    //根据form_data_id和obj_id同步temp_data
    private Map<String, Object> syncFormData(Long form_data_id,Long objId,Long formId,
                                             FormDataDto formDataDto, SimpleEmployee employee){
        Map<String,Object> data = new HashMap<>();
        // Row defaults for a new data row; "name" is null and the flow fields are empty.
        data.put("data_status","1");
        data.put("form_data_id",form_data_id);
        data.put("obj_id",objId);
        data.put("formId", formId);
        data.put("flowId",-1);
        data.put("name",null);
        data.put("flowStatus","");
        data.put("currentStep","");
        data.put("from","");
        // Classification level and expiry are copied only when a DTO with custom params is given;
        // the saveFormFieldsValue path passes null and skips them.
        if(Util.isNotEmpty(formDataDto) && Util.isNotEmpty(formDataDto.getCustomParams())){
            Map<String,Object> customParams = formDataDto.getCustomParams();
            //数据密级：密级等级、到期时间；
            String classification = Util.null2String(customParams.get("classification"));
            String classificationExpire = Util.null2String(customParams.get("classificationExpire"));
            data.put("classificationLevel",classification);
            data.put("classificationExpire",classificationExpire);
        }
        try {
            logger.info("saveFormFieldsValue>>go>>addData>>go");
            Map<String, Object> dataMap = new HashMap<>();
            // The object decides the storage: physical table objects use the physical table
            // service, and all others use the shared data service.
            boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(Util.getLongValue(Util.null2String(data.get("obj_id"))), employee.getTenantKey());
            if (isPhysical) {
                //物理表单
                dataMap = physicalTableDataService.addData(employee, data, "");
            } else {
                //默认共享表单
                dataMap = dataService.addData(employee, data, "");
            }
            // The new row id is stored as a string under "id" in the same map that is returned,
            // which is how callers read it.
            data.put("id", Util.null2String(dataMap.get("id")));
        } catch (Exception e) {
            logger.error("error", e);
            // Any failure is logged and rethrown unchecked, so callers publish no events and
            // rebuildDataRight wraps it in an AppException.
            throw new RuntimeException(e);
        }
        return data;
    }

    public List<FormDataDto> createFormDatas(String listId,Long objId, List<FormDataDto> formDataDtoList, SimpleEmployee employee,BatchAddResult batchAddResult){
        // The list id is ignored; the call is passed straight to the four-argument overload.
        return createFormDatas(objId, formDataDtoList, employee, batchAddResult);
    }

    public List<FormDataDto> createFormDatas(Long objId, List<FormDataDto> formDataDtoList, SimpleEmployee employee, BatchAddResult batchAddResult) {
        List<FormDataDto> formDataDtos = null;
        try {
            logger.info("createFormData==objId:{}, formDataDto:{}, employee:{}", objId, JSONUtil.stringify(formDataDtoList), JSONUtil.stringify(employee));
            final Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
            // Checks that the object is handled by this runtime before anything is saved.
            ebRuntimeHelper.checkCorrectRouteByObj(obj);
            // Post-processing runs synchronously during the batch save, and button actions are
            // left to doBatchSaveAction1 below, so they run once for the whole batch.
            FormDataBatchDealDto formDataBatchDealDto = FormDataBatchDealDto.FormDataBatchDealDtoBuilder.builder().buildObjId(Util.getLongValue(objId)).buildNeedPostProcess(true)
                    .buildAsyncPostProcess(false).buildDoAction(false).build();

            // The "before" event carries no ids because none exist yet; the "after" event below
            // carries the saved ids.
            DataChangeEventUtil.publish4AddV2(objId, null, employee, "before");
            FormDataDtoParam formDataDtoParam = FormDataBatchUtil.buildFormDataDtoParam(formDataDtoList, true, true);
            formDataDtos = formDataBatchUtil.saveFormDatas(formDataBatchDealDto, formDataDtoParam, employee);

            // Ids are turned into strings so they can be passed to the button actions and joined
            // into successedIds.
            List<String> dataIds = formDataDtos.stream().map(e1 -> StringUtils.toString(e1.getDataId())).collect(Collectors.toList());

            String msg = SystemEnv.getHtmlLabelName(190451, "批量新增成功");
            if (Util.isNotEmpty(dataIds)) {
                String actionType = "batchAddSave";
                // The saved ids are passed as both id lists to the batch button action.
                Map<String, Object> actionResult = buttonService.doBatchSaveAction1(objId, actionType, dataIds, dataIds, employee);
                batchAddResult.setActionResult(true);
                if (Util.isNotEmpty(actionResult)) {
                    // Any failure text is appended to the success label and marks the action
                    // result false; success text is appended after it. For example, "batch added"
                    // + " 2 failed" + " 3 ok".
                    if (Util.isNotEmpty(actionResult.get("failMsg"))) {
                        msg += " " + Util.null2String(actionResult.get("failMsg"));
                        batchAddResult.setActionResult(false);
                    }
                    if (Util.isNotEmpty(actionResult.get("successMsg"))) {
                        msg += " " + Util.null2String(actionResult.get("successMsg"));
                    }
                }
            }

            batchAddResult.setSuccessedIds(dataIds.stream().collect(Collectors.joining(",")));
            batchAddResult.setMsg(msg);
            batchAddResult.setBatchNum(Util.null2String(formDataBatchDealDto.getMonitorId()));

            // Reached only if nothing above threw; on failure no "after" event is published.
            DataChangeEventUtil.publish4AddV2(objId, dataIds, employee, "after");
        } catch (Exception e) {
            logger.error("createFormDatas ex：", e);
            // On failure only the message is set; the return is null if the batch save itself
            // threw, or the saved list if a later step threw.
            batchAddResult.setMsg(SystemEnv.getHtmlLabelName(190453, "批量新增失败") + "," + e.getMessage());
        }
        return formDataDtos;
    }


    public List<FormDataDto> saveBatchEdit(List<String> batchEditFields, Long objId, List<FormDataDto> formDataDtoList, SimpleEmployee employee, BatchAddResult batchAddResult) {
        List<FormDataDto> formDataDtos = new ArrayList<>();
        try {
            logger.info("saveBatchEdit==objId:{}, formDataDto:{}, employee:{}", objId, JSONUtil.stringify(formDataDtoList), JSONUtil.stringify(employee));
            final Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
            ebRuntimeHelper.checkCorrectRouteByObj(obj);

            // Unlike batch add, post-processing runs asynchronously and the batch save skips the
            // rights check.
            FormDataBatchDealDto formDataBatchDealDto = FormDataBatchDealDto.FormDataBatchDealDtoBuilder.builder().buildObjId(Util.getLongValue(objId)).buildNeedPostProcess(true).buildAsyncPostProcess(true).buildCheckRight(false).buildDoAction(false).build();

            FormDataDtoParam formDataDtoParam = FormDataBatchUtil.buildFormDataDtoParam(formDataDtoList);
            List<FormDataDto> formDataDtosRes = formDataBatchUtil.saveFieldDatas(formDataBatchDealDto, formDataDtoParam, employee);

            List<String> dataIds = formDataDtosRes.stream().map(e -> StringUtils.toString(e.getDataId())).collect(Collectors.toList());

            // An empty result counts as a failed batch edit: no button action is run and only the
            // failure message is set.
            if (Util.isNotEmpty(formDataDtosRes)) {
                String msg = SystemEnv.getHtmlLabelName(190454, "批量修改成功");

                String actionType = "batchEditSave";
                Map<String, Object> actionResult = buttonService.doBatchSaveAction1(objId, actionType, dataIds, dataIds, employee);

                batchAddResult.setActionResult(true);
                if (Util.isNotEmpty(actionResult)) {
                    if (Util.isNotEmpty(actionResult.get("failMsg"))) {
                        msg += " " + Util.null2String(actionResult.get("failMsg"));
                        batchAddResult.setActionResult(false);
                    }
                    if (Util.isNotEmpty(actionResult.get("successMsg"))) {
                        msg += " " + Util.null2String(actionResult.get("successMsg"));
                    }
                }

                batchAddResult.setSuccessedIds(dataIds.stream().collect(Collectors.joining(",")));
                batchAddResult.setMsg(msg);
                batchAddResult.setBatchNum(Util.null2String(formDataBatchDealDto.getMonitorId()));
            } else {
                batchAddResult.setMsg(SystemEnv.getHtmlLabelName(190455, "批量修改失败"));
            }
        } catch (Exception e) {
            logger.error("saveBatchEdit ex：", e);
            batchAddResult.setMsg(SystemEnv.getHtmlLabelName(190455, "批量修改失败"));
        }
        // Returns the empty list created above, never the saved DTOs, so callers get the outcome
        // only through batchAddResult.
        return formDataDtos;
    }

    private void rebuildDataRight(Long objId, FormDataDto formDataDto, SimpleEmployee employee, boolean createData) {
        try {
            // On create, the DTO's dataId still holds the form data id here; it is passed to
            // syncFormData and then replaced with the new data row's id.
            if (createData) {
                Map<String, Object> stringObjectMap = syncFormData(formDataDto.getDataId(),objId,formDataDto.getFormId(),formDataDto,employee);
                formDataDto.setDataId(Util.getLongValue(Util.null2String(stringObjectMap.get("id"))));
            } else {
                boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId, employee.getTenantKey());
                Map<String, Object> dataConfig = Maps.newHashMap();
                Long formDataId = formDataDto.getDataId();
                // Physical-table rows are re-saved from the stored physical record with only id,
                // form_data_id, name, data_status and obj_id.
                if (isPhysical) {
                    Obj obj = objDao.getObjById(objId);
                    PhysicalData physicalData = physicalTableUtil.getPhysicalDataByFormDataId(formDataId);
                    dataConfig.put("id", Util.null2String(physicalData.getFormTableId()));
                    dataConfig.put("form_data_id", Util.null2String(formDataId));
                    dataConfig.put("name", Util.null2String(physicalData.getName()));
                    dataConfig.put("data_status", Util.null2String(physicalData.getDataStatus()));
                    dataConfig.put("obj_id", obj.getId());
                    physicalTableDataService.updateData(employee, dataConfig);
                } else {
                    // A shared-table row not found for this form data id is re-saved from an empty
                    // map.
                    dataConfig = Util.emptyOr(dataDao.getSimpleDataByFormDataId(formDataId, employee.getTenantKey()), Maps.newHashMapWithExpectedSize(1));

                    //转为键不区分大小写的Map
                    dataConfig = EbuilderDBUtil.getCaseInsensitiveMap(dataConfig);

                    dataService.updateData(employee, dataConfig);
                }
            }
        } catch (Exception e) {
            logger.error("rebuildDataRightEx=objId:{},ex:",objId, e);
            // Every failure, including those from syncFormData, becomes an AppException with a
            // label code, which only createFormData maps to a -1 result.
            throw new AppException("接口重构数据权限异常,请查看日志!", 149922L);
        }
    }

    private void sendESNotification(Long objId, String tenantKey, FormDataDto formDataDto, boolean createData) {
        // Nothing is sent when full search is off for the object.
        if (sendESNotification.checkEnableFullSearchByObjId(StringUtils.toString(objId), tenantKey)) {
            //发送通知更新搜索; new data already holds the obj data row id (rebuildDataRight)
            String dataId = createData ? StringUtils.toString(formDataDto.getDataId())
                    : dataDao.getDataIdByFormDataId(tenantKey, formDataDto.getDataId());
            sendESNotification.sendDataNotification(dataId, tenantKey, 2);
        }
    }
}
