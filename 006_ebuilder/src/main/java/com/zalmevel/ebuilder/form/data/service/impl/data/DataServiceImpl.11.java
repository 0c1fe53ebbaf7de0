package com.zalmevel.ebuilder.form.data.service.impl.data;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.dto.form.FormTableDto;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.permission.FileRight;
import com.zalmevel.ebuilder.form.base.request.databatch.BatchMarkReadStateRequest;
import com.zalmevel.ebuilder.form.base.service.field.EBFormFieldService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.cmd.GetFormButtonsCmd;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dao.data.EbdfDataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
@AopClass
public class DataServiceImpl implements DataService {
    @Autowired
    private DataDao dataDao;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private DataLogUtil logUtil;

    @Autowired
    private ObjService objService;


    @Autowired
    private FieldService fieldService;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;


    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private EbdfDataDao ebdfDataDao;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private GetFormButtonsCmd getFormButtonsCmd;

    @Autowired
    private EBFormFieldService ebFormFieldService;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    @Override
    public Map<String, Object> markDataRead(Long objId, Long dataId, Integer readState, SimpleEmployee currentUser) {
        Obj obj = objDao.selectByPrimaryKey(objId, currentUser.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        Map<String, Object> response = new HashMap<>();
        // Both checks throw IllegalArgumentException with a localized message, and the permission
        // check runs only after they pass.
        Preconditions.checkArgument(checkObj(objId, currentUser.getTenantKey()), SystemEnv.getHtmlLabelName(190467L, "此表单") + ": " + objId + " " + SystemEnv.getHtmlLabelName(190468L, "不存在") + "！");
        Preconditions.checkArgument(checkDataById(currentUser.getTenantKey(), dataId), SystemEnv.getHtmlLabelName(189923L, "数据") + "id: " + dataId + " " + SystemEnv.getHtmlLabelName(190469L, "对应的数据不存在"));
        boolean hasRight = permissionUtils.checkDataRight(currentUser, objId, dataId, "1");
        if (!hasRight) {
            // When the form's data right for operation "1" fails, the flow view check can still
            // grant access.
            hasRight = checkFlowCanView(objId, dataId, currentUser, hasRight);
        }
        // Code 4004 in the response marks the permission failure. On success the map stays empty.
        if (!hasRight) {
            response.put("code", 4004);
            response.put("message", SystemEnv.getHtmlLabelName(190470L, "对不起") + "！" + SystemEnv.getHtmlLabelName(190471L, "您暂时没有权限") + "！");
            return response;
        }
        // Only a positive readState writes the "markread" operation log. Zero or a negative value
        // passes the checks but records nothing.
        if (readState > 0) {
            logUtil.operateLog(currentUser, "markread", String.valueOf(dataId), objId);
            logger.info("表单: {} 中的数据: {} 已被标记为已读", objId, dataId);
        }
        return response;
    }

    /**
     * The hasRight argument is overwritten, so the result depends only on the flow service.
     */
    private boolean checkFlowCanView(Long objId, Long dataId, SimpleEmployee currentUser, boolean hasRight) {
        hasRight = ebuilderFlowForFormService.chekFlowCanView(dataId, currentUser);
        return hasRight;
    }


    @Override
    public void markDataReadBatch(BatchMarkReadStateRequest batchMarkReadStateRequest) {
        Obj obj = objDao.selectByPrimaryKey(batchMarkReadStateRequest.getObjId(), batchMarkReadStateRequest.getSimpleEmployee().getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        List<Long> dataIds = batchMarkReadStateRequest.getDataIds();
        // The route check above still runs before an empty or null id list returns early.
        if (CollectionUtils.isEmpty(dataIds)) {
            return;
        }
        logger.info("表单: {} 开始执行批量已读逻辑, 操作数据量大小 = {}", batchMarkReadStateRequest.getObjId(), batchMarkReadStateRequest.getDataIds().size());
        // One operation log is written per data id, so duplicate ids produce duplicate logs.
        dataIds.forEach(dataId -> logUtil.operateLog(batchMarkReadStateRequest.getSimpleEmployee(), "markread", String.valueOf(dataId), batchMarkReadStateRequest.getObjId()));
        logger.info("表单: {} 执行批量已读逻辑完成, 操作数据量大小 = {}", batchMarkReadStateRequest.getObjId(), batchMarkReadStateRequest.getDataIds().size());
    }


    /**
     * @param objId          表单id
     * @param tenantKey      租户key
     * @description: 判断表单是否存在
     */
    private boolean checkObj(Long objId, String tenantKey) {
        String objName = objDao.getObjName(objId, tenantKey);
        return StringUtils.isNotBlank(objName);
    }


    /**
     * @param dataId 数据id
     * @description: 判断数据id对应的数据是否存在
     */
    private boolean checkDataById(String tenantKey, Long dataId) {
        Map<String, Object> data = dataDao.getDataByDataId(tenantKey, dataId);
        if (CollectionUtils.isEmpty(data)) {
            // Falls back to the physical table when the data table has no row with this id.
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            return Objects.nonNull(physicalData);
        }
        return true;
    }


    @Override
    public List<String> syncDataByFormDataIds(SimpleEmployee user, List<Long> formDataIds, List<String> batchEditFields) {
        List<Data> datas = dataDao.getDataByFormDataIds(user.getTenantKey(), formDataIds);
        List<String> dataIds = syncData(user, datas, true, batchEditFields);
        return dataIds;
    }


    private List<String> syncData(SimpleEmployee user, List<Data> datas, boolean clearOrgs, List<String> batchEditFields) {
        ArrayList<String> resultIds = new ArrayList<>();
        if (CollectionUtils.isEmpty(datas)) {
            return resultIds;
        }
        List<Long> formDataIds = datas.stream().map(Data::getFormDataId).collect(Collectors.toList());
        // If two rows share a formDataId, the later row's id wins, and only that EbdfData row is
        // updated for the shared form data.
        Map<Long, Long> formDataIdMap = datas.stream().collect(Collectors.toMap(Data::getFormDataId, BaseEntity::getId, (oldValue, newValue) -> newValue));
        // The object id comes from the first row only, so every row in datas is assumed to belong
        // to the same form.
        List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(user.getTenantKey(), datas.get(0).getObjId()); //去除对应的删除字段
        if (fields == null || fields.isEmpty()) {
            return resultIds;
        }
        // Only fields whose id, as a string, appears in batchEditFields are kept, so a null or
        // empty batchEditFields syncs nothing. A null list also throws here, because contains is
        // called on it.
        fields = fields.stream().filter(field1 -> batchEditFields.contains(Util.null2String(field1.getId()))).collect(Collectors.toList());//去除不同步的字段
        //先取出所有字段对应的field_id
        List<Long> fieldDataIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
        Map<String, Integer> fieldIdNumbersMap = new HashMap<>();
        Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<>();
        for (Field field : fields) {
            String name = field.getName();
            fieldIdNumbersMap.put(name, field.getNumber());
            fieldIdMultiSelectsMap.put(name, field.getMultiSelect());
        }
        //获取formdata信息
        List<FormData> formDatas = formDataService.getFullFormDatasByIds(formDataIds, fieldDataIds, user);
        ArrayList<EbdfData> ebdfDataList = new ArrayList<>();
        Class<EbdfData> ebdfDataClazz = EbdfData.class;
        for (FormData formData : formDatas) {
            EbdfData ebdfData = new EbdfData();
            ebdfData.setTenantKey(user.getTenantKey());
            ebdfData.setId(formDataIdMap.get(formData.getId()));
            List<FormDataDetail> dataDetails = formData.getDataDetails();
            for (FormDataDetail dataDetail : dataDetails) {
                FormField formField = dataDetail.getFormField();
                String componentKey = formField.getComponentKey();
                Long fieldId = formField.getId();
                // Field numbers are keyed by the field id as a string, so the lookup builds the
                // key with fieldId + "". A field left out of batchEditFields has no entry, which
                // yields "setFieldnull"; buildObject then finds no method, logs the error and
                // leaves the entity as it was.
                String fieldName = "setField" + fieldIdNumbersMap.get(fieldId + "");//对应setField赋值字段
                String fieldValue = "";
                //首先判断是否为多选字段，多选字段不同步
                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                    Boolean multiSelect = fieldIdMultiSelectsMap.get(fieldId + "");
                    if (multiSelect != null && multiSelect) {
                        continue;
                    }
                    List<FormDataOption> dataOptions = dataDetail.getDataOptions();
                    if (!Util.isEmpty(dataOptions)) {
                        fieldValue = dataOptions.get(0).getOptionId();
                    }
                } else if ("TextArea".equalsIgnoreCase(componentKey)) {
                    // Text areas store the id of their text record rather than the content, and
                    // this dereferences getDataText without a null check.
                    fieldValue = dataDetail.getDataText().getId() + "";
                } else {
                    fieldValue = dataDetail.getContent();
                }
                ebdfData = buildObject(ebdfDataClazz, ebdfData, fieldName, fieldValue);
            }
            resultIds.add(formDataIdMap.get(formData.getId()) + "");
            ebdfDataList.add(ebdfData);
        }
        // All rows are written in one batch after the loop. The ids returned are the EbdfData ids,
        // not the formDataIds.
        ebdfDataDao.updateBatchSelective(ebdfDataList);
        return resultIds;
    }

    /**
     * Reflection picks the setter by name, for example "setField5" for a field with number 5, and
     * it must take a String. Any failure is only logged, and the entity is returned unchanged.
     */
    private EbdfData buildObject(Class clazz, EbdfData ebdfData, String fieldName, String value) {
        try {
            Method method = clazz.getDeclaredMethod(fieldName, String.class);
            method.invoke(ebdfData, value);
        } catch (Exception e) {
            logger.error("buildObject invoke ex：", e);
        }
        return ebdfData;
    }

    @Override
    public List<ButtonWithAction> getFormButtons(Map<String, Object> params) {
        return getFormButtonsCmd.getButtons(params);
    }

    /**
     * A physical table is chosen by dataId here, while getDataKeyDataInfoByDataId chooses by
     * objId. Missing data yields no read or download right. When the object id cannot be parsed,
     * it falls back to 0.
     */
    @Override
    public FileRight checkFileRight(Long dataId, SimpleEmployee user) {
        FileRight fileRight = new FileRight();
        String flowId = "";
        String flowStatus = "";
        Long objId = 0L;
        boolean dataNull = false;
        if (physicalTableUtil.checkIsPhysicalTableByDataId(dataId)) {
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
            if (Objects.isNull(physicalData)) {
                dataNull = true;
            } else {
                flowId = Util.null2String(physicalData.getFlowId());
                flowStatus = Util.null2String(physicalData.getFlowStatus());
                objId = Util.getLongValue(Util.null2String(physicalData.getObjId()), 0L);
            }
        } else {
            Map<String, Object> data = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());
            if (Objects.isNull(data)) {
                dataNull = true;
            } else {
                flowId = Util.null2String(data.get("flow_id"));
                flowStatus = Util.null2String(data.get("flow_status"));
                objId = Util.getLongValue(Util.null2String(data.get("obj_id")), 0L);
            }
        }
        if (!dataNull) {
            // The flowId check inside the parenthesis is always false here, so this branch takes
            // only data tied to a flow whose status is neither "3" nor "4"; data with no flow, or
            // a flow at status 3 or 4, is decided by the permission service below.
            if (!Util.isEmpty(flowId) && (Util.isEmpty(flowId) || (!flowStatus.equals("3") && !flowStatus.equals("4")))) {
                //带流程且状态不为3、4的数据，附件直接可查看和下载
                fileRight.setFileDownload(true);
                fileRight.setFileRead(true);
            } else {
                boolean isFlow = Util.isEmpty(flowId) ? false : true;
                fileRight = permissionService.checkFileRight(objId, isFlow, dataId, user);
            }
        } else {
            fileRight.setFileDownload(false);
            fileRight.setFileRead(false);
        }
        return fileRight;
    }

    @Override
    public Map<String, Object> getDataKeyDataInfoByDataId(Long objId, String dataId, SimpleEmployee user) {
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        String tenantKey = user.getTenantKey();
        Long formDataId = null;
        /* 根据dataId查询formDataId信息 */
        if (isPhysical) {
            // A missing physical row becomes an empty PhysicalData, so formDataId ends up null and
            // an empty result is returned.
            PhysicalData physicalData = (PhysicalData) Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormTableId(Util.getLongValue(dataId)), new PhysicalData());
            formDataId = physicalData.getFormDataId();
        } else {
            formDataId = dataDao.getFormDataId(tenantKey, Util.getLongValue(dataId));
        }
        /* 根据formDataId查询数据详情，然后获取组件信息 */
        Map<String, Object> result = new HashMap<>();

        FormData formData = formDataService.getFullFormData(formDataId, user);

        if ((null != formDataId) && (null != formData)) {
            //获取 对应fieldKey 的值
            List<FormDataDetail> dataDetails = (List<FormDataDetail>) Util.emptyOr(formData.getDataDetails(), new ArrayList<>());
            // Details are grouped by dataIndex. Main table details have an empty index, after null
            // is turned into "", and each sub table row has its own index.
            Map<String, List<FormDataDetail>> dataIndexDataDetailMap = dataDetails.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.getDataIndex())));
            Map<Long, FormField> formFieldMap = ebFormFieldService.getFormFieldByObjId(objId, user, false);
            /* 主表逻辑 */
            List<FormDataDetail> mainTableFormDataDetails = (List<FormDataDetail>) Util.emptyOr(dataIndexDataDetailMap.get(""), new ArrayList<>());
            for (FormDataDetail mainTableFormDataDetail : mainTableFormDataDetails) {
                FormField dataFormField = mainTableFormDataDetail.getFormField();
                Long fieldId = Util.getLongValue(Util.null2String(dataFormField.getId()));

                // Every detail field is assumed to exist in formFieldMap. A field missing from the
                // form's field map throws a NullPointerException.
                FormField formField = formFieldMap.get(fieldId);
                String dataKey = formField.getDataKey();
                // When a field has no data key, its id is used as the key.
                dataKey = Util.isEmpty(dataKey) ? StringUtils.toString(fieldId) : dataKey;
                String componentKey = formField.getComponentKey();
                result.putAll(handleDataDetailValue(dataKey, componentKey, mainTableFormDataDetail, new HashMap<>()));
            }
            /* 子表逻辑 */
            if (Util.isNotEmpty(dataIndexDataDetailMap) && dataIndexDataDetailMap.size() > 1) { //除主表外还存在子表数据
                Map<Long, FormTableDto> formIdTableDto = ebFormFieldService.getFormIdTableDtoByObjId(objId, user, false);
                dataIndexDataDetailMap.forEach((key, value) -> {
                    if (Util.isEmpty(key) || Util.isEmpty(value)) {
                        return;
                    }
                    //一个dataIndex下值对应多个子表id，相当于1对多。
                    Map<Long, List<FormDataDetail>> subFormDetailValues = value.stream().collect(Collectors.groupingBy(e -> Util.getLongValue(Util.null2String(e.getSubForm().getId()))));
                    subFormDetailValues.forEach((subFormId, subVals) -> {
                        //子表标识信息
                        FormTableDto formTableDto = formIdTableDto.get(subFormId);
                        // A sub form with no table DTO is skipped, so its values never reach the
                        // result.
                        if (Util.isEmpty(formIdTableDto) || Util.isEmpty(subVals) || Util.isEmpty(formTableDto)) {
                            return;
                        }
                        String subFormTableKey = Util.null2String(formTableDto.getDataKey());
                        //结果集合中是否已存在对应key
                        List subFormValues = (List) Util.emptyOr(result.get(subFormTableKey), new ArrayList<>());
                        Map<String, Object> curSubData = new HashMap<>();
                        for (FormDataDetail subFormDataDetail : subVals) {
                            FormField dataFormField = subFormDataDetail.getFormField();
                            Long fieldId = Util.getLongValue(Util.null2String(dataFormField.getId()));

                            FormField formField = formFieldMap.get(fieldId);
                            String dataKey = formField.getDataKey();
                            dataKey = Util.isEmpty(dataKey) ? StringUtils.toString(fieldId) : dataKey;
                            String componentKey = formField.getComponentKey();
                            curSubData = handleDataDetailValue(dataKey, componentKey, subFormDataDetail, curSubData);
                        }
                        subFormValues.add(curSubData);
                        result.put(subFormTableKey, subFormValues);
                    });
                });
            }

            //合并数据的dataInfo信息
            Map<String, Object> dataMap = null;
            if (isPhysical) {
                dataMap = physicalTableDataService.getDataName(objId, null, formDataId, user, false);
            } else {
                dataMap = objService.getDataName(objId, Util.getLongValue(dataId), user, false);
            }

            // dataInfo entries are merged last, so they overwrite any field keys with the same
            // name, and "formDataId" and "id" overwrite both.
            Map<String, Object> dataInfo = JSONObject.parseObject(JSON.toJSONString(dataMap.get("dataInfo")));
            result.putAll(dataInfo);
            result.put("formDataId", Util.null2String(formDataId));
            result.put("id", dataId);
            return result;
        }
        return result;
    }

    /**
     * Writes one converted value into result. A Map gets it under fieldKey, a List gets a new
     * single-entry map, and any other type is returned untouched.
     */
    private <T> T handleDataDetailValue(String fieldKey, String componentKey, FormDataDetail dataDetail, T result) {
        Object fieldValue = null;
        if (ComponentKeyAndDesc.isSimpleText(componentKey)) {
            fieldValue = dataDetail.getContent();
        } else if (ComponentKeyAndDesc.isPosition(componentKey)) {
            HashMap<String, Object> positionMap = new HashMap<>();
            String content = Util.null2String(dataDetail.getContent());
            String latitude = Util.null2String(dataDetail.getLatitude());
            String longitude = Util.null2String(dataDetail.getLongitude());
            positionMap.put("content", content);
            positionMap.put("latitude", latitude);
            positionMap.put("longitude", longitude);
            fieldValue = positionMap;
        } else if (ComponentType.TextArea.toString().equals(componentKey)) {
            HashMap<String, Object> textAreaMap = new HashMap<>();
            String content = Util.null2String(dataDetail.getDataText().getContent());
            String richContent = Util.null2String(dataDetail.getDataText().getRichContent());
            textAreaMap.put("content", content);
            textAreaMap.put("richContent", richContent);
            fieldValue = textAreaMap;
        } else if (ComponentKeyAndDesc.isMultiSelect(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) {
            List<FormDataOption> dataOptions = dataDetail.getDataOptions();
            ArrayList<Map<String, Object>> multiSelectList = new ArrayList<>();
            for (FormDataOption dataOption : dataOptions) {
                HashMap<String, Object> dataOptionMap = new HashMap<>();
                String optionId = dataOption.getOptionId();
                String content = dataOption.getContent();
                dataOptionMap.put("id", optionId);
                dataOptionMap.put("name", content);
                multiSelectList.add(dataOptionMap);
            }
            fieldValue = multiSelectList;
        } else {
            fieldValue = dataDetail.getContent();
        }
        if (result instanceof Map) {
            ((Map) result).put(fieldKey, fieldValue);
        } else if (result instanceof List) {
            Map<String, Object> tempMap = new HashMap<>(3);
            tempMap.put(fieldKey, fieldValue);
            ((List) result).add(tempMap);
        }
        return result;
    }

}
