/*
 * Builds the response map that a form card page needs to create, view or edit one record of a
 * form, including rights, display flags and tokens. get() parses the request parameters, resolves
 * the record first by form table id and then by row id, loads the form object, and checks the
 * route. A vform is then decided by page layout, a request with no record id or with type "1"
 * takes the create branch, and any other request takes the view/edit branch. In that branch, a
 * record in workflow status 3 or 4 is handed to the workflow helper, and any other record gets a
 * permission list from getDetail. repairData runs at the end of the non-vform paths and rewrites a
 * creator of -1 in storage.
 */
package com.zalmevel.ebuilder.form.data.cmd.physicaltable;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.datasecurity.dto.classification.ClassificationExtendParam;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.util.RequestHolder;
import com.zalmevel.ebuilder.form.base.contants.ObjConstants;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.entity.CompanySeclevelEntity;
import com.zalmevel.ebuilder.form.base.groupchat.util.GroupChatUtil;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.layout.RemoteEBFormLayoutService;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.IncorrectRouteException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.ModuleRightUtil;
import com.zalmevel.ebuilder.form.data.utils.WaterMarkUtil;
import com.zalmevel.ebuilder.form.data.utils.WfUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fileright.util.FileRightUtil;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.HrmRemoteExternalRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring singleton whose only fields are the logger and injected collaborators, so all per-request
 * state lives in locals and in the caller's params map.
 */
@Component
public class PhysicalTableGetDetailCmd {

     private static final Logger logger = LoggerFactory.getLogger(PhysicalTableGetDetailCmd.class);
    @Autowired
    private DataDao dataDao;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private DataLogUtil logUtil;

    @Autowired
    private BaseCache baseCache;

    @Autowired
    private ObjService objService;

    @Autowired
    private DataUtil dataUtil;

    /**
     * Reads a physical record by form table id or by row id, and rewrites creators in repairData.
     */
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private ModuleRightUtil moduleRightUtil;

    /**
     * Remote workflow service, asked whether the form is tied to approval flows; its failure is
     * tolerated in get().
     */
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    /**
     * The qualifier selects this specific layout service bean; it is used only to check VIEW right
     * on a vform page layout.
     */
    @Autowired
    @Qualifier("ebuilderform_RemoteEBFormLayoutService")
    private RemoteEBFormLayoutService ebFormLayoutService;

    @Autowired
    private PageLayoutService pageLayoutService;

    @Autowired
    private WfUtil wfUtil;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Also selected by qualifier; answers the object-level and data-level monitor right checks
     * used for monitor requests.
     */
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private HrmRemoteExternalRPCService hrmRemoteExternalRPCService;

    @Autowired
    private FileRightUtil fileRightUtil;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;

    @Autowired
    private GroupChatUtil groupChatUtil;

    /**
     * Maps a form data id to a row of the form's own table when the request carries formDataId
     * instead of dataId.
     */
    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;

    @Autowired
    private WaterMarkUtil waterMarkUtil;

    /**
     * Expects params to hold a non-null SimpleEmployee under "user", because its tenant key is
     * read before any check. May write "dataId" and "type" back into params. The returned map
     * carries either errMsg, or appId and isRuntime, or the isExist/hasRight flags plus display
     * settings.
     */
    public Map<String,Object> get(Map<String,Object> params){
        // Stays empty unless an associated-authorization right yields a file token; the workflow
        // branch re-applies it after that branch replaces result.
        String fileToken="";
        Long otherOperator = null;
        // The value must be a String of digits: any other type fails the cast, and non-numeric
        // text throws NumberFormatException.
        if(!StringUtils.isEmpty(params.get("otherOperator"))){
            otherOperator = Long.valueOf((String)params.get("otherOperator"));
        }
        //获取表单id,主表formtableId
        Long objId=Util.getLongValue(Util.null2String(params.get("objId")),0L);
        // Can be either a form table id or a physical row id; the lookups below try both and
        // normalise it to the form table id.
        String dataId=Util.null2String(params.get("dataId"));

        String fromMatter=Util.null2String(params.get("fromMatter"));//是不是事宜
        boolean associatedAuthorization=Util.equals("1",Util.null2String(params.get("associatedAuthorization")));//是否模块关联授权
        String objectModule=Util.null2String(params.get("objectModule"));
        String objectId=Util.null2String(params.get("objectId"));
        String objectAppId=Util.null2String(params.get("objectAppId"));
        String forwardSerialId = Util.null2String(params.get("forwardSerialId"));

        // A non-empty objectId together with objectModule counts as coming from a matter, which
        // enables the module-right check and the showApply hint in the view branch.
        if(!Util.isEmpty(objectId) && !Util.isEmpty(objectModule)){
            fromMatter="1";
        }
        SimpleEmployee user = (SimpleEmployee)params.get("user");
        // Stays the same object as user unless otherOperator is given; permission checks use this
        // one, while logs and tokens keep using user.
        SimpleEmployee extraSimpleEmployee = user;

        if(Objects.nonNull(otherOperator)){
            // A property copy of user with the id swapped for otherOperator and flagged extra, so
            // the caller's user object is not modified.
            SimpleEmployee tempExtra = new SimpleEmployee();
            BeanUtils.copyProperties(user,tempExtra);
            tempExtra.setId(otherOperator);
            tempExtra.setExtra(true);
            extraSimpleEmployee = tempExtra;
        }

        PhysicalData item = null;
        String tenantKey = user.getTenantKey();
        // First attempt treats dataId as a form table id; ids of 0 or below skip the lookup and
        // leave item null.
        if(Util.getLongValue(dataId)>0){
            item = physicalTableDataDao.getPhysicalDataByFormTableId(Util.getLongValue(dataId));
        }
        // An objId of 0 means none was passed, so it falls back to the record's object; with no
        // record either it stays 0 and the next lookup decides.
        if(objId == 0L){
            objId=Util.getLongValue(item == null?0L:item.getObjId(),0L);
        }
        Obj curObj=objDao.selectByPrimaryKey(objId, tenantKey);
        if(curObj == null){
            // Label 190461 with its default text, followed by a full-width exclamation mark.
            return MapUtil.constructMap("errMsg", SystemEnv.getHtmlLabelName(190461L, "表单不存在或已被删除") + "！");
        }
        //校验正确路由
        try {
            // On a wrong route the caller gets only the app id and isRuntime=true, with no record
            // data.
            ebRuntimeHelper.checkCorrectRouteByObj(curObj);
        } catch (IncorrectRouteException incorrectRouteException) {
            return MapUtil.constructMap("appId", Util.null2String(curObj.getAppId()), "isRuntime",true);
        }
        boolean isVform = VformUtil.checkVformByObj(curObj);
        // For a physical-table form with no record found, a periodic data fix is run for this
        // single id and the lookup repeated; an absent dataId passes a set holding 0.
        if(Util.isEmpty(item) && PhysicalTableUtil.checkIsPhysicalTableByObj(curObj)){
            physicalTableDataService.periodicDataFix(
                    curObj,
                    Collections.singleton(Util.getLongValue(dataId)),
                    user
            );
            item = physicalTableDataDao.getPhysicalDataByFormTableId(Util.getLongValue(dataId));
        }
        //是否从回收站来
        boolean fromRecycle = Util.null2String(params.get("fromRecycle")).equalsIgnoreCase("true");
        // A record with non-zero deleteType is hidden unless the request comes from the recycle
        // bin.
        if(!fromRecycle && Util.isNotEmpty(item) && !Util.equals(0,item.getDeleteType())){
            item = null;
        }
        // Second attempt treats dataId as a row id. On success dataId becomes the form table id,
        // e.g. row 55 holding formTableId 1001 turns dataId into "1001", and params is updated so
        // later readers see the same id.
        if(Util.isEmpty(item)){
            if(Util.getLongValue(dataId)>0){
                item = physicalTableDataDao.getPhysicalDataById(Util.getLongValue(dataId));
            }
            if(Util.isNotEmpty(item)){
                boolean isDelete = !Util.equals(0,item.getDeleteType());
                if(!fromRecycle && isDelete){
                    item = null;
                }else{
                    dataId = Util.null2String(item.getFormTableId());
                    params.put("dataId",dataId);
                }
            }
        }

        Map<String, Object> result = new HashMap<>();
        //水印参数
        Map<String, Object> waterMark = waterMarkUtil.getViewWaterMark(objId,"FORM",user, Util.null2String(curObj.getAppId()));
        result.put("watermark",waterMark);
        // Because type is read from params afterwards, a vform request acts as type "1": isMonitor
        // becomes false and a create file-right token is issued just below.
        if(isVform){
            params.put("type", "1"); //vform 特殊处理
            result.put("matterShowType", 2);
            if(VformUtil.checkEbForm(curObj)) {
                // An eb-form-backed vform continues with its source form's id, so the object
                // lookup and rights below use the source form.
                objId = Util.getLongValue(curObj.getVformSourceId());
                result.put("isHiddenTitleForPagelayout",false);
            } else {
                result.put("isHiddenTitleForPagelayout",true);
            }
        }
        String formDataId = Util.null2String(params.get("formDataId"));
        String type = Util.null2String(params.get("type"));

        // Monitor mode applies only to type "0" (view, needs data_read) and type "2" (edit, needs
        // data_update); type "1" is the create path.
        boolean isMonitor = Util.null2String(params.get("isMonitor")).equals("1") && (type.equals("0")||type.equals("2"));

        I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());
        // Becomes 0 when absent or not numeric, which skips copying.
        Long copyid=Util.getLongValue(Util.null2String(params.get("copyid")));
        String isMobile=Util.null2String(Util.null2String(params.get("isMobile")),"0");
        // Collects fields for the response; the create branch adopts it as result, while the view
        // branch overwrites it with getDetail's map.
        Map<String, Object> detail = new HashMap<>();
        detail.put("watermark",waterMark);

        Map<String,Object> detailForCopy = new HashMap<>();
        // Issued here for type "1", and again in the create branch because that branch replaces
        // result.
        if(Objects.equals("1",type)){
            result.put("secretKey",fileRightUtil.generateCreateFileRightToken(objId + "", user.getEmployeeId()));
        }
        //非vform的obj对象,直接获取
        Obj obj = null;
        // Re-reads the object because objId may have been swapped to the vform source; if that
        // object is missing, the vform itself and its id are used.
        if(isVform){
            //如果obj为空则使用当前obj
            obj=objDao.selectByPrimaryKey(objId, tenantKey);
            if(obj == null && curObj != null){
                obj = curObj;
                objId = curObj.getId();
            }
        }else{
            obj = curObj;
        }

        // Only an object whose status byte is 0 is served; any other object, or a missing one,
        // gets the errMsg at the end.
        if(obj != null && obj.getStatus().byteValue() == 0){
            result.put("isHiddenHeader",Util.isEmpty(obj.getIsHiddenHeader())?0:obj.getIsHiddenHeader());//表单头部是否隐藏
            result.put("hiddenFormTitle",Util.isEmpty(obj.getHiddenFormTitle())?0:obj.getHiddenFormTitle());//表单标题是否隐藏
            result.put("associatedAuthorization",obj.getAssociatedAuthorization());//模块是否支持关联授权
            // Example: no record, so dataObjId is 0; with objId 12 and type "0" this returns
            // isExist "false". Any request of a type other than "1" without a record of this form
            // ends here.
            Long dataObjId=Util.getLongValue(item == null?0L:item.getObjId(),0L);
            if(!dataObjId.equals(objId) && !"1".equals(type)){
                result.put("objId",Util.null2String(objId));
                result.put("isExist","false");
                return result;
            }
            result.put("viewType",curObj.getTableType());
            result.put("objId",Util.null2String(objId));
            result.put("isExist","true");
            //表单内是否开启批注
            result.put("enableComment",obj.getEnableComment());
            //表单内是否开启操作日志
            result.put("enableLog",obj.getEnableLog());
            //添加事宜来源model
            String matterModule = "ebuilderform";
            // With matterSingle 1 and objId 12, matterModule becomes "ebuilderform_12"; otherwise
            // no matterModule key is set.
            if(Objects.nonNull(obj.getMatterSingle()) && obj.getMatterSingle()==1){
                matterModule = matterModule+"_"+objId;
                result.put("matterModule",matterModule);
            }
            if(Util.isNotEmpty(forwardSerialId)){
                encryptHelper.handleForwardEncrypt(user, forwardSerialId, Util.getLongValue(dataId));
            }
            boolean isAutoSave = ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getAutoSave());
            boolean quickEdit = ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getQuickEdit());
            //判断当前表单是否关联流程
            Boolean relateApproval=false;
            Boolean useWfCustomTitle=false;

            /*****************数据安全************************************/
            //调用方传入的授权码
            String token = Util.null2String(params.get("token"));
            if (Util.isNotEmpty(token)) {
                // The caller's authorisation code is cached per employee and object, e.g. employee
                // 7 and object 12 give key "7secauth_12" in the EBUILDER_FORM cache.
                baseCache.add("EBUILDER_FORM",user.getEmployeeId() + "secauth_" + objId, token);
            }


            /************数据安全********************************************/
            List<String> workflowIdList = new ArrayList<>(); //用于存放流程ID
            // Only RpcException is caught: relateApproval and useWfCustomTitle stay false and
            // workflowIdList stays empty, so the card still loads without workflow data.
            try {
                logger.info("getDetail==gotocheckRelateApproval==objId:"+objId+"<<<TenantKey"+user.getTenantKey());
                Map<String, Object> validApprovalMap = ebuilderFlowForFormService.checkRelateApproval(user, objId, Util.getLongValue(obj.getFormId()));
                if(Objects.nonNull(validApprovalMap)){
                    relateApproval=(Boolean) validApprovalMap.getOrDefault("relateApproval", false);
                    workflowIdList= (List<String>) validApprovalMap.getOrDefault("workflowId",new ArrayList<>());
                    logger.info("getDetail==gotocheckRelateApproval=====relateApproval:"+relateApproval);

                    //useCustomTitle
                    useWfCustomTitle=(Boolean) validApprovalMap.getOrDefault("useCustomTitle", false);
                    logger.info("getDetail==gotocheckRelateApproval=====useWfCustomTitle:"+useWfCustomTitle);
                    // Read only for the log line below; no branch depends on it.
                    boolean flowDownGrade = Boolean.parseBoolean(Util.null2String(validApprovalMap.get("flowDownGrade")));
                    logger.info("getDetail==gotocheckRelateApproval==是否降级:==="+"flowDownGrade:"+flowDownGrade);
                }
            } catch (RpcException e) {
                logger.error("getDetail==objId:"+objId+"<<<"+ExceptionUtils.getStackTrace(e),e);
            }

            detail.put("viewType",curObj.getTableType());//表类型
            detail.put("workflowId",workflowIdList);
            //vform 按页面布局校验查看权限
            if (isVform) {
                // A vform's access is decided solely by the VIEW right on its first page layout,
                // and the request returns here without reaching the data branches.
                List<PageLayout> pageLayouts = pageLayoutService.getPageLayoutsByObjId(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(
                        curObj.getId()), null, null, user);
                // No layout at all means no right.
                if (Util.isEmpty(pageLayouts)) {
                    result.put("hasRight", false);
                    return result;
                }
                PageLayout pageLayout = Util.emptyOr(pageLayouts.get(0), new PageLayout());
                Boolean canCreate = ebFormLayoutService.checkPageLayoutRight(pageLayout.getId(), OptType.VIEW, user.getEmployeeId(), user.getTenantKey()).getData();
                result.put("hasRight", canCreate);
                return result;
            }

            //判断是否开放的有租户和密级

            CompanySeclevelEntity companySeclevelEntity = objService.companySeclevelEntity(user);
            // Tenant-level switches telling the page whether to show company and security-level
            // fields.
            result.put("showCompany", companySeclevelEntity.isSupportCompany());
            result.put("showSecLevel", companySeclevelEntity.isSupportSeclevel());


            // Create branch: both ids empty, or an explicit type "1", which every vform request
            // has already returned before reaching.
            if((com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(dataId) && com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(formDataId))||type.equals("1")){
                //创建权限
                boolean canCreate = permissionUtils.checkCreatePermissionForCard(Objects.nonNull(otherOperator), extraSimpleEmployee, objId);
                detail.put("hasRight", canCreate);
                if (!canCreate) {
                    return result;
                }
                detail.put("useWfCustomTitle",useWfCustomTitle);

                detail.put("appId", Util.null2String(obj.getAppId()));
                detail.put("associatedAuthorization",obj.getAssociatedAuthorization());//模块是否支持关联授权

                // From here result is the detail map. Keys put earlier only into result, such as
                // showCompany, isExist, enableComment and matterModule, are not in the create
                // response; watermark survives because it was also put into detail.
                result = detail;
                result.put("isHiddenHeader",Util.isEmpty(obj.getIsHiddenHeader())?0:obj.getIsHiddenHeader());//表单头部是否隐藏
                result.put("hiddenFormTitle",Util.isEmpty(obj.getHiddenFormTitle())?0:obj.getHiddenFormTitle());//表单标题是否隐藏
                result.put("autoSave",obj.getAutoSave());

                if(Objects.equals("1",type)){
                    result.put("secretKey",fileRightUtil.generateCreateFileRightToken(objId + "", user.getEmployeeId()));
                }

                //处理复制数据
                if (copyid != null && copyid > 0) {
                    FormData formData = formDataService.getFullFormData(copyid, user);
                    formData = formDataService.processFormData(formData,user);
                    result.put("formData", formData);
                    boolean hasCopyRight = moduleRightUtil.getAgreeRight(copyid.toString(), user);
                    DataPermissionTypeEnum[] types = new DataPermissionTypeEnum[]{DataPermissionTypeEnum.data_create};
                    PhysicalData physicalDataByFormDataId = physicalTableDataDao.getPhysicalDataByFormTableId(copyid);
                    detailForCopy = getDetail(otherOperator,physicalDataByFormDataId, extraSimpleEmployee, objId,copyid, hasCopyRight, isMonitor, types);
                    if (detailForCopy != null && detailForCopy.containsKey("permissions")){
                        List<String> permissionsForCopy = (List<String>) detailForCopy.get("permissions");
                        if (permissionsForCopy.contains("data_update") || permissionsForCopy.contains("data_read")){
                            result.put("hasCopyRight",true);
                        }
                    }
                    String copyFormDataId = Util.null2String(physicalDataByFormDataId.getFormDataId());
                    if(Util.isNotEmpty(copyFormDataId)){
                        result.put("copyFormDataId",copyFormDataId);
                    }else{
                        result.put("copyFormDataId","");
                    }
                }
                // Defaults to 2 when unset; values 0 and 1 get a freshly generated id so the page
                // can save against it before the record exists.
                int matterShowType = Util.getIntValue(Util.null2String(obj.getCreateCardMatter()), 2);
                result.put("matterShowType", matterShowType);
                if(matterShowType == 0 || matterShowType == 1){
                    result.put("tempDataId", Util.null2String(IdGenerator.generate()));
                }
            }else{
                //查看权限
                int matterShowType = Util.getIntValue(Util.null2String(obj.getReadCardMatter()), 1);
                result.put("matterShowType",matterShowType);
                boolean objectDataRight=false;
                boolean moduleDataRight=false;
                // The module right is checked only for plain views (type "0") that come from a
                // matter or use associated authorization.
                if(type.equals("0")&&(fromMatter.equals("1")||associatedAuthorization)){
                    //需要考虑是否有权利查看该数据
                    String fieldId=Util.null2String(params.get("fieldId"));
                    if(associatedAuthorization){
                        // With associated authorization the related record id is read from
                        // modeDataId instead of objectId.
                        objectId=Util.null2String(params.get("modeDataId"));
                    }
                    //判断是否启用模块关联授权
                    moduleDataRight= moduleRightUtil.getModuleDataRight(associatedAuthorization, fieldId, obj, dataId, objectId, objectModule,objectAppId, user);
                    boolean isAssociatedFlag=associatedAuthorization||Util.isNotEmpty(objectModule);

                    // The association file token is issued only when the request is associated and
                    // the module right was granted.
                    if(isAssociatedFlag&&moduleDataRight){//有关联授权时生成文件权限token
                        fileToken=fileRightUtil.generateAssociationFileRightToken(objId,dataId,user.getEmployeeId());
                        result.put("secretKey",fileToken);
                    }
                }
                //判断是否有对应的数据权限
                if(moduleDataRight){
                    objectDataRight=moduleDataRight;
                }else{
                    objectDataRight=moduleRightUtil.getAgreeRight(dataId, user);
                }

                if(com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(dataId)){//用表名,表单id获取dataId
                    // Fallback to formDataId; Long.parseLong throws NumberFormatException when
                    // formDataId is empty or not numeric.
                    dataId = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), Long.valueOf(Long.parseLong(formDataId)), obj).get("id"));
                }
                if (com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(dataId)) {
                    result.put("isExist", "false");
                    return result;
                }
                Boolean fromNotDelete = false;
                if(fromRecycle && Util.isEmpty(item)){
                    fromNotDelete = true;
                }
                // Classification is enforced only when the object and the tenant both enable it
                // and the object has a classification. The record's level defaults to 0, and the
                // request's user-agent is passed on when a request is bound to the thread.
                Integer classification = obj.getClassification();
                boolean isOpenClassForObj = classficationHelper.openClassfication(objId,tenantKey);
                boolean openClassifiedProtection = classficationHelper.isOpenClassifiedProtection(user.getTenantKey());
                if (isOpenClassForObj && openClassifiedProtection && Objects.nonNull(classification)){
                    if (item==null){
                        result.put("isExist", "false");
                        return result;
                    }
                    int dataResourceLevel = Util.getIntValue(Util.null2String(item.getClassification()),0);
                    ClassificationExtendParam classificationExtendParam = new ClassificationExtendParam();
                    HttpServletRequest request = RequestHolder.getRequest();
                    if(request != null) {
                        String agent = request.getHeader("user-agent");
                        classificationExtendParam.setUserAgent(agent);
                    }
                    boolean resourceSeclevelRight = classifiedProtectionCommonService.hasResourceSeclevelRight(dataResourceLevel,user.getEmployeeId(),user.getTenantKey(),classificationExtendParam);
                    if (!resourceSeclevelRight){
                        logger.info("用户 id: {} 的密级 不足查看数据 ，鉴权结果: {}", user.getEmployeeId(),resourceSeclevelRight);
                        result.put("hasRight", false);
                        return result;
                    }
                }
                // Monitor reading needs monitor_read either on the whole object or on this record.
                if(isMonitor){
                    if (!permissionService.checkMonitorRight(objId,DataPermissionTypeEnum.monitor_read.getValue(),user)
                            && !permissionService.checkDataMonitorRight(Util.getLongValue(dataId), DataPermissionTypeEnum.monitor_read.getValue(), objId, user)){
                        result.put("hasRight", false);
                        return result;
                    }
                }
                // Every right check above passed but no record exists, so the card reports it
                // missing.
                if(item == null) {
                    result.put("isExist", "false");
                    return result;
                }
                result.put("title",item.getName());
                String flowId=Util.null2String(item.getFlowId());
                String tableDataId=Util.null2String(item.getId());
                String flow_status=Util.null2String(item.getFlowStatus());

                //如果是群组聊天进来的查询该分享用户是否有查看或者操作的权限
                boolean imGroupRight=false;
                String weappAuthStr=Util.null2String(params.get("weappAuthStr"));
                // A share link from a group chat may grant access; this flag later overrides a
                // denial from getDetail and seeds hasRight.
                if(Util.isNotEmpty(weappAuthStr)){
                    imGroupRight=groupChatUtil.checkImGroupAuth(dataId,weappAuthStr,user);
                }

                //数据有对应的流程,并且流程状态为3或4时按流程信息返回
                if (!Util.isEmpty(flowId) && (flow_status.equals("3")||flow_status.equals("4"))) {
                    if(Objects.nonNull(otherOperator)){
                        result = wfUtil.getWfInfo(obj,Long.valueOf(Util.getLongValue(dataId, 0L)),extraSimpleEmployee,type,objectDataRight,fromMatter, quickEdit,isMobile.equals("1"),isMonitor);
                    }else{
                        result = wfUtil.getWfInfo(obj,Long.valueOf(Util.getLongValue(dataId, 0L)),user,type,objectDataRight,fromMatter, quickEdit,isMobile.equals("1"),isMonitor);
                    }
                    if(Util.isNotEmpty(fileToken)){
                        result.put("secretKey",fileToken);
                    }
                    result.put("isHiddenHeader",Util.isEmpty(obj.getIsHiddenHeader())?0:obj.getIsHiddenHeader());//表单头部是否隐藏
                    result.put("hiddenFormTitle",Util.isEmpty(obj.getHiddenFormTitle())?0:obj.getHiddenFormTitle());//表单标题是否隐藏
                    result.put("associatedAuthorization",obj.getAssociatedAuthorization());//模块是否支持关联授权
                    result.put("title",item.getName());
                    result.put("autoSave",obj.getAutoSave());
                    //查看流程的日志
                    logUtil.operateFlowLog(user,"read",flowId,objId);
                    result.put("matterShowType", matterShowType);
                    result.put("enableLog",obj.getEnableLog());
                    logUtil.operateLog(user,"read",dataId,objId);
                    //水印参数
                    result.put("watermark",waterMark);
                    return result;
                }else{

                    // Asks for read and update rights on this record; the draft and monitor rules
                    // in getDetail may add more.
                    DataPermissionTypeEnum[] types = new DataPermissionTypeEnum[]{DataPermissionTypeEnum.data_read, DataPermissionTypeEnum.data_update};
                    detail = getDetail(otherOperator,item, extraSimpleEmployee, objId,Long.parseLong(dataId), objectDataRight, isMonitor, types);
                    String dataStatus = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(item.getDataStatus());
                    // getDetail returns one of three shapes: isExist false, hasRight false, or
                    // permissions with obj_show_name.
                    if (detail.get("isExist") != null && !(boolean)detail.get("isExist")) {
                        result.put("isExist", "false");
                        return result;
                    } else if (detail.get("hasRight") != null && !(boolean)detail.get("hasRight")&&!imGroupRight) {
                        result.put("hasRight", false);
                        if (fromMatter.equals("1") && !"0".equals(dataStatus) && type.equals("0")) {
                            result.put("showApply", true);
                            result.put("objId", Util.null2String(objId));
                            result.put("dataId", Util.null2String(dataId));
                        }
                        return result;
                    } else {
                        result.put("hasRight",imGroupRight);
                        List<String> permissions = (List<String>) detail.get("permissions");
                        // Reached with group-chat access after a denial from getDetail, in which
                        // case there is no permission list and an empty one is used.
                        permissions = Optional.ofNullable(permissions).orElse(new ArrayList<>());
                        // A granted module or agree right implies read access even if the list
                        // lacks it.
                        if (!permissions.contains("data_read") && objectDataRight) {
                            permissions.add("data_read"); //默认有查看权限
                        }
                        boolean isQuickEdit = false;
                        // Quick edit needs a plain view, the form's quickEdit switch on,
                        // data_update, and not monitor mode.
                        if(!isMonitor && type.equals("0") && quickEdit && permissions.contains("data_update")){
                            isQuickEdit = true;
                        }
                        result.put("isQuickEdit", isQuickEdit);

                        // && binds tighter than ||, so this reads (type "0" and data_read) or
                        // (type "2" and data_update). Example: type "2" with only data_read and no
                        // group access leaves hasRight false.
                        if(type.equals("0")&&permissions.contains("data_read")||type.equals("2")&&permissions.contains("data_update")){
                            result.put("hasRight", true);
                        }
                        //如果代办中存在没有查看权限的
                        if (result.get("hasRight") != null && !((Boolean) result.get("hasRight"))) {
                            if (fromMatter.equals("1") && !"0".equals(dataStatus) && type.equals("0")) {
                                result.put("showApply", true);
                                result.put("objId", Util.null2String(objId));
                                result.put("dataId", Util.null2String(dataId));
                            }
                            return result;
                        }
                        detail.put("appId",Util.null2String(obj.getAppId()));

                        // In recycle-bin views this block runs only when fromNotDelete is set.
                        // Drafts (status "0") expose the flow ids when approval is related, and
                        // submitted records (status "1") opened for viewing write a read log.
                        if(!fromRecycle || (fromNotDelete && fromRecycle)){
                            if("0".equals(dataStatus)){
                                if (relateApproval) {
                                    result.put("workflowId",workflowIdList);
                                }
                            }else if("1".equals(dataStatus) && type.equals("0") ){
                                logUtil.operateLog(user,"read",dataId,objId);
                            }
                        }
                    }
                }
            }

            // The create branch also reaches this point, so both paths receive these settings.
            result.put("appId",Util.null2String(obj.getAppId()));
            result.put("hasOldPage",obj.getHasOldPage()); //是否有旧页面 0没有 1有
            //解决被删除外部人员导致无法查看无法修改主表数据的问题
            this.repairData(item, obj, user);
            //自动保存表单
            result.put("autoSave",obj.getAutoSave());
            //自动保存-修改表单页
            result.put("autoSaveEditLayout",obj.getAutoSaveEditLayout());
            //自动保存-新建表单页
            result.put("autoSaveNewLayout",obj.getAutoSaveNewLayout());

            return result;
        }else{
            // Reached when the object is missing or its status is not 0.
            result.put("errMsg", SystemEnv.getHtmlLabelName(190461L, "表单不存在或已被删除") + "！");
            return result;
        }
    }

    /**
     * 解决被删除外部人员导致无法查看无法修改主表数据的问题
     * @param physicalData
     * @param obj
     * @param user
     */
    private void repairData(PhysicalData physicalData, Obj obj, SimpleEmployee user) {
        try{
            // A creator of -1 is replaced by the tenant's default external user from the HRM
            // service. It is written to the shared physical data table and to the form's own
            // table, both keyed by form_data_id.
            if(Util.equals(-1L, physicalData.getCreator())){
                SimpleEmployee defaultExternal = hrmRemoteExternalRPCService.queryAndInitDefaultExternal(user.getTenantKey(), user.getId());
                Long defaultExternalId = Util.getLongValue(defaultExternal.getId());
                physicalTableDataDao.updateCreator("ebdf_physical_data","form_data_id",defaultExternalId,physicalData.getFormDataId(),user.getTenantKey());
                physicalTableDataDao.updateCreator(obj.getTableName(),"form_data_id",defaultExternalId,physicalData.getFormDataId(),user.getTenantKey());
                // Updates the in-memory record so the caller sees the new creator.
                physicalData.setCreator(defaultExternalId);//刷新内存数据
            }
        }catch(Exception e){
            logger.info("data repair failed");
        }
    }

    /**
     * Builds the permission list that get() uses to decide read, update and quick edit.
     * isOtherOperator is passed to the permission lookup as the otherOperator entry, and
     * objectDataRight lets an empty list still pass.
     */
    private Map<String,Object> getDetail(Long isOtherOperator,PhysicalData physicalData, SimpleEmployee user, Long objId, Long id, boolean objectDataRight, boolean isMonitor, DataPermissionTypeEnum[] types) {

        if (objId == null) {
            objId = physicalData.getObjId();
        }
        // A missing record reports isExist false rather than a denial.
        if (physicalData == null) {
            return MapUtil.constructMap("isExist", false);
        }
        List<String> permissions = new ArrayList<>();
        // Status 100 grants only restore and delete, and status 101 grants nothing; every other
        // status goes to the monitor or normal rules.
        int status = physicalData.getDataStatus();
        if (status == 100){
            permissions.add("data_restore");
            permissions.add("data_delete");
        }else if(status == 101){
            //该状态不授予任何权限
        }else {
            // Monitor mode grants read, plus delete and update when the matching monitor right
            // exists on the object or on this record.
            if(isMonitor){
                permissions.add("data_read");
                if(permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_delete.getValue(), user)
                        || permissionService.checkDataMonitorRight(id, DataPermissionTypeEnum.monitor_delete.getValue(), objId, user)){
                    permissions.add("data_delete");
                }
                if(permissionService.checkMonitorRight(objId, DataPermissionTypeEnum.monitor_update.getValue(), user)
                        || permissionService.checkDataMonitorRight(id, DataPermissionTypeEnum.monitor_update.getValue(), objId, user)){
                    permissions.add("data_update");
                }
            }else{
                // A draft (status 0) is visible only to its creator; creator and employee id are
                // compared as strings.
                if(status == 0 && !com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(physicalData.getCreator()).equals(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(user.getEmployeeId()))){
                    return MapUtil.constructMap("hasRight", false);
                }
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                Map<String, Object> dataMap=MapUtil.constructMap("id", id,"otherOperator",isOtherOperator,"creator",physicalData.getCreator());
                // Non-draft records, and drafts of their own creator, get rights from the form's
                // permission rules, given the record id, operator and creator.
                permissions=dataUtil.getDataPermissions(user, obj, dataMap, types);
            }
        }

        // The creator of a draft gets read, update and delete, e.g. status 0 with creator 7 and
        // user 7 adds all three if missing, even in monitor mode.
        if(status == 0 && com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(physicalData.getCreator()).equals(com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(user.getEmployeeId()))){
            if(!permissions.contains("data_read")){//对于草稿来说 提交人对代办的数据必须有权限
                permissions.add("data_read");
            }
            if(!permissions.contains("data_update")){
                permissions.add("data_update");
            }
            if(!permissions.contains("data_delete")){
                permissions.add("data_delete");
            }
        }
        // An empty list is a denial unless the caller already holds a data right, in which case
        // get() adds data_read itself.
        if(permissions.isEmpty() && !objectDataRight){
            return MapUtil.constructMap("hasRight", false);
        }
        // Removes duplicates that the permission rules may return before the list is sent to the
        // page.
        permissions = permissions.stream().distinct().collect(Collectors.toList());
        return MapUtil.constructMap("permissions", permissions,"obj_show_name",objService.getObjShowName(objId));

    }

}
