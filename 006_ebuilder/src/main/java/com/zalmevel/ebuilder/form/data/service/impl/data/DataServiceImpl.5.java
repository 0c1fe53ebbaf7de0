package com.zalmevel.ebuilder.form.data.service.impl.data;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasecurity.dto.classification.ClassificationExtendParam;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.form.base.contants.ObjConstants;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.CompanySeclevelEntity;
import com.zalmevel.ebuilder.form.base.groupchat.util.GroupChatUtil;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.layout.RemoteEBFormLayoutService;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.exception.IncorrectRouteException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.SimpleEbdfData;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.ModuleRightUtil;
import com.zalmevel.ebuilder.form.data.utils.WaterMarkUtil;
import com.zalmevel.ebuilder.form.data.utils.WfUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fileright.util.FileRightUtil;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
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
    private DataLogUtil logUtil;

    @Autowired
    private ObjService objService;

    @Autowired
    @Qualifier("ebuilderform_RemoteEBFormLayoutService")
    private RemoteEBFormLayoutService ebFormLayoutService;

    @Autowired
    private PageLayoutService pageLayoutService;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private EmployeeUtil employeeUtil;

    private static final Logger logger = LoggerFactory.getLogger(DataServiceImpl.class);

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private ModuleRightUtil moduleRightUtil;

    @Autowired
    private FileRightUtil fileRightUtil;

    @Autowired
    private WaterMarkUtil waterMarkUtil;

    @Autowired
    private WfUtil wfUtil;

    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private GroupChatUtil groupChatUtil;

    @Autowired
    private EbFormRuntimeRPCService ebFormRuntimeRPCService;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;





    @Override
    public Map<String, Object> getDetail(Map<String, Object> params) {

        String fileToken = "";

        Long otherOperator = null;
        if (!org.springframework.util.StringUtils.isEmpty(params.get("otherOperator"))) {
            otherOperator = Long.valueOf((String) params.get("otherOperator"));
        }
        SimpleEmployee user = (SimpleEmployee) params.get("user");
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")), 0L);
        String dataId = Util.null2String(params.get("dataId"));
        String fromMatter = Util.null2String(params.get("fromMatter"));
        boolean associatedAuthorization = Util.equals("1", Util.null2String(params.get("associatedAuthorization")));
        String objectModule = Util.null2String(params.get("objectModule"));
        String fromRecycle = Util.null2String(params.get("fromRecycle"));
        String objectId = Util.null2String(params.get("objectId"));
        String objectAppId = Util.null2String(params.get("objectAppId"));
        String forwardSerialId = Util.null2String(params.get("forwardSerialId"));

        if (!Util.isEmpty(objectId) && !Util.isEmpty(objectModule)){
            fromMatter = "1";
        }
        SimpleEmployee extraSimpleEmployee = user;
        if (Objects.nonNull(otherOperator)){
            SimpleEmployee tempExtra = new SimpleEmployee();
            BeanUtils.copyProperties(user, tempExtra);
            tempExtra.setId(otherOperator);
            tempExtra.setExtra(true);
            extraSimpleEmployee = tempExtra;
        }


        String tenantKey = user.getTenantKey();
        String token = Util.null2String(params.get("token"));
        if (Util.isNotEmpty(token)) {
            baseCache.add("EBUILDER_FORM", user.getEmployeeId() + "secauth_" + objId, token);
        }
        if (objId == 0) {
            objId = Util.getLongValue(dataDao.getObjIdByDataId(Util.getLongValue(dataId, 0L), tenantKey), 0L);
        }
        Map<String, Object> result = new HashMap<String, Object>();
        //先获取到当前的obj
        Obj curObj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        //水印设置
        Map<String, Object> waterMark = waterMarkUtil.getViewWaterMark(objId, "FORM", user,Util.null2String(curObj.getAppId()));
        result.put("watermark", waterMark);
        //路由检验
        try {
            ebRuntimeHelper.checkCorrectRouteByObj(curObj);
        } catch (IncorrectRouteException e){
            return MapUtil.constructMap("appId", Util.null2String(curObj.getAppId()), "isRuntime", true);
        }

        //判断是否旧表单
        boolean isVform = VformUtil.checkVformByObj(curObj);
        if (isVform) {
            params.put("type", "1");
            //EB 表单显示布局标题，其余隐藏
            if (VformUtil.checkEbForm(curObj)){
                objId = Util.getLongValue(curObj.getVformSourceId());
                result.put("isHiddenTitleForPagelayout", false);
            }else {
                result.put("isHiddenTitleForPagelayout", true);
            }
        }
        String formDataId = Util.null2String(params.get("formDataId"));
        String type = Util.null2String(params.get("type"));
        boolean isMonitor = Util.null2String(params.get("isMonitor")).equals("1") && (type.equals("0") || type.equals("2"));
        I18nLanguageUtil.getLangId(user.getEmployeeId());
        Long copyid = Util.getLongValue(Util.null2String(params.get("copyid")));
        String isMobile = Util.null2String(Util.null2String(params.get("isMobile")), "0");
        Map<String, Object> detail = new HashMap<String, Object>();
        detail.put("watermark", waterMark);
        Map<String, Object> detailForCopy = new HashMap<String, Object>();
        Obj obj;
        if (isVform) {
            //返回真实的obj信息
            obj = ebFormRuntimeRPCService.selectByPrimaryKey(objId, Util.getLongValue(curObj.getEbAppId()), tenantKey);
            if (obj == null && curObj != null) {
                obj = curObj;
                objId = curObj.getId();
            }
        } else {
            obj = curObj;
        }
        if (obj != null && obj.getStatus() == 0) {
            //增加isHiddenHeader
            result.put("isHiddenHeader", Util.isEmpty(obj.getIsHiddenHeader()) ? 0 : obj.getIsHiddenHeader());
            result.put("hiddenFormTitle", Util.isEmpty(obj.getHiddenFormTitle()) ? 0 : obj.getHiddenFormTitle());
            result.put("associatedAuthorization", obj.getAssociatedAuthorization());

            SimpleEbdfData simpleData = null;
            boolean isFromRecycle = "true".equals(fromRecycle) ? true : false;
            if (isVform) {
                //旧表单逻辑
                Map<String, Object> simpleDataMap = ebFormRuntimeRPCService
                        .getSimpleDataBeanByDataId(
                                Util.getLongValue(curObj.getEbAppId()), // ebAppId
                                "physical".equalsIgnoreCase(obj.getTableType()),
                                obj.getTableName(),
                                Util.getLongValue(dataId, 0L), // id
                                tenantKey,
                                isFromRecycle ? null : 0);
                if (simpleDataMap != null) {
                    simpleData = (SimpleEbdfData) JSONUtil.convertMapToBean(simpleDataMap, SimpleEbdfData.class);
                }
            } else if ("physical".equalsIgnoreCase(obj.getTableType())) {
                simpleData = dataDao.getSimpleDataBeanByDataIdForPhysical(obj.getTableName(), Util.getLongValue(dataId, 0L), tenantKey,
                        isFromRecycle ? null : 0);
            } else if ("vform".equalsIgnoreCase(obj.getTableType())) {
                simpleData = new SimpleEbdfData();
                simpleData.setObjId(objId);
                simpleData.setIsFlow(0);
            } else {
                simpleData = dataDao.getSimpleDataBeanByDataId(Util.getLongValue(dataId, 0L), tenantKey, isFromRecycle ? null : 0);
            }
            if (Util.isEmpty(simpleData)) {
                simpleData = new SimpleEbdfData();
            }
            Long dataObjId = Util.getLongValue(simpleData.getObjId(), 0L);
            if (!dataObjId.equals(objId) && !"1".equals(type)) {
                result.put("objId", Util.null2String(objId));
                result.put("isExist", "false");
                return result;
            } else {
                result.put("viewType", curObj.getTableType());
                result.put("objId", Util.null2String(objId));
                result.put("isExist", "true");
                result.put("hasCopyRight", false);
                if (!isVform) {
                    result.put("enableComment", obj.getEnableComment());
                    result.put("enableLog", obj.getEnableLog());
                }
                String matterModule = "ebuilderform";
                if (Objects.nonNull(obj.getMatterSingle()) && obj.getMatterSingle() == 1) {
                    matterModule = matterModule + "_" + objId;
                    result.put("matterModule", matterModule);
                }
                ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getAutoSave());
                boolean quickEdit = ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getQuickEdit());

                Boolean relateApproval = false; //是否关联流程
                Boolean useWfCustomTitle = false; //是否使用流程标题
                boolean flowDownGrade = false; //是否降级；
                List<String> workflowIdList = new ArrayList<String>();
                if (Util.equals(simpleData.getIsFlow(), 1) || ((StringUtils.isEmpty(dataId) && StringUtils.isEmpty(formDataId)))
                        || "1".equals(type) || Util.equals(simpleData.getDataStatus(), 0)) {
                    try {
                        logger.info("getDetail==gotocheckRelateApproval==objId:" + objId + "<<<TenantKey" + user.getTenantKey());
                        Map<String, Object> validApprovalMap = ebuilderFlowForFormService.checkRelateApproval(
                                Objects.isNull(employeeUtil.getCurrentUser()) ? user : employeeUtil.getCurrentUser(), objId);
                        if (Objects.nonNull(validApprovalMap)) {
                            relateApproval = (Boolean)validApprovalMap.getOrDefault("relateApproval", false);
                            workflowIdList = (List)validApprovalMap.getOrDefault("workflowId",new ArrayList<String>());
                            logger.info("getDetail==gotocheckRelateApproval=====relateApproval:" + relateApproval);
                            useWfCustomTitle = (Boolean)validApprovalMap.getOrDefault("useCustomTitle", false);
                            logger.info("getDetail==gotocheckRelateApproval=====useWfCustomTitle:" + useWfCustomTitle);
                            flowDownGrade = Boolean.parseBoolean(Util.null2String(validApprovalMap.get("flowDownGrade")));
                            logger.info("getDetail==gotocheckRelateApproval==是否降级:" +"===flowDownGrade:" + flowDownGrade);
                        }
                    } catch (RpcException e) {
                        logger.error("getDetail==objId:" + objId + "<<<" + ExceptionUtils.getStackTrace(e), e);
                    }
                }
                detail.put("workflowId", workflowIdList);
                detail.put("viewType", curObj.getTableType());

                //echo代码
                if (isVform) {
                    List<PageLayout> pageLayouts = pageLayoutService.getPageLayoutsByObjId(StringUtils.toString(curObj.getId()), null, null, user);
                    if (Util.isEmpty(pageLayouts)) {
                        result.put("hasRight", false);
                        return result;
                    }
                    PageLayout pageLayout = (PageLayout) Util.emptyOr(pageLayouts.get(0), new PageLayout());
                    Boolean canCreate = (Boolean)ebFormLayoutService.checkPageLayoutRight(pageLayout.getId(), OptType.VIEW, user.getEmployeeId(), user.getTenantKey()).getData();
                    result.put("hasRight", canCreate);
                    return result;
                }

                if (StringUtils.isEmpty(dataId) && StringUtils.isEmpty(formDataId) || type.equals("1")) {

                    boolean canCreate = permissionUtils.checkCreatePermissionForCard(Objects.nonNull(otherOperator), extraSimpleEmployee, objId);
                    detail.put("hasRight", canCreate);
                    if (!canCreate) {
                        return result;
                    }
                    detail.put("useWfCustomTitle", useWfCustomTitle);
                    detail.put("appId", Util.null2String(obj.getAppId()));
                    detail.put("associatedAuthorization", obj.getAssociatedAuthorization());
                    //以创建卡片方式解析
                    result = detail;
                    //增加isHiddenHeader
                    result.put("isHiddenHeader", Util.isEmpty(obj.getIsHiddenHeader()) ? 0 : obj.getIsHiddenHeader());
                    result.put("hiddenFormTitle", Util.isEmpty(obj.getHiddenFormTitle()) ? 0 : obj.getHiddenFormTitle());
                    result.put("autoSave", obj.getAutoSave());
                    if (Objects.equals("1", type)) {
                        result.put("secretKey", fileRightUtil.generateCreateFileRightToken(objId + "", user.getEmployeeId()));
                    }
                    if (copyid != null && copyid > 0) {
                        FormData formData = formDataService.getFullFormData(copyid, user);
                        formData = formDataService.processFormData(formData, user);
                        result.put("formData", formData);
                        //判断是否有被复制人的权限
                        boolean hasCopyRight = moduleRightUtil.getAgreeRight(copyid.toString(), user);
                        detailForCopy = getDetail(otherOperator, extraSimpleEmployee, obj, copyid, hasCopyRight, Util.null2String(params.get("fromRecycle")), isMonitor,
                                new DataPermissionTypeEnum[] { DataPermissionTypeEnum.data_read, DataPermissionTypeEnum.data_update });
                        if (detailForCopy != null && detailForCopy.containsKey("permissions")) {
                            List<String> permissionsForCopy = (List<String>) detailForCopy.get("permissions");
                            if (permissionsForCopy.contains("data_update") || permissionsForCopy.contains("data_read")) {
                                result.put("hasCopyRight", true);
                            }
                        }

                        // 保存被复制的单据id
                        String copyFormDataId = dataDao.getFormDataIdByDataId(tenantKey, copyid);
                        if (Util.isNotEmpty(copyFormDataId)) {
                            result.put("copyFormDataId", copyFormDataId);
                        } else {
                            result.put("copyFormDataId", "");

                        }

                    }

                    int matterShowType = Util.getIntValue(Util.null2String(obj.getCreateCardMatter()), 2);
                    result.put("matterShowType", matterShowType);
                    if (matterShowType == 0 || matterShowType == 1)
                        result.put("tempDataId", Util.null2String(IdGenerator.generate()));
                } else {
                    int matterShowType = Util.getIntValue(Util.null2String(obj.getReadCardMatter()), 1);
                    result.put("matterShowType", matterShowType);

                    boolean objectDataRight = false;
                    boolean moduleDataRight = false;
                    //查看卡片方式
                    if (type.equals("0") && (fromMatter.equals("1") || associatedAuthorization)) {
                        String fieldId = Util.null2String(params.get("fieldId"));
                        if (associatedAuthorization) {
                            objectId = Util.null2String(params.get("modeDataId"));
                        }
                        moduleDataRight = moduleRightUtil.getModuleDataRight(associatedAuthorization, fieldId, obj, dataId, objectId, objectModule, objectAppId, user);
                        boolean isAssociatedFlag = associatedAuthorization || Util.isNotEmpty(objectModule);
                        if (isAssociatedFlag && moduleDataRight) {
                            fileToken = fileRightUtil.generateAssociationFileRightToken(objId, dataId, user.getEmployeeId());
                            result.put("secretKey", fileToken);
                        }
                    }

                    if (moduleDataRight) {
                        objectDataRight = moduleDataRight;
                    } else {
                        objectDataRight = moduleRightUtil.getAgreeRight(dataId, user);
                    }
                    if (StringUtils.isEmpty(dataId)) {
                        dataId = getDataIdByFormDataId(user, Util.getLongValue(formDataId));
                    } else if (StringUtils.isEmpty(formDataId)) {
                        formDataId = dataDao.getFormDataIdByDataId(tenantKey, Util.getLongValue(dataId));
                    }
                    if (StringUtils.isEmpty(dataId)) {
                        result.put("isExist", "false");
                        return result;
                    }

                    Map<String, Object> data = new HashMap<String, Object>();
                    Boolean fromNotDelete = false;
                    if ("false".equals(fromRecycle)) {
                        data = dataDao.getSimpleDataByDataId(Util.getLongValue(dataId, 0L), user.getTenantKey());
                    } else if ("true".equals(fromRecycle)) {
                        data = dataDao.getDelete_SimpleDataByDataId(Util.getLongValue(dataId, 0L), user.getTenantKey());
                        if (Util.isEmpty(data)) {
                            data = dataDao.getSimpleDataByDataId(Util.getLongValue(dataId, 0L), user.getTenantKey());
                            fromNotDelete = true;
                        }
                    }

                    //表单是否开启了密级
                    Integer classification = obj.getClassification();
                    boolean isOpenClassForObj = classficationHelper.openClassfication(objId, tenantKey);
                    boolean openClassifiedProtection = classficationHelper.isOpenClassifiedProtection(user.getTenantKey());
                    // 权限校验
                    if (isOpenClassForObj && openClassifiedProtection && Objects.nonNull(classification)) {
                        if (data == null) {
                            result.put("isExist", "false");
                            return result;
                        }
                        int dataResourceLevel = Util.getIntValue(Util.null2String(data.get("classification")), 0);
                        ClassificationExtendParam classificationExtendParam = new ClassificationExtendParam();
                        HttpServletRequest request = RequestHolder.getRequest();
                        if (request != null) {
                            String agent = request.getHeader("user-agent");
                            classificationExtendParam.setUserAgent(agent);
                        }
                        boolean resourceSeclevelRight = classifiedProtectionCommonService.hasResourceSeclevelRight(
                                dataResourceLevel, user.getEmployeeId(), user.getTenantKey(), classificationExtendParam);
                        if (!resourceSeclevelRight) {
                            logger.info("用户 id: {} 的密级 不足查看数据 ，鉴权结果: {}", user.getEmployeeId(), resourceSeclevelRight);
                            result.put("hasRight", false);
                            return result;
                        }
                    }
                    // 是否有监控权限
                    if (isMonitor && !permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_read.getValue(), user)
                            && !permissionService.checkDataMonitorRight(Util.getLongValue(dataId), DataPermissionTypeEnum.monitor_read.getValue(), objId,
                            user)) {
                        result.put("hasRight", false);
                        return result;
                    }

                    if (Util.isNotEmpty(forwardSerialId)) {
                        encryptHelper.handleForwardEncrypt(user, forwardSerialId, Util.getLongValue(dataId));
                    }
                    if (data == null) {
                        result.put("isExist", "false");
                        return result;
                    }
                    result.put("title", Util.null2String(data.get("name")));
                    String flowId = Util.null2String(data.get("flow_id"));
                    String flow_status = Util.null2String(data.get("flow_status"));
                    Util.null2String(data.get("id"));
                    boolean imGroupRight = false;
                    String weappAuthStr = Util.null2String(params.get("weappAuthStr"));
                    if (Util.isNotEmpty(weappAuthStr)) {
                        //判断权限
                        imGroupRight = groupChatUtil.checkImGroupAuth(dataId, weappAuthStr, user);
                    }
                    //如果有流程
                    if (!Util.isEmpty(flowId) && (flow_status.equals("3") || flow_status.equals("4"))) {
                        result = wfUtil.getWfInfo(obj, Util.getLongValue(dataId, 0L), user, type, objectDataRight, fromMatter, quickEdit, isMobile.equals("1"), isMonitor);
                        result.put("watermark", waterMark);
                        if (Util.isNotEmpty(fileToken)) {
                            result.put("secretKey", fileToken);
                        }
                        result.put("title", Util.null2String(data.get("name")));
                        result.put("autoSave", obj.getAutoSave());
                        logUtil.operateFlowLog(user, "read", flowId, objId);
                        CompanySeclevelEntity companySeclevelEntity = objService.companySeclevelEntity(user);
                        result.put("showCompany", companySeclevelEntity.isSupportCompany());
                        result.put("showSecLevel", companySeclevelEntity.isSupportSeclevel());
                        result.put("matterShowType", matterShowType);
                        result.put("associatedAuthorization", obj.getAssociatedAuthorization());
                        result.put("isHiddenHeader", Util.isEmpty(obj.getIsHiddenHeader()) ? 0 : obj.getIsHiddenHeader());
                        result.put("hiddenFormTitle", Util.isEmpty(obj.getHiddenFormTitle()) ? 0 : obj.getHiddenFormTitle());
                        result.put("enableLog", obj.getEnableLog());
                        logUtil.operateLog(user, "read", dataId, objId);
                        return result;
                    }
                    detail = getDetail(otherOperator, extraSimpleEmployee, obj, Util.getLongValue(dataId),
                            objectDataRight, fromRecycle, isMonitor,
                            new DataPermissionTypeEnum[]{
                                    DataPermissionTypeEnum.data_read,
                                    DataPermissionTypeEnum.data_update});
                    CompanySeclevelEntity companySeclevelEntity = objService.companySeclevelEntity(user);
                    result.put("showCompany", companySeclevelEntity.isSupportCompany());
                    result.put("showSecLevel", companySeclevelEntity.isSupportSeclevel());
                    if (copyid != null && copyid > 0) {
                        detailForCopy = getDetail(otherOperator, extraSimpleEmployee, obj, copyid,
                                objectDataRight, fromRecycle, isMonitor,
                                new DataPermissionTypeEnum[]{
                                        DataPermissionTypeEnum.data_read,
                                        DataPermissionTypeEnum.data_update});
                        if (detailForCopy != null && detailForCopy.containsKey("permissions")) {
                            List<String> permissionsForCopy = (List<String>) detailForCopy.get("permissions");
                            if (permissionsForCopy.contains("data_update") || permissionsForCopy.contains("data_read")) {
                                result.put("hasCopyRight", true);
                            }
                        }

                    }
                    String dataStatus = StringUtils.toString(detail.get("data_status"));
                    boolean fromDoFlowCreateSaveAction = Boolean.parseBoolean(Util.null2String(params.get("fromDoFlowCreateSaveAction")));
                    if (fromDoFlowCreateSaveAction) {
                        dataStatus = "0";
                    }


                    if (detail.get("isExist") != null && !(Boolean) detail.get("isExist")) {
                        result.put("isExist", "false");
                        return result;
                    } else if ((detail.get("hasRight") != null && !(Boolean) detail.get("hasRight")) && !imGroupRight) {
                        result.put("hasRight", false);
                        //增加申请权限逻辑
                        if (fromMatter.equals("1") && !"0".equals(dataStatus) && type.equals("0")) {
                            //流程审批通过后，才显示申请权限
                            result.put("showApply", true);
                            result.put("objId", Util.null2String(objId));
                            result.put("dataId", Util.null2String(dataId));
                        }
                        return result;
                    } else {
                        result.put("hasRight", imGroupRight); //imgroup权限传入
                    }
                    List<String> permissions = Util.isEmpty((List<String>) detail.get("permissions")) ? new ArrayList<String>() : (List<String>) detail.get("permissions");
                    if (!permissions.contains("data_read") && objectDataRight) {
                        permissions.add("data_read");
                    }

                    boolean isQuickEdit = false;
                    if (!isMonitor && type.equals("0") && quickEdit && permissions.contains("data_update")) {
                        isQuickEdit = true;
                    }

                    result.put("isQuickEdit", isQuickEdit);
                    if ((type.equals("0") && permissions.contains("data_read")) || (type.equals("2") && permissions.contains("data_update"))) {
                        result.put("hasRight", true);
                        if (type.equals("0")) {
                            logUtil.operateLog(user, "read", dataId, objId);
                        }
                    }
                    if ((result.get("hasRight") != null && !(Boolean) result.get("hasRight"))) {
                        //增加申请权限逻辑
                        if (fromMatter.equals("1") && !"0".equals(dataStatus) && type.equals("0")) {
                            //流程审批通过后，才显示申请权限
                            result.put("showApply", true);
                            result.put("objId", Util.null2String(objId));
                            result.put("dataId", Util.null2String(dataId));
                        }
                        return result;
                    }

                    detail.put("appId", Util.null2String(obj.getAppId()));

                    //是否在回收站中
                    if (("false".equals(fromRecycle) || (fromNotDelete && "true".equals(fromRecycle)))
                            && "0".equals(dataStatus) && relateApproval) {
                        result.put("workflowId", workflowIdList);
                    }

                }

                result.put("appId", Util.null2String(obj.getAppId()));
                result.put("hasOldPage", obj.getHasOldPage());

                // 处理特殊字段的数据
                repairData(simpleData, user);
                result.put("autoSave", obj.getAutoSave());
                result.put("autoSaveEditLayout", obj.getAutoSaveEditLayout());
                result.put("autoSaveNewLayout", obj.getAutoSaveNewLayout());
            }
            return result;
        } else {
            result.put("errMsg", SystemEnv.getHtmlLabelName(190461L, "表单不存在或已被删除") + "！");
            return result;
        }
    }



}
