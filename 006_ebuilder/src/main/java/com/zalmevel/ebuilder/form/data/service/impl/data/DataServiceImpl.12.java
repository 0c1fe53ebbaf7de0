package com.zalmevel.ebuilder.form.data.service.impl.data;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.basecommon.comment.service.NewCommonCommentService;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataDao;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.physical.service.FormTableDataService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.service.comment.EbuilderCommentConfigService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.CommentRightUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.comment.entity.CommentRightResult;
import com.zalmevel.ebuilder.form.comment.entity.response.CommentConfigResponse;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.entity.comment.UploadDirectoryDTO;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import groovy.lang.DeprecationException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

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
    private CommentRightUtil commentRightUtil;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private EmployeeUtil employeeUtil;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private AppRestRPCService appRest;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private FormTableDataService formTableDataService;

    @Autowired
    private FormDataDao formDataDao;

    @Autowired
    private NewCommonCommentService commonCommentService;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;

    @Autowired
    private EbuilderCommentConfigService ebuilderCommentConfigService;


    /**
     * Builds FormData with option details for the given ids. Returns an empty list for null or
     * empty input. The storage kind is decided by the first id only, so every id in one call must
     * belong to the same kind of table.
     */
    @Override
    public List<FormData> getFullFormDatasByIds(List<Long> formDataIds, List<Long> fieldIds, SimpleEmployee user) {
        if (Util.isEmpty(formDataIds)) {
            return new ArrayList<>();
        }
        // LinkedHashSet drops duplicate ids but keeps the caller's order for the form data query.
        Set<Long> idSet = new LinkedHashSet<>(formDataIds);
        //看数据是否为physicalTable
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByFormDataId(formDataIds.get(0));

        List<FormData> list;
        if (isPhysical) {
            list = formTableDataService.findAllFormDataList(formDataIds,user,fieldIds);
        } else {
            //查询FormData
            list = formDataDao.getFormDatasByIds(idSet,user);
            List<FormFieldValue> formFieldValues = dataDao.getFormFieldValuesOnlyOption(formDataIds, fieldIds, null, null, user.getTenantKey());
            // Keyed by detail id. If several option rows share a detail id, the kept row supplies
            // the field, subform and data index for that detail.
            Map<Long, FormFieldValue> detailMap = Util.toMap(formFieldValues, FormFieldValue::getId, e -> e);
            Map<Long, List<FormFieldValue>> detailOptionGroup = Util.toGroup(formFieldValues, FormFieldValue::getFormDataId, true);
            for (FormData formData : list) {
                List<FormFieldValue> detailOptions = detailOptionGroup.getOrDefault(formData.getId(), Collections.emptyList());
                // Option rows of one form data are regrouped by detail id, so each FormDataDetail
                // carries all its selected options. For example, rows (detail 7, option A) and
                // (detail 7, option B) become one detail with two options.
                Map<Long, List<FormFieldValue>> detailGroup = Util.toGroup(detailOptions, FormFieldValue::getId, true);
                List<FormDataDetail> dataDetails = new ArrayList<>(detailGroup.size());
                for (Map.Entry<Long, List<FormFieldValue>> detailEntry : detailGroup.entrySet()) {
                    FormDataDetail detail = new FormDataDetail();
                    detail.setId(detailEntry.getKey());

                    FormFieldValue formFieldValue = detailMap.get(detailEntry.getKey());
                    // A detail without a field id still gets added, but with no form field or data
                    // index.
                    if (Util.isNotEmpty(formFieldValue) && Util.isNotEmpty(formFieldValue.getFieldId())) {
                        FormField formField = new FormField(formFieldValue.getFieldId());
                        if (Util.isNotEmpty(formFieldValue.getSubFormId())) {
                            formField.setSubForm(new SubForm(formFieldValue.getSubFormId()));
                        }
                        detail.setFormField(formField);
                        detail.setDataIndex(formFieldValue.getDataIndex());
                    }

                    List<FormDataOption> options = new ArrayList<>();
                    detail.setDataOptions(options);
                    for (FormFieldValue value : detailEntry.getValue()) {
                        FormDataOption option = new FormDataOption();
                        option.setOptionId(value.getFieldOptionId());
                        option.setContent(value.getFieldOptionName());
                        options.add(option);
                    }
                    dataDetails.add(detail);
                }
                formData.setDataDetails(dataDetails);
            }
        }
        return list;
    }


    @Override
    @Deprecated
    public CommentRightResult checkCommentByDataId(Long dataId, Boolean isFlow, SimpleEmployee user) {
        throw new groovy.lang.DeprecationException( "Deprecated method ；use ：com.zalmevel.ebuilder.form.data.service.impl.data.DataServiceImpl.checkCommentByDataId(java.lang.Long, boolean, com.zalmevel.teams.domain.user.SimpleEmployee)");
    }

    @Override
    public CommentRightResult checkCommentByDataId(Long dataId, Boolean isFlow, SimpleEmployee user, @Nullable String isMonitor){
        Boolean dataReadRight = false;
        EbdfData data  = null;
        Long objId = null;
        CommentRightResult commentRightResult = new CommentRightResult(false, false, false);
        if(Util.isEmpty(dataId)){
            return commentRightResult;
        }
        if(isFlow){
            Long requestId = dataId;
            data = dataDao.getFlowStatusByFlowId(requestId,user.getTenantKey());
            if(Util.isEmpty(data)){
                return commentRightResult;
            }
            dataId = data.getId();
            objId = data.getObjId();
            Long appId = objDao.getappIdById(user.getTenantKey(),objId);
            String flowStatus = data.getFlowStatus();
            //查看流程是否可查看
            try {
                Map<String, String> requestIdMap = ebuilderFlowForFormService.getFlowIdAndFlowStatusByDataId(appId, user.getTenantKey(), dataId);
                if(Objects.nonNull(requestIdMap)){
                    Map<String, Object> requestParam = new HashMap<>();
                    requestParam.put("requestId", Util.null2String(requestIdMap.get("requestId")));
                    requestParam.put("isCreate", "0");
                    dataReadRight = ebuilderFlowForFormService.verifyRequestViewAuthority(appId, employeeUtil.getCurrentUser(), requestParam);
                }
            } catch (Exception e) {
                logger.error("error", e);
            }
            //已归档和归档中的重新校验查看权限
            if(("3".equals(flowStatus) || "4".equals(flowStatus)) && !dataReadRight){
                //正式库查看权限
                dataReadRight = permissionUtils.checkDataRight(user, objId, dataId, "5");
            }
        }else{
            //非流程
            data = dataDao.getDataStatusOrIsFlowById(dataId, user.getTenantKey());
            if(Util.isEmpty(data)){
                return commentRightResult;
            }
            dataId = data.getId();
            Integer dataStatus = data.getDataStatus();
            // A draft record (status 0) returns early with only temporaryStorage set, so its read
            // and comment rights stay false. The monitor check below never sees it.
            if(dataStatus == 0){
                commentRightResult.setTemporaryStorage(true);
                return commentRightResult;
            }
            objId = data.getObjId();
            //是否为删除数据
            boolean isDataDelete = !Util.equals(Integer.valueOf(data.getDeleteType()), 0);
            if(!isDataDelete){
                //查看数据查看权限
                dataReadRight = permissionUtils.checkDataRight(user, objId, dataId, "1");
            }else{
                //删除数据仅创建人可查看
                dataReadRight = Objects.equals(data.getCreator(), user.getEmployeeId());
            }
            //关联流程/表单是否可查看
            if(!dataReadRight){
                dataReadRight = ebuilderFlowForFormService.chekFlowCanView(dataId,user);
            }

        }

        // The monitor right is checked only when the caller passes isMonitor "1" and every other
        // check failed. Either an object-level or a record-level monitor right is enough.
        if(!dataReadRight && (Objects.equals(isMonitor, "1"))){
            dataReadRight = permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_read.getValue(), user) || permissionService.checkDataMonitorRight(dataId, DataPermissionTypeEnum.monitor_read.getValue(), objId, user);
        }

        // 查看数据类型的授权
        commentRightResult.setDataReadRight(dataReadRight);

        // Like and comment rights are computed only for readers. Without read access both stay
        // false whatever the object's comment rights say.
        if(dataReadRight){
            //点赞权限
            HashSet<String> commentRightSet = new HashSet<>(commentRightUtil.getDataCommentRights(objDao.selectObjByPrimaryKey(objId), dataId, user));
            // 点赞
            commentRightResult.setEnableComment(commentRightSet.contains("12"));
            // 评论
            commentRightResult.setEnableCreateComment(commentRightSet.contains("13"));
        }

        // Comment settings are loaded even when read access is denied, so objId must be set on
        // every path that reaches here.
        CommentConfigResponse commentConfigResponse = ebuilderCommentConfigService.getCommentSetting(objId,user);

        JSONArray directory = commentConfigResponse.getUploadDirectory();
        // Only the first configured upload directory is used; any others are ignored.
        if (Util.isNotEmpty(directory)) {
            List<UploadDirectoryDTO> uploadDirectory = directory.toJavaList(UploadDirectoryDTO.class);
            UploadDirectoryDTO uploadDirectoryDTO = uploadDirectory.get(0);
            commentRightResult.setUploadDirectory(uploadDirectoryDTO.getId());
        }

        commentRightResult.setRelateMatterScopes(commentConfigResponse.getRelateMatterScopes());
        commentRightResult.setAtType(commentConfigResponse.getAtType());
        commentRightResult.setRelateMatterType(commentConfigResponse.getRelateMatterType());

        commentRightResult.setObjId(objId);

        Obj obj = objDao.getObjById(objId);
        Long formDataId = dataId;
        // A physical-table record is its own form data id. Other records must have their form data
        // id looked up.
        if(!"physical".toLowerCase().equals(obj.getTableType())){
            formDataId = dataDao.getFormDataId(user.getTenantKey(), dataId);
        }
        commentRightResult.setEbFormDataId(formDataId);

        return commentRightResult;
    }

    @Override
    public String getDocDirectoryId(String typeId, String type, SimpleEmployee user){
        type = Util.null2String(type);
        typeId = Util.null2String(typeId);
        Long appId = null;
        if(Util.isEmpty(type) || Util.isEmpty(typeId)){
            throw new AppException("非法参数!");
        }
        if("app".equals(type)){
            //应用获取目录
            appId = Util.getLongValue(typeId);
        }else if("obj".equals(type)){
            //数据对象获取目录
            Obj obj;
            // With no user, the object is loaded without a tenant filter, and a bare user carrying
            // only the object's tenant key is made for the directory call below. This branch
            // assumes the object exists.
            if(user == null){
                obj = objDao.getObjById(Util.getLongValue(typeId));
                user = new SimpleEmployee();
                user.setTenantKey(obj.getTenantKey());
            }else{
                obj = objDao.selectByPrimaryKey(Util.getLongValue(typeId),user.getTenantKey());
            }
            if(Util.isNotEmpty(obj)){
                appId = obj.getAppId();
            }
        }else if("data".equals(type)){
            //表单数据获取目录
            EbdfData dataInfo = Util.validId(Util.getLongValue(typeId)) ? dataDao.getSystemFieldValueById(Util.getLongValue(typeId), user.getTenantKey()) : null;
            if (Util.isNotEmpty(dataInfo)) {
                Long objId = dataInfo.getObjId();
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                if (Util.isNotEmpty(obj)) {
                    appId = obj.getAppId();
                }
            }
        }else if("flow".equals(type)){
            logger.info("getDocDirectoryId>>>type={},typeId={}", type, typeId);
            //流程获取目录
            EbdfData dataInfo = dataDao.getSystemFieldValueByFlowId(Util.getLongValue(typeId), user.getTenantKey());
            if (Util.isNotEmpty(dataInfo)) {
                Long objId = dataInfo.getObjId();
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                if (Util.isNotEmpty(obj)) {
                    appId = obj.getAppId();
                }
            }
            //未取到应用时取流程关联的第一个应用
            if(Util.isEmpty(appId)){
                List<Long> appIds = dataDao.getAppIdByWorkflowId(Util.getLongValue(typeId), user.getTenantKey());
                if(Util.isNotEmpty(appIds)){
                    appId = appIds.get(0);
                }
            }
        }
        String docDirId = null;
        if(Util.isNotEmpty(appId)){
            // A failing directory lookup is only logged; the method then falls back to "-1".
            try{
                WeaResult<Long> docDirInfo = appRest.getDocDirId(appId, user.getTenantKey());
                docDirId = Util.null2String(docDirInfo.getData());
            } catch (Exception e) {
                logger.error(" appRest=err:{}, msg:{} ",
                        e.getMessage() , org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), e);

            }
        }
        if(Util.isEmpty(docDirId)){
            docDirId = "-1";
            logger.info("获取菜单参数异常!，appId" + appId);
        }

        return docDirId;
    }
    /**
     * 获取评论数量
     * @param ids  formdataIds
     */
    @Override
    public Map<String, Integer> getCommentCountByDataIds( List<Long> ids, SimpleEmployee user){
        String module = "ebuilderform";
        Map<String, Integer> commentCountMap = new HashMap<>();
        // An empty list returns an empty map without calling the comment service; a null list
        // throws here.
        if(ids.isEmpty()){
            return commentCountMap;
        }
        Map<String, String> tempMap = commonCommentService.countByTargetIds(ids, module, user.getTenantKey());
        tempMap.forEach((k,v)->{
            Integer integer = commentCountMap.put(k,Util.getIntValue(v));
        });
        return commentCountMap;
    }

    /***
     * <p>
     *     getCommentCountByDataIds入参有多种,尽量用具体参数的接口
     * </p>
     */
    @Override
    public Map<String, Integer> getCommentCountByDataIds(Object idsObj, SimpleEmployee user) {
        List<Long> dataIds = new ArrayList<>();
        if (idsObj instanceof List) {
            List<Object> dataIdsList = (List)idsObj;
            dataIds = dataIdsList.stream().map(s ->
                    Util.getLongValue(Util.null2String(s), null)
            ).filter(Util::isNotEmpty).collect(Collectors.toList());
        }
        return getCommentCountByDataIds(dataIds, user);
    }


    /**
     * 获取数据对象的formDataId 和 dataId对应关系
     */
    @Override
    public List<PhysicalData> getSimpleDataMap(Obj obj, List<String> formDataIds, SimpleEmployee user){
        List<PhysicalData> datas = new ArrayList<>();
        List<Long> formDataIdLongList = formDataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
        if ("physical".equalsIgnoreCase(obj.getTableType())) {
            datas = physicalTableDataDao.getPhysicalDataByObjIdFormDataIds(formDataIdLongList,obj.getId());
        }else{
            if(!VformUtil.checkVformByObj(obj)){
                List<EbdfData> simpleDatas = dataDao.getSimpleDataFormDataIds(formDataIdLongList,obj.getId(),user.getTenantKey());
                for (EbdfData simpleData : simpleDatas) {
                    PhysicalData data = new PhysicalData();
                    data.setId(simpleData.getId());
                    data.setFormDataId(simpleData.getFormDataId());
                    data.setFormTableId(simpleData.getId());
                    data.setName(simpleData.getName());
                    data.setCreator(simpleData.getCreator());
                    data.setCreateTime(simpleData.getCreateTime());
                    data.setUpdater(simpleData.getUpdater());
                    data.setUpdateTime(simpleData.getUpdateTime());
                    // Unlike getRealSimpleDataMap, this sets a missing data status to 0.
                    data.setDataStatus(Util.emptyOr(simpleData.getDataStatus(),0));
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    @Override
    public List<PhysicalData> getRealSimpleDataMap(Obj obj, List<String> formDataIds, SimpleEmployee user){
        List<PhysicalData> datas = new ArrayList<>();
        List<Long> formDataIdLongList = formDataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
        if ("physical".equalsIgnoreCase(obj.getTableType())) {
            datas = physicalTableDataDao.getSystemPhysicalDatasByIds(formDataIdLongList,obj.getId(), obj.getTableName(), user.getTenantKey());
        }else{
            if(!VformUtil.checkVformByObj(obj)){
                List<EbdfData> simpleDatas = dataDao.getSimpleDataFormDataIds(formDataIdLongList,obj.getId(), user.getTenantKey());
                for (EbdfData simpleData : simpleDatas) {
                    PhysicalData data = new PhysicalData();
                    data.setId(simpleData.getId());
                    data.setFormDataId(simpleData.getFormDataId());
                    data.setFormTableId(simpleData.getId());
                    data.setName(simpleData.getName());
                    data.setCreator(simpleData.getCreator());
                    data.setCreateTime(simpleData.getCreateTime());
                    data.setUpdater(simpleData.getUpdater());
                    data.setUpdateTime(simpleData.getUpdateTime());
                    datas.add(data);
                }
            }
        }
        return datas;
    }

    /**
     * 获取创建人信息
     */
    @Override
    public Map<Long,SimpleEmployee> getCreatorMap(List<PhysicalData> datas,SimpleEmployee user){
        // Duplicate creators are removed before the lookup; with no datas, the employee service is
        // not called.
        List<Long> creatorIds = datas.stream().map(PhysicalData::getCreator).distinct().collect(Collectors.toList());
        Map<Long,SimpleEmployee> creatorMap = new HashMap<>();
        if(Util.isNotEmpty(creatorIds)){
            creatorMap = hrmCommonEmployeeService.getEmployeeMapByIds(creatorIds,user.getTenantKey(),true);
        }
        return creatorMap;
    }

    /**
     * 根据formDataId获取完整的formData数据
     */
    @Override
    public List<FormData> getFullFormDatasByFormDataIds(List<String> formDataIds,Obj obj, SimpleEmployee user){
        if (Util.isEmpty(formDataIds) || Util.isEmpty(obj)) {
            return new ArrayList<>();
        }
        List<FormData> formDatas;
        if(VformUtil.checkVformByObj(obj)){
            formDatas = new ArrayList<>();
        }else{
            List<Long> formDataIdLongList = formDataIds.stream().map(Util::getLongValue).collect(Collectors.toList());
            formDatas = formDataService.getFullFormDatasByIds(formDataIdLongList, Util.getLongValue(obj.getFormId()), user);
        }
        return formDatas;
    }

    @Override
    public FormData getFullFormDatasByFormDataId(Long formDataId,SimpleEmployee user){
        FormData formData = formDataService.getFullFormData(formDataId, user);
        return formData;
    }
}
