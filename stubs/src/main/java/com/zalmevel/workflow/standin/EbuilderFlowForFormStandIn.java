// Stand-in for the workflow (approval) server's service to the form engine (not in this repository). This program
// runs no workflow engine: no form is bound to a workflow, no request exists, so every question about approvals is
// answered from that; the app-to-workflow records and workflow types it is handed are kept in memory.
package com.zalmevel.workflow.standin;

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
import com.zalmevel.ebuilder.form.common.service.EbuilderFlowForFormService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.common.dto.formrelate.WfFormDataRequestParamDto;
import com.zalmevel.workflow.common.entity.core.flow.RequestBaseInfoEntity;
import com.zalmevel.workflow.common.entity.core.flow.RequestOperationResultEntity;
import com.zalmevel.workflow.common.entity.formdef.WfpContextFieldEntity;
import com.zalmevel.workflow.common.entity.pathdef.path.base.WfpBaseInfoEntity;
import org.springframework.stereotype.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@Service
public class EbuilderFlowForFormStandIn implements EbuilderFlowForFormService {

    private final List<EbuilderAppRefWorkflowInfoReq> appRefWorkflows = new CopyOnWriteArrayList<>();
    private final List<WfpTypeBsRequest> workflowTypes = new CopyOnWriteArrayList<>();
    private final Map<Long, String> appWorkflowTypeNames = new HashMap<>();

    @Override
    public boolean getAssociatedApproval(SimpleEmployee user, Long formId) {
        return false;
    }

    @Override
    public Boolean getAssociatedApprovalIndEnable(SimpleEmployee user, Long formId) {
        return false;
    }

    @Override
    public List<Map<String, Object>> getValidApproval(SimpleEmployee user, Long objId) {
        return new ArrayList<>();
    }

    @Override
    public List<Map<String, Object>> getValidApprovalByFormId(SimpleEmployee user, Long formId) {
        return new ArrayList<>();
    }

    /** One row per app: its id and its number of workflows (0 here). */
    @Override
    public List<Map<String, Object>> getWFCountByAppIds(List<Long> appIds) {
        List<Map<String, Object>> counts = new ArrayList<>();
        if (appIds != null) {
            for (Long appId : appIds) {
                Map<String, Object> row = new HashMap<>();
                row.put("appId", appId);
                row.put("count", 0);
                counts.add(row);
            }
        }
        return counts;
    }

    @Override
    public boolean removeApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        appRefWorkflows.removeIf(r -> appId != null && appId.equals(r.getAppId()));
        return true;
    }

    @Override
    public boolean deleteApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        return removeApprovalByAppId(tenantKey, appId, deleteType);
    }

    @Override
    public boolean restoreApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        return true;
    }

    @Override
    public boolean updateDeleteStatusByRequestId(String requestIds, User user) {
        return false;
    }

    @Override
    public Map<String, Boolean> getRelateApproval(SimpleEmployee user, Long objId) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> checkRelateApproval(SimpleEmployee user, Long objId) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Boolean> checkAllRelateApproval(SimpleEmployee user, Long objId) {
        return new HashMap<>();
    }

    @Override
    public boolean verifyRequestViewAuthority(SimpleEmployee user, Map<String, Object> requestParam) {
        return false;
    }

    @Override
    public Map<String, String> getFlowIdAndFlowStatusByDataId(String tenantKey, Long dataId) {
        return new HashMap<>();
    }

    @Override
    public String getFlowNameByDataId(String tenantKey, Long dataId) {
        return "";
    }

    @Override
    public boolean addRequestShare(SimpleEmployee user, String shareObjId, String requestid) {
        return false;
    }

    @Override
    public boolean updateFlowDataStatus(String requestIds, User user, String status) {
        return false;
    }

    /** No approval list to join: an empty segment. */
    @Override
    public ApprovalListSqlSegmentEntity getEbuilderApprovalListsql(SimpleEmployee employee, String approvalType) {
        return new ApprovalListSqlSegmentEntity();
    }

    @Override
    public boolean isFlowTitleSet(Long dataId, SimpleEmployee employee) {
        return false;
    }

    @Override
    public Long ebuilderFormCreateRequest(Long employeeId, Long formDataId, Long formId) {
        return null;
    }

    @Override
    public List<String> getFileConfig(List<Long> workflowIds, String tenantKey) {
        return new ArrayList<>();
    }

    @Override
    public List<Long> getDeleteFileIds(List<Long> targetIds, SimpleEmployee employee, String tenantKey) {
        return new ArrayList<>();
    }

    /** No workflow node adds to the layout: it stays as given. */
    @Override
    public FormLayoutMultiple createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, Map<String, Object> customParam, SimpleEmployee employee) {
        return formLayoutMultiple;
    }

    @Override
    public Map<String, Object> getFlowCustomParam(Long sourceId, Map<String, Object> customParam, SimpleEmployee employee) {
        return customParam == null ? new HashMap<>() : customParam;
    }

    @Override
    public void batchInsertEbuilderAppRefWorkflow(List<EbuilderAppRefWorkflowInfoReq> ebuilderAppRefWorkflowInfo) {
        if (ebuilderAppRefWorkflowInfo != null) {
            appRefWorkflows.addAll(ebuilderAppRefWorkflowInfo);
        }
    }

    @Override
    public void insertWFPType(WfpTypeBsRequest wfpTypeBsRequest) {
        if (wfpTypeBsRequest != null) {
            workflowTypes.add(wfpTypeBsRequest);
        }
    }

    @Override
    public DataSearchCountResultDto getEbFlowListDataCount(DataSearchCountGetDto dataSearchCountGetDto, DataSearchCountResultDto resultDto) {
        return resultDto;
    }

    @Override
    public DataSourceAndDataRangeCfgGetResultDto getEbFlowDataSourceAndDataRangeCfg(DataSourceAndDataRangeCfgGetDto dataSourceAndDataRangeCfgGetDto) {
        return new DataSourceAndDataRangeCfgGetResultDto();
    }

    /** Keeps the app's workflow type name; answers the app id and name. */
    @Override
    public Map<String, Object> saveOrUpdateWfpTypeInfo(Long appId, String appName) {
        appWorkflowTypeNames.put(appId, appName);
        Map<String, Object> result = new HashMap<>();
        result.put("appId", appId);
        result.put("appName", appName);
        return result;
    }

    @Override
    public Map<String, Object> saveOrUpdateWfpTypeInfo(Long appId, String appName, SimpleEmployee user) {
        return saveOrUpdateWfpTypeInfo(appId, appName);
    }

    @Override
    public WfpContextFieldEntity getContextField(Long contextId, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<Long> getWorkflowIds(Long appId, SimpleEmployee user) {
        return new ArrayList<>();
    }

    @Override
    public List<Map<String, Object>> getBackApprovalListByAppId(Long appId, SimpleEmployee user) {
        return new ArrayList<>();
    }

    @Override
    public List<WfpBaseInfoEntity> getBaseInfoByIdS(List<Long> workflowIds, Long userId) {
        return new ArrayList<>();
    }

    @Override
    public WeaResult<Object> recoverRequest(String requestIds, SimpleEmployee user) {
        return WeaResult.fail("no request " + requestIds, true);
    }

    @Override
    public Boolean checkIsFlowCard(SimpleEmployee user) {
        return false;
    }

    @Override
    public Boolean chekFlowCanView(Long dataId, SimpleEmployee user) {
        return false;
    }

    @Override
    public Boolean checkLayoutHasStrongRelate(Long layoutId, Long workflowId, SimpleEmployee user) {
        return false;
    }

    @Override
    public List<Long> getLayoutIdHasStrongRelate(Long formId, SimpleEmployee user) {
        return new ArrayList<>();
    }

    @Override
    public Map<String, Object> getWorkFlowIdsByObjId(Long formId, SimpleEmployee user) {
        return new HashMap<>();
    }

    @Override
    public Map<String, Object> getWorkFlowIdsByObjId(Long formId, TerminalType terminalType, SimpleEmployee user) {
        return new HashMap<>();
    }

    @Override
    public Long updateDataIdByRequestIdAndDataId(List<WfFormDataRequestParamDto> requestParamList, String tenantKey) {
        return 0L;
    }

    @Override
    public RequestBaseInfoEntity getRequestBaseInfoByRequestId(Long requestId, SimpleEmployee user) {
        return null;
    }

    @Override
    public Map<Long, RequestBaseInfoEntity> getRequestBaseInfoByRequestIds(List<Long> requestIds, SimpleEmployee user) {
        return new HashMap<>();
    }

    @Override
    public List<Long> getValidWorkflowIdsByFormId(Long formId, SimpleEmployee user) {
        return new ArrayList<>();
    }

    @Override
    public Map<Long, Boolean> getWorkflowSwitchMapping(Long formId, SimpleEmployee user) {
        return new HashMap<>();
    }

    @Override
    public Long getWorkflowIdByDataId(Long dataId, SimpleEmployee user) {
        return null;
    }

    @Override
    public boolean needsEbWorkflowIdSqlCondition(Long objId, SimpleEmployee user) {
        return false;
    }

    @Override
    public List<Map<String, Object>> getWorkflowIdToNameMap(Long formId, SimpleEmployee user) {
        return new ArrayList<>();
    }

    @Override
    public void syncHistoryData(Long objId, SimpleEmployee user) {
        // no workflow data to bring over
    }

    @Override
    public Map<Long, String> getEbFlowTriggerModeByObjId(Long objId, SimpleEmployee user) {
        return new HashMap<>();
    }

    @Override
    public RequestOperationResultEntity createRequest(EbuilderRequestCreateParamEntity createParam, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<CreateTriggerWorkflowResponse> getWorkflowsByCreateSaveTrigger(Long formId, SimpleEmployee user, int type) {
        return new ArrayList<>();
    }

    @Override
    public int getApprovalRecordCount(Long formId, Long dataId, SimpleEmployee user) {
        return 0;
    }

    @Override
    public String getMatterScope(Long workflowId, SimpleEmployee user) {
        return "";
    }

    @Override
    public Map<String, Object> getMatterScopeSet(Long workflowId, SimpleEmployee user) {
        return new HashMap<>();
    }
}
