/*
 * Implements the workflow-SDK flow service with fixed results that never read their arguments:
 * every boolean method returns false, every object-returning method returns null, and both void
 * methods do nothing. No state is kept and no call order applies. Callers must treat false as "not
 * done" and check each lookup for null before using it.
 */
package com.zalmevel.ebuilder.flow;

import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.core.flow.RequestBaseInfoEntity;
import com.zalmevel.workflow.common.entity.pathdef.pathnode.WfpNodeEntity;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class DefaultEbuilderFlowForWfSdkServiceImpl implements EbuilderFlowForWfSdkService {
    /**
     * False whatever the status, form id or tenant, so a caller reads every delete-status update
     * as not applied.
     */
    @Override
    public boolean updateFormDeleteStatusByFormId(String deleteStatus, String formId, String tenantKey) {
        return false;
    }

    /**
     * False for any id list, including an empty or null one.
     */
    @Override
    public boolean deleteBatchByIds(Timestamp updateTime, List<Long> workflowIds, String tenantKey) {
        return false;
    }

    @Override
    public boolean updateAppRefWorkflow(Timestamp updateTime, Long currentId, Long workflowId, String tenantKey) {
        return false;
    }

    /**
     * Null for every workflow id, so no app link is ever reported.
     */
    @Override
    public Long getAppIdByWorkflowId(String workflowId) {
        return null;
    }

    /**
     * Null rather than an empty map, so callers must check before reading keys.
     */
    @Override
    public Map<String, Object> getFormDataIdAndIdByFlowId(String tenantKey, Long requestId) {
        return null;
    }

    /**
     * Returns null, not the input map, so the caller's map is neither changed nor handed back.
     */
    @Override
    public Map<String, Object> transformUpperCase(Map<String, Object> orgMap) {
        return null;
    }

    @Override
    public Long getObjIdByformId(Long formId, String tenantKey) {
        return null;
    }

    /**
     * The flowStatus passed in is not echoed back; the result is always null.
     */
    @Override
    public String getFlowStatus(RequestBaseInfoEntity requestBase, WfpNodeEntity userCurrentNode, String flowStatus) {
        return null;
    }

    /**
     * Does nothing; the user and params are not read.
     */
    @Override
    public void doInterface(SimpleEmployee user, Map<String, Object> params) {

    }

    /**
     * False for every object id, so no object is treated as a physical table.
     */
    @Override
    public boolean checkIsPhysicalTableByObjId(Long objId) {
        return false;
    }

    /**
     * Null, so no PhysicalData is available for any form data id.
     */
    @Override
    public PhysicalData getPhysicalDataByFormDataId(Long id) {
        return null;
    }

    @Override
    public String getDataIdByFormDataId(String tenantKey, Long formDataId) {
        return null;
    }

    @Override
    public Long getFormTableIdByRequestId(String tenantKey, Long requestId) {
        return null;
    }

    /**
     * Does nothing for a single workflow or for all tenants.
     */
    @Override
    public void SyncPrintHistoryData(Long workflowId, Boolean allTenant, SimpleEmployee user) {

    }
}
