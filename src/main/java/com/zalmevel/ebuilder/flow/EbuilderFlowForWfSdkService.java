package com.zalmevel.ebuilder.flow;

import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.entity.core.flow.RequestBaseInfoEntity;
import com.zalmevel.workflow.common.entity.pathdef.pathnode.WfpNodeEntity;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Contract the workflow SDK uses to reach form and app data; all tenant-scoped calls take
 * tenantKey explicitly.
 */
public interface EbuilderFlowForWfSdkService {

    /**
     * 通过表单id修改删除状态
     *
     * @param deleteStatus 删除标识
     * @param formId       表单id
     * @param tenantKey    租户
     */
    boolean updateFormDeleteStatusByFormId(String deleteStatus, String formId, String tenantKey);

    /**
     * 批量删除
     *
     * @param updateTime  操作时间
     * @param workflowIds 流程id
     * @param tenantKey   租户
     */
    boolean deleteBatchByIds(Timestamp updateTime, List<Long> workflowIds, String tenantKey);

    /**
     * 更新应用关联的流程
     *
     * @param updateTime 操作时间
     * @param workflowId 流程id
     * @param tenantKey  租户
     */
    boolean updateAppRefWorkflow(Timestamp updateTime, Long currentId, Long workflowId, String tenantKey);

    /**
     * 通过流程id获取应用id
     *
     * @param workflowId 流程id
     */
    Long getAppIdByWorkflowId(String workflowId);

    /**
     * 根据请求id获取表单数据Id
     *
     * @param tenantKey 租户
     * @param requestId 请求id
     */
    Map<String, Object> getFormDataIdAndIdByFlowId(String tenantKey, Long requestId);

    /**
     * 转化大写
     */
    Map<String, Object> transformUpperCase(Map<String, Object> orgMap);

    /**
     * 根据表单Id获取对象id
     *
     * @param formId 表单Id
     */
    Long getObjIdByformId(Long formId, String tenantKey);

    /**
     * 获取流程状态
     */
    String getFlowStatus(RequestBaseInfoEntity requestBase, WfpNodeEntity userCurrentNode, String flowStatus);



    /**
     * 处理接口设计相关方法
     */
    void doInterface(SimpleEmployee user, Map<String, Object> params);

    /**
     * 是否是物理表单
     *
     * @param objId 对象id
     */
    boolean checkIsPhysicalTableByObjId(Long objId);

    /**
     * 通过表单数据id获取物理表单数据结构
     */
    PhysicalData getPhysicalDataByFormDataId(Long id);

    /**
     * 获取表单数据id
     */
    String getDataIdByFormDataId(String tenantKey, Long formDataId);

    /**
     * 获取表单id
     */
    Long getFormTableIdByRequestId(String tenantKey, Long requestId);

    /**
     * 历史打印数据同步
     */
    void SyncPrintHistoryData(Long workflowId, Boolean allTenant, SimpleEmployee user);
}
