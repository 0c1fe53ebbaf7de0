package com.zalmevel.ebuilder.form.common.service;

import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSearchCountGetDto;
import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSearchCountResultDto;
import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSourceAndDataRangeCfgGetDto;
import com.zalmevel.bpm.engine.api.dto.datastatistic.DataSourceAndDataRangeCfgGetResultDto;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.common.entity.approval.ApprovalListSqlSegmentEntity;
import com.zalmevel.ebuilder.form.common.entity.flow.CreateTriggerWorkflowResponse;
import com.zalmevel.ebuilder.form.common.entity.flow.EbuilderAppRefWorkflowInfoReq;
import com.zalmevel.ebuilder.form.common.entity.flow.EbuilderRequestCreateParamEntity;
import com.zalmevel.ebuilder.form.common.entity.flow.WfpTypeBsRequest;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.dto.formrelate.WfFormDataRequestParamDto;
import com.zalmevel.workflow.common.entity.core.flow.RequestBaseInfoEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.common.entity.formdef.WfpContextFieldEntity;
import com.zalmevel.workflow.common.entity.pathdef.path.base.WfpBaseInfoEntity;

import java.util.List;
import java.util.Map;

/**
 * What the e-builder workflow service (RPC group "ebuilderworkflow") offers the form engine: the
 * approvals linked to forms and apps, the requests made from form data, and the workflow settings
 * a form's pages and lists need. The form engine reaches it through EbuilderFlowForFormRPCService,
 * routed by app id.
 */
public interface EbuilderFlowForFormService {

    /** Whether the form has a linked approval workflow. */
    boolean getAssociatedApproval(SimpleEmployee user, Long formId);

    /** The valid approval workflows of an object (module). */
    List<Map<String, Object>> getValidApproval(SimpleEmployee user, Long objId);

    /** The valid approval workflows of a form. */
    List<Map<String, Object>> getValidApprovalByFormId(SimpleEmployee user, Long formId);

    /** The number of workflows of each app. */
    List<Map<String, Object>> getWFCountByAppIds(List<Long> appIds);

    boolean removeApprovalByAppId(String tenantKey, Long appId, String deleteType);

    boolean deleteApprovalByAppId(String tenantKey, Long appId, String deleteType);

    boolean restoreApprovalByAppId(String tenantKey, Long appId, String deleteType);

    /** Marks the requests (comma separated ids) deleted. */
    boolean updateDeleteStatusByRequestId(String requestIds, User user);

    Map<String, Boolean> getRelateApproval(SimpleEmployee user, Long objId);

    Map<String, Object> checkRelateApproval(SimpleEmployee user, Long objId);

    Map<String, Boolean> checkAllRelateApproval(SimpleEmployee user, Long objId);

    boolean verifyRequestViewAuthority(SimpleEmployee user, Map<String, Object> requestParam);

    /** The request id and flow status of a form data row. */
    Map<String, String> getFlowIdAndFlowStatusByDataId(String tenantKey, Long dataId);

    String getFlowNameByDataId(String tenantKey, Long dataId);

    boolean addRequestShare(SimpleEmployee user, String shareObjId, String requestid);

    boolean updateFlowDataStatus(String requestIds, User user, String status);

    /** The SQL pieces that restrict a form list to the user's approvals of a type. */
    ApprovalListSqlSegmentEntity getEbuilderApprovalListsql(SimpleEmployee employee, String approvalType);

    boolean isFlowTitleSet(Long dataId, SimpleEmployee employee);

    /** Creates a request from a form data row; answers the request id. */
    Long ebuilderFormCreateRequest(Long employeeId, Long formDataId, Long formId);

    List<String> getFileConfig(List<Long> workflowIds, String tenantKey);

    List<Long> getDeleteFileIds(List<Long> targetIds, SimpleEmployee employee, String tenantKey);

    FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, Map<String, Object> customParam, SimpleEmployee employee);

    Map<String, Object> getFlowCustomParam(Long sourceId, Map<String, Object> customParam, SimpleEmployee employee);

    void batchInsertEbuilderAppRefWorkflow(List<EbuilderAppRefWorkflowInfoReq> ebuilderAppRefWorkflowInfo);

    void insertWFPType(WfpTypeBsRequest wfpTypeBsRequest);

    DataSearchCountResultDto getEbFlowListDataCount(DataSearchCountGetDto dataSearchCountGetDto, DataSearchCountResultDto resultDto);

    DataSourceAndDataRangeCfgGetResultDto getEbFlowDataSourceAndDataRangeCfg(DataSourceAndDataRangeCfgGetDto dataSourceAndDataRangeCfgGetDto);

    Map<String, Object> saveOrUpdateWfpTypeInfo(Long appId, String appName);

    Map<String, Object> saveOrUpdateWfpTypeInfo(Long appId, String appName, SimpleEmployee user);

    WfpContextFieldEntity getContextField(Long contextId, SimpleEmployee user);

    Boolean getAssociatedApprovalIndEnable(SimpleEmployee user, Long formId);

    List<Long> getWorkflowIds(Long appId, SimpleEmployee user);

    List<Map<String, Object>> getBackApprovalListByAppId(Long appId, SimpleEmployee user);

    List<WfpBaseInfoEntity> getBaseInfoByIdS(List<Long> workflowIds, Long userId);

    WeaResult<Object> recoverRequest(String requestIds, SimpleEmployee user);

    Boolean checkIsFlowCard(SimpleEmployee user);

    Boolean chekFlowCanView(Long dataId, SimpleEmployee user);

    Boolean checkLayoutHasStrongRelate(Long layoutId, Long workflowId, SimpleEmployee user);

    List<Long> getLayoutIdHasStrongRelate(Long formId, SimpleEmployee user);

    Map<String, Object> getWorkFlowIdsByObjId(Long formId, SimpleEmployee user);

    Map<String, Object> getWorkFlowIdsByObjId(Long formId, TerminalType terminalType, SimpleEmployee user);

    Long updateDataIdByRequestIdAndDataId(List<WfFormDataRequestParamDto> requestParamList, String tenantKey);

    RequestBaseInfoEntity getRequestBaseInfoByRequestId(Long requestId, SimpleEmployee user);

    Map<Long, RequestBaseInfoEntity> getRequestBaseInfoByRequestIds(List<Long> requestIds, SimpleEmployee user);

    List<Long> getValidWorkflowIdsByFormId(Long formId, SimpleEmployee user);

    Map<Long, Boolean> getWorkflowSwitchMapping(Long formId, SimpleEmployee user);

    Long getWorkflowIdByDataId(Long dataId, SimpleEmployee user);

    boolean needsEbWorkflowIdSqlCondition(Long objId, SimpleEmployee user);

    List<Map<String, Object>> getWorkflowIdToNameMap(Long formId, SimpleEmployee user);

    void syncHistoryData(Long objId, SimpleEmployee user);

    Map<Long, String> getEbFlowTriggerModeByObjId(Long objId, SimpleEmployee user);

    RequestOperationResultEntity createRequest(EbuilderRequestCreateParamEntity createParam, SimpleEmployee user);

    /** The workflows started when a form is created (type 0) or saved (type 1). */
    List<CreateTriggerWorkflowResponse> getWorkflowsByCreateSaveTrigger(Long formId, SimpleEmployee user, int type);

    int getApprovalRecordCount(Long formId, Long dataId, SimpleEmployee user);

    String getMatterScope(Long workflowId, SimpleEmployee user);

    Map<String, Object> getMatterScopeSet(Long workflowId, SimpleEmployee user);
}
