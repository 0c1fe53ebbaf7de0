/*
 * Forwards form-engine requests about approval workflows to a workflow-side service implementing
 * EbuilderFlowForFormService, chosen per application by getRealRpcService(appId) from
 * EbAbstractRPCService. Most methods first turn a form, object or layout id plus the caller's
 * tenant key into an app id, using EbRuntimeHelper or ObjDao, then hand the original arguments to
 * that app's service unchanged. Many deprecated overloads that lack an app id throw
 * NotImplementedException, while a few call the no-argument getRealRpcService() and so are not
 * routed by app. Three approval checks are cached under a key built from the form id, and the
 * methods near the end catch every exception, log it and return an empty or default value. The two
 * overrides at the bottom give the base class the group name and the service type that the lookups
 * rely on.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSearchCountGetDto;
import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSearchCountResultDto;
import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSourceAndDataRangeCfgGetDto;
import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSourceAndDataRangeCfgGetResultDto;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.approval.ApprovalListSqlSegmentEntity;
import com.zalmevel.ebuilder.form.common.entity.flow.CreateTriggerWorkflowResponse;
import com.zalmevel.ebuilder.form.common.entity.flow.EbuilderAppRefWorkflowInfoReq;
import com.zalmevel.ebuilder.form.common.entity.flow.EbuilderRequestCreateParamEntity;
import com.zalmevel.ebuilder.form.common.entity.flow.WfpTypeBsRequest;
import com.zalmevel.ebuilder.form.common.service.EbuilderFlowForFormService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.constant.pathdef.pathnode.WfpSysFieldType;
import com.zalmevel.workflow.common.dto.formrelate.WfFormDataRequestParamDto;
import com.zalmevel.workflow.common.dto.sysfield.WfpSysFieldPermissionRpcDto;
import com.zalmevel.workflow.common.entity.core.flow.RequestBaseInfoEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.common.entity.formdef.WfpContextFieldEntity;
import com.zalmevel.workflow.common.entity.pathdef.path.base.WfpBaseInfoEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestDeleteParamDataEntity;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperationResultDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.apache.poi.util.NotImplemented;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * BPM给表单引擎提供的RPC转发服务
 */
@Service
@AopClass
public class EbuilderFlowForFormRPCService extends EbAbstractRPCService {

    /**
     * Resolves the owning app id from a form id, object id or layout id together with a tenant
     * key; getRealRpcService needs that app id to pick a target.
     */
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private FormLayoutVersionService formLayoutVersionService;
    /**
     * Loads Obj rows by primary key and tenant, for the methods below that need both the app id
     * and the form id of an object.
     */
    @Autowired
    private ObjDao objDao;


    /**
     * Shared by the exception-swallowing methods near the end, which log a failure here instead of
     * passing it to the caller.
     */
    private static final Logger logger = LoggerFactory.getLogger(EbuilderFlowForFormRPCService.class);

    /**
     * The cache key comes from the approval prefix of CacheKeyPrefixEnum applied to formId, and
     * the index adds a method tag, the tenant key and the ids. The Elvis operator in the SpEL
     * index puts '' in place of the tenant key when user or its tenantKey is null. expireTime is
     * 14400 (4 * 60 * 60).
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).approval.getKey(#formId)",
            index = "{'getAssociatedApproval:',#user?.tenantKey?:'',#formId}",
            expireTime = 4 * 60 * 60,
            cacheModule = "EBUILDER_FORM", depict = "判断表单关联流程")
    public boolean getAssociatedApproval(SimpleEmployee user, Long formId) {
        // The app id depends on both the form id and the tenant, so the same form id under two
        // tenants may route to different services.
        Long appId = ebRuntimeHelper.getAppIdByFormId(formId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getAssociatedApproval(user, formId);
    }

    public List<Map<String, Object>> getValidApproval(SimpleEmployee user, Long objId) {
        Long appId = ebRuntimeHelper.getAppIdByObjId(objId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getValidApproval(user, objId);
    }

    /**
     * Every id in appIds is sent to one service, the one chosen for the first id; with [7, 9] the
     * service for app 7 receives both ids.
     */
    public List<Map<String, Object>> getWFCountByAppIds(List<Long> appIds) {
        if (Util.isEmpty(appIds)) {
            // A new mutable list is returned here, so callers may add to it whatever the input
            // was.
            return new ArrayList<>();
        }
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appIds.get(0));
        return ebuilderFlowForFormService.getWFCountByAppIds(appIds);
    }

    /**
     * appId both picks the target service and is forwarded as an argument, so the target is always
     * the app being changed.
     */
    public boolean removeApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.removeApprovalByAppId(tenantKey, appId, deleteType);
    }

    public boolean deleteApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.deleteApprovalByAppId(tenantKey, appId, deleteType);
    }

    public boolean restoreApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.restoreApprovalByAppId(tenantKey, appId, deleteType);
    }

    /**
     * Throws NotImplementedException on every call; the overload below that takes an app id is the
     * one that forwards.
     */
    @Deprecated
    public boolean updateDeleteStatusByRequestId(String requestIds, User user) {
        throw new NotImplementedException();
    }

    public boolean updateDeleteStatusByRequestId(Long appId, String requestIds, User user) {
        // The app id is used only for routing; the target service receives just the request ids
        // and the user.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.updateDeleteStatusByRequestId(requestIds, user);
    }

    /**
     * Routed through the object's app, looked up by object id and the user's tenant.
     */
    public Map<String, Boolean> getRelateApproval(SimpleEmployee user, Long objId) {
        Long appId = ebRuntimeHelper.getAppIdByObjId(objId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getRelateApproval(user, objId);
    }

    public Map<String, Object> checkRelateApproval(SimpleEmployee user, Long objId) {
        Long appId = ebRuntimeHelper.getAppIdByObjId(objId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.checkRelateApproval(user, objId);
    }

    /**
     * 此方法只是多一个formId参数，仅用于缓存key。
     * @param user 当前用户
     * @param objId 表单对象编号
     * @param formId 表单编号
     * @return 校验结果
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).approval.getKey(#formId)",
            index = "{'checkRelateApproval:',#user?.tenantKey?:'',#formId,#objId}",
            expireTime = 4 * 60 * 60,
            cacheModule = "EBUILDER_FORM", depict = "判断表单关联流程")
    public Map<String, Object> checkRelateApproval(SimpleEmployee user, Long objId, Long formId) {
        // Same lookup and forwarding as the two-argument overload; only the annotation differs.
        // Its cache entry sits under the same formId-derived key as getAssociatedApproval and
        // getAssociatedApprovalIndEnable, told apart by the 'checkRelateApproval:' tag and by
        // objId in the index.
        Long appId = ebRuntimeHelper.getAppIdByObjId(objId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.checkRelateApproval(user, objId);
    }

    public Map<String, Boolean> checkAllRelateApproval(SimpleEmployee user, Long objId) {
        Long appId = ebRuntimeHelper.getAppIdByObjId(objId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.checkAllRelateApproval(user, objId);
    }

    @Deprecated
    public boolean verifyRequestViewAuthority(SimpleEmployee user, Map<String, Object> requestParam) {
        throw new NotImplementedException();
    }

    /**
     * The caller supplies the app id, so no lookup by form or object happens before forwarding.
     */
    public boolean verifyRequestViewAuthority(Long appId, SimpleEmployee user, Map<String, Object> requestParam) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.verifyRequestViewAuthority(user, requestParam);
    }

    @Deprecated
    public Map<String, String> getFlowIdAndFlowStatusByDataId(String tenantKey, Long dataId) {
        throw new NotImplementedException();
    }

    /**
     * Routes by the given appId; tenantKey and dataId go to the target service as they are.
     */
    public Map<String, String> getFlowIdAndFlowStatusByDataId(Long appId, String tenantKey, Long dataId) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getFlowIdAndFlowStatusByDataId(tenantKey, dataId);
    }

    @Deprecated
    public String getFlowNameByDataId(String tenantKey, Long dataId) {
        throw new NotImplementedException();
    }

    public String getFlowNameByDataId(Long appId, String tenantKey, Long dataId) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getFlowNameByDataId(tenantKey, dataId);
    }

    public String syncFlowTitleByDataId(String dataId, SimpleEmployee simpleEmployee, String formGenerateName) {
        //todo 转发更新流程标题
        return "";
    }

    @Deprecated
    public boolean addRequestShare(SimpleEmployee user, String shareObjId, String requestid) {
        throw new NotImplementedException();
    }

    /**
     * The app id selects the service; the share object id and request id strings pass through
     * unparsed.
     */
    public boolean addRequestShare(Long appId, SimpleEmployee user, String shareObjId, String requestid) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.addRequestShare(user, shareObjId, requestid);
    }

    @Deprecated
    public boolean updateFlowDataStatus(String requestIds, User user, String status) {
        throw new NotImplementedException();
    }

    /**
     * The status string is forwarded unchanged; its allowed values are decided by the target
     * service.
     */
    public boolean updateFlowDataStatus(Long appId, String requestIds, User user, String status) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.updateFlowDataStatus(requestIds, user, status);
    }

    @Deprecated
    public ApprovalListSqlSegmentEntity getEbuilderApprovalListsql(SimpleEmployee employee, String approvalType) {
        // Uses the no-argument getRealRpcService(), so the target is not chosen by any app id.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService();
        return ebuilderFlowForFormService.getEbuilderApprovalListsql(employee, approvalType);
    }

    /**
     * This overload routes by app id, unlike the deprecated one above.
     */
    public ApprovalListSqlSegmentEntity getEbuilderApprovalListsql(Long appId, SimpleEmployee employee, String approvalType) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getEbuilderApprovalListsql(employee, approvalType);
    }

    @Deprecated
    public boolean isFlowTitleSet(Long dataId, SimpleEmployee employee) {
        throw new NotImplementedException();
    }

    /**
     * Routes by appId and forwards only dataId and employee.
     */
    public boolean isFlowTitleSet(Long appId, Long dataId, SimpleEmployee employee) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
       return ebuilderFlowForFormService.isFlowTitleSet(dataId, employee);
    }

    public boolean updateCondition(Map<String, Object> params) {
        throw new NotImplementedException();
    }

    @Deprecated
    public Long ebuilderFormCreateRequest(Long employeeId, Long formDataId, Long formId) {
        throw new NotImplementedException();
    }

    /**
     * The app id only routes; employee, form data and form ids are passed on in that order.
     */
    public Long ebuilderFormCreateRequest(Long appId, Long employeeId, Long formDataId, Long formId) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.ebuilderFormCreateRequest(employeeId, formDataId, formId);
    }

    @NotImplemented
    public Map<WfpSysFieldType, WfpSysFieldPermissionRpcDto> getSysFieldPermissionDtoSet(Long requestId, Long userId, String tenantKey) {
        throw new NotImplementedException();
    }


    @Deprecated
    public List<String> getFileConfig(List<Long> workflowIds, String tenantKey) {
        // Not routed by app, like the deprecated getEbuilderApprovalListsql.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService();
        return ebuilderFlowForFormService.getFileConfig(workflowIds, tenantKey);
    }

    /**
     * Routes by appId; workflowIds and tenantKey are forwarded together.
     */
    public List<String> getFileConfig(Long appId, List<Long> workflowIds, String tenantKey) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getFileConfig(workflowIds, tenantKey);
    }

    @Deprecated
    public List<Long> getDeleteFileIds(List<Long> targetIds, String tenantKey) {
        throw new NotImplementedException();
    }

    @Deprecated
    public List<Long> getDeleteFileIds(List<Long> targetIds, SimpleEmployee employee, String tenantKey) {
        throw new NotImplementedException();
    }

    /**
     * Only this four-argument overload forwards; both shorter overloads above throw
     * NotImplementedException.
     */
    public List<Long> getDeleteFileIds(Long appId, List<Long> targetIds, SimpleEmployee employee, String tenantKey) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getDeleteFileIds(targetIds, employee, tenantKey);
    }

    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, Map<String, Object> customParam, SimpleEmployee employee) {
        // The form's target id is treated as an object id to find the app, so the form must have a
        // target set before this call.
        Long appId = ebRuntimeHelper.getAppIdByObjId(form.getTargetId(), employee.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.createFormLayoutMultipleAndInitFormLayout(formLayoutMultiple, form, customParam, employee);
    }

    @Deprecated
    public Map<String, Object> getFlowCustomParam(Long sourceId, Map<String, Object> customParam, SimpleEmployee employee) {
        throw new NotImplementedException();
    }

    /**
     * Routes by appId; the customParam map goes to the target service as given.
     */
    public Map<String, Object> getFlowCustomParam(Long appId, Long sourceId, Map<String, Object> customParam, SimpleEmployee employee) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getFlowCustomParam(sourceId, customParam, employee);
    }

    @Deprecated
    public void buildNodeLayoutRelate(FormLayoutMultiple layoutMultiple, Map<String, Object> customParam, SimpleEmployee employee) {
        throw new NotImplementedException();
    }


    @Deprecated
    public void batchInsertWFPType(List<WfpTypeBsRequest> wfpTypeDataList) {
        throw new NotImplementedException();
    }

    /**
     * Every entry goes to the service of the first entry's app, so a batch should hold rows of one
     * app only.
     */
    public void batchInsertEbuilderAppRefWorkflow(List<EbuilderAppRefWorkflowInfoReq> ebuilderAppRefWorkflowInfo){
        // An empty batch makes no remote call at all.
        if (!ebuilderAppRefWorkflowInfo.isEmpty()){
            Long appId = ebuilderAppRefWorkflowInfo.get(0).getAppId();
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            ebuilderFlowForFormService.batchInsertEbuilderAppRefWorkflow(ebuilderAppRefWorkflowInfo);
        }
    }


    @Deprecated
    public void insertWFPType(WfpTypeBsRequest wfpTypeBsRequest) {
        throw new NotImplementedException();
    }

    /**
     * Routes by appId; the request object is forwarded unchanged.
     */
    public void insertWFPType(Long appId, WfpTypeBsRequest wfpTypeBsRequest) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        ebuilderFlowForFormService.insertWFPType(wfpTypeBsRequest);
    }


    @Deprecated
    public DataSearchCountResultDto getEbFlowListDataCount(DataSearchCountGetDto dataSearchCountGetDto, DataSearchCountResultDto resultDto) {
        throw new NotImplementedException();
    }

    /**
     * resultDto is forwarded with the query and whatever the target service returns is the result.
     */
    public DataSearchCountResultDto getEbFlowListDataCount(Long appId, DataSearchCountGetDto dataSearchCountGetDto, DataSearchCountResultDto resultDto) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getEbFlowListDataCount(dataSearchCountGetDto, resultDto);
    }


    public DataSourceAndDataRangeCfgGetResultDto getEbFlowDataSourceAndDataRangeCfg(DataSourceAndDataRangeCfgGetDto dataSourceAndDataRangeCfgGetDto) {
        // No app id is available here, so the no-argument service lookup is used.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService();
        return ebuilderFlowForFormService.getEbFlowDataSourceAndDataRangeCfg(dataSourceAndDataRangeCfgGetDto);
    }


    /**
     * 新建应用新增流程类型。BPM
     * @param appId 应用编号
     * @param appName 应用名称
     * @return 新增结果
     */
    public Map<String, Object> saveOrUpdateWfpTypeInfo(Long appId, String appName) {
        // appId both routes the call and names the app whose workflow type is saved or updated.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.saveOrUpdateWfpTypeInfo(appId, appName);
    }

    public List<Map<String, Object>> getValidApprovalByFormId(SimpleEmployee user, Long formId) {
        // The app is found from the form id, the same as getAssociatedApproval.
        Long appId = ebRuntimeHelper.getAppIdByFormId(formId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getValidApprovalByFormId(user, formId);
    }

    @Deprecated
    public WfpContextFieldEntity getContextField(Long contextId, SimpleEmployee user) {
        throw new NotImplementedException();
    }

    public WfpContextFieldEntity getContextField(Long appId, Long contextId, SimpleEmployee user) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getContextField(contextId, user);
    }

    /**
     * 判断关联流程是否可用
     * @param user 当前用户
     * @param formId 表单编号
     * @return 判断结果
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).approval.getKey(#formId)",
            index = "{'getAssociatedApprovalIndEnable:',#user?.tenantKey?:'',#formId}",
            expireTime = 4 * 60 * 60,
            cacheModule = "EBUILDER_FORM", depict = "判断表单关联流程")
    public Boolean getAssociatedApprovalIndEnable(SimpleEmployee user, Long formId) {
        // Cached for the same 14400 under the formId-derived approval key, with the
        // 'getAssociatedApprovalIndEnable:' tag keeping it apart from the other cached checks.
        Long appId = ebRuntimeHelper.getAppIdByFormId(formId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        // Util.emptyOr is given false as the fallback for an empty result from the remote call.
        return Util.emptyOr(ebuilderFlowForFormService.getAssociatedApprovalIndEnable(user, formId), false);
    }

    public List<Long> getWorkflowIds(Long appId, SimpleEmployee user) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        List<Long> workflowIds = ebuilderFlowForFormService.getWorkflowIds(appId, user);
        // An empty result is swapped for Collections.emptyList(), which is immutable, so callers
        // must copy it before adding ids.
        return Util.isEmpty(workflowIds) ? Collections.emptyList() : workflowIds;
    }


    public List<Map<String, Object>> getBackApprovalListByAppId(Long appId, SimpleEmployee simpleEmployee) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        // appId is used twice: to pick the service and as the query argument.
        return ebuilderFlowForFormService.getBackApprovalListByAppId(appId, simpleEmployee);
    }

    @Deprecated
    public List<WfpBaseInfoEntity> getBaseInfoByIdS(List<Long> workflowIds, Long userId) {
        throw new NotImplementedException();
    }

    /**
     * Routes by appId; the workflow ids and user id are forwarded.
     */
    public List<WfpBaseInfoEntity> getBaseInfoByIdS(Long appId, List<Long> workflowIds, Long userId) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getBaseInfoByIdS(workflowIds, userId);
    }


    @Deprecated
    public WeaResult<Object> recoverRequest(String requestIds, SimpleEmployee user) {
        throw new NotImplementedException();
    }

    /**
     * requestIds is a single string handed over as is; any splitting happens in the target
     * service.
     */
    public WeaResult<Object> recoverRequest(Long appId, String requestIds, SimpleEmployee user) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.recoverRequest(requestIds, user);
    }

    @Deprecated
    public WeaResult<WfcRequestOperationResultDto> deleteFlow(WfcRequestDeleteParamDataEntity wfcDeleteData, SimpleEmployee employee) {
        throw new NotImplementedException();
    }

    public Boolean checkIsFlowCard(SimpleEmployee user) {
        // The check is made against the default service, not one chosen by app.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService();
        return ebuilderFlowForFormService.checkIsFlowCard(user);
    }

    @Deprecated
    public Boolean chekFlowCanView(Long dataId, SimpleEmployee user) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService();
        // Routed to the default service, like the other no-argument lookups.
        return ebuilderFlowForFormService.chekFlowCanView(dataId, user);
    }

    /**
     * 检查表单中是否有强关联选中当前流程
     * @param layoutId 布局编号
     * @param workflowId 流程编号
     * @param user 当前用户
     * @return 检查结果
     */
    public Boolean checkLayoutHasStrongRelate(Long layoutId, Long workflowId, SimpleEmployee user) {
        // The app is found from the layout id, the only method here that resolves through a
        // layout.
        Long appId = ebRuntimeHelper.getAppIdByLayoutId(layoutId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.checkLayoutHasStrongRelate(layoutId, workflowId, user);
    }

    /**
     * 获取表单中有强关联流程的布局编号
     * @param formId 表单编号
     * @param user 当前用户
     * @return 布局编号列表
     */
    public List<Long> getLayoutIdHasStrongRelate(Long formId, SimpleEmployee user) {
        // Resolved through the form id, then forwarded with the same form id.
        Long appId = ebRuntimeHelper.getAppIdByFormId(formId, user.getTenantKey());
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getLayoutIdHasStrongRelate(formId, user);
    }

    /**
     * Same as the two-argument saveOrUpdateWfpTypeInfo but also forwards the user.
     */
    public Map<String, Object> saveOrUpdateWfpTypeInfo(Long appId, String appName, SimpleEmployee user) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.saveOrUpdateWfpTypeInfo(appId, appName, user);
    }

    @Deprecated
    public Map<String, Object> getWorkFlowIdsByObjId(Long formId, SimpleEmployee user) {
        throw new NotImplementedException();
    }

    public Map<String, Object> getWorkFlowIdsByObjId(Long formId, Long appId, SimpleEmployee user) {
        // The parameter named formId is forwarded where the target method takes its first id;
        // appId only routes.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getWorkFlowIdsByObjId(formId, user);
    }

    public Map<String, Object> getWorkFlowIdsByObjId(Long formId, Long appId, TerminalType terminalType, SimpleEmployee user) {
        // Adds the terminal type to the forwarded arguments; routing is the same as the overload
        // above.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getWorkFlowIdsByObjId(formId, terminalType, user);
    }

    public Long updateDataIdByRequestIdAndDataId(Long appId, List<WfFormDataRequestParamDto> requestParamList, String tenantKey) {
        // Routes by appId; the target receives the request list and tenant key, and its Long
        // result is returned unchanged.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.updateDataIdByRequestIdAndDataId(requestParamList, tenantKey);
    }

    public RequestBaseInfoEntity getRequestBaseInfoByRequestId(Long appId, Long requestId, SimpleEmployee user) {
        // Single-request lookup; the overload below takes a list and returns a map keyed by
        // request id.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getRequestBaseInfoByRequestId(requestId, user);
    }

    public Map<Long, RequestBaseInfoEntity> getRequestBaseInfoByRequestIds(Long appId, List<Long> requestIds, SimpleEmployee user) {
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getRequestBaseInfoByRequestIds(requestIds, user);
    }

    public List<Long> getValidWorkflowIdsByFormId(Long appId, Long formId, SimpleEmployee user) {
        // Routes by appId and forwards the form id and user.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getValidWorkflowIdsByFormId(formId, user);
    }

    public Map<Long, Boolean> getWorkflowSwitchMapping(Long appId, Long formId, SimpleEmployee user) {
        // Returns whatever map the target builds, keyed by workflow id.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getWorkflowSwitchMapping(formId, user);
    }

    public Long getWorkflowIdByDataId(Long appId, Long dataId, SimpleEmployee user) {
        // appId only routes; dataId and user are forwarded.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.getWorkflowIdByDataId(dataId, user);
    }

    public boolean needsEbWorkflowIdSqlCondition(Long appId, Long objId, SimpleEmployee user) {
        // The answer comes wholly from the target service for this object.
        EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
        return ebuilderFlowForFormService.needsEbWorkflowIdSqlCondition(objId, user);
    }

    public List<Map<String, Object>> getWorkflowIdToNameMap(Long objId, SimpleEmployee user) {
        try {
            // Unlike most methods here, the Obj row supplies both the form id to query and the app
            // id to route by.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            // An empty Obj maps to -1, which the next check turns into an empty result.
            Long formId = Util.isEmpty(obj) ? -1L : Util.getLongValue(obj.getFormId());
            // Any negative form id, for example -1 for a missing object, returns an empty list
            // with no remote call.
            if (formId < 0) {
                return Collections.emptyList();
            }
            Long appId = obj.getAppId();
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            return ebuilderFlowForFormService.getWorkflowIdToNameMap(formId, user);
        } catch (Exception e) {
            logger.error("getWorkflowIdToNameMap异常:{}", e);
        }
        return Collections.emptyList();
    }

    public void syncHistoryData(Long objId, SimpleEmployee user) {
        try {
            // The Obj row is read only to get its app id; the target receives the original objId.
            Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
            Long appId = obj.getAppId();
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            ebuilderFlowForFormService.syncHistoryData(objId, user);
        } catch (Exception e) {
            logger.error("syncHistoryData:{}", e);
        }
    }

    public Map<Long, String> getEbFlowTriggerModeByObjId(Obj obj, SimpleEmployee user) {
        try {
            // An empty Obj gives an immutable empty map with no remote call.
            if (Util.isEmpty(obj)) {
                return Collections.emptyMap();
            }
            Long appId = obj.getAppId();
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            // The routing app id and the forwarded object id both come from the given Obj, so it
            // must be a loaded row, not just an id holder.
            return ebuilderFlowForFormService.getEbFlowTriggerModeByObjId(obj.getId(), user);
        } catch (Exception e) {
            logger.error("getEbFlowTriggerModeByObjId异常:{}", e);
        }
        return Collections.emptyMap();
    }

    public RequestOperationResultEntity createRequest(Obj obj, Long workflowId, Long oldFormDataId, Long formDataId, Integer eventType, SimpleEmployee user) {
        try {
            // Null is returned both for an empty Obj and on failure, so callers must check for
            // null.
            if (Util.isEmpty(obj)) {
                return null;
            }
            EbuilderRequestCreateParamEntity createParam = new EbuilderRequestCreateParamEntity();
            // The form id comes from the Obj, not from the caller; the data ids, workflow id and
            // event type are copied from the arguments.
            createParam.setFormId(Util.getLongValue(obj.getFormId()));
            createParam.setFormDataId(formDataId);
            createParam.setWorkflowId(workflowId);
            createParam.setOldFormDataId(oldFormDataId);
            createParam.setEventType(eventType);
            Long appId = obj.getAppId();
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            return ebuilderFlowForFormService.createRequest(createParam, user);
        } catch (Exception e) {
            logger.error("ebform==新建保存触发流程createRequest异常:{}", e);
        }
        return null;
    }

    /**
     * 在创建 保存 时触发 流程
     * @param formId 表单id
     * @param user 当前人员
     * @param type 0-创建时触发，1-保存时触发
     * @return 触发的流程列表
     */
    public List<CreateTriggerWorkflowResponse> getWorkflowsByCreateSaveTrigger(Long formId, SimpleEmployee user, int type) {
        // Starts as an empty mutable list so a failure still returns a list; on success it is
        // replaced by whatever the service returns.
        List<CreateTriggerWorkflowResponse> createSaveTrigger = new ArrayList<>();
        try {
            // The app is resolved from formId before the type flag is forwarded unchanged.
            Long appId = ebRuntimeHelper.getAppIdByFormId(formId, user.getTenantKey());
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            createSaveTrigger = ebuilderFlowForFormService.getWorkflowsByCreateSaveTrigger(formId, user, type);
        } catch (Exception e) {
            logger.error("form::getWorkflowsByCreateSaveTrigger>>异常:{}", e);
        }
        return createSaveTrigger;
    }

    /** 获取审批意见数量
    *
    * @param formId (objId:应用中心)
     * @param dataId (requestId:应用中心)
    */
    public int getApprovalRecordCount(Long formId, Long dataId, SimpleEmployee user) {
        // 0 is returned on failure, which callers cannot tell apart from a true count of zero.
        int approvalRecordCount = 0;
        try {
            // The app is found from formId, and formId and dataId are then forwarded together.
            Long appId = ebRuntimeHelper.getAppIdByFormId(formId, user.getTenantKey());
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            approvalRecordCount = ebuilderFlowForFormService.getApprovalRecordCount(formId, dataId, user);
        } catch (Exception e) {
            logger.error("form::getApprovalRecordCount>>异常:{}", e);
        }
        return approvalRecordCount;
    }

    /**
     * 获取流程事项范围
     * @param appId 应用编号
     * @param workflowId 流程编号
     * @param user 当前用户
     * @return 范围
     */
    public String getMatterScope(Long appId, Long workflowId, SimpleEmployee user) {
        try {
            // The caller supplies the app id, so routing needs no lookup here.
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            return ebuilderFlowForFormService.getMatterScope(workflowId, user);
        } catch (Exception e) {
            // On failure the workflow id and exception are logged and "" is returned.
            logger.error("flow>>>>getMatterScope>workflowId={}>>error:{}", workflowId, e);
        }
        return  "";
    }

    /**
     * 查询 appid 和 objid 集合
     *
     * @param appId      应用编号
     * @param workflowId 流程id
     * @param user       当前登录人
     * @return appid和 objid 集合
     */
    public Map<String, Object> getMatterScopeSet(Long appId, Long workflowId, SimpleEmployee user) {
        try {
            // Routes by appId like getMatterScope and forwards only workflowId and user.
            EbuilderFlowForFormService ebuilderFlowForFormService = getRealRpcService(appId);
            return ebuilderFlowForFormService.getMatterScopeSet(workflowId, user);
        } catch (Exception e) {
            // The log text is the same as in getMatterScope, so a search for that message finds
            // failures of both.
            logger.error("flow>>>>getMatterScope>workflowId={}>>error:{}", workflowId, e);
        }
        // A new mutable HashMap is returned on failure, so callers can add to it.
        return new HashMap<>();
    }

    @Override
    protected String getDefaultGroup() {
        return "ebuilderworkflow";
    }

    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) EbuilderFlowForFormService.class;
    }
}
