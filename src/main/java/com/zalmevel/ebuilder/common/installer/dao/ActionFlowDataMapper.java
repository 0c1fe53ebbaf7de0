package com.zalmevel.ebuilder.common.installer.dao;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * Deprecated mapper that reads and rewrites stored ids in event, form, approval, action flow,
 * formula, merge, filter and message records; queries return untyped maps.
 */
@Mapper
@Repository
@Deprecated
public interface ActionFlowDataMapper {

    /**
     * 获取应用事件
     * @param eventIdList 事件ID列表
     * @return 应用事件列表
     */
    List<Map> getApplicationEventsByIds(@Param("eventIdList") List<Object> eventIdList);

    /**
     * 更新应用事件
     * @param id 事件ID
     * @param newDataId 新数据ID
     */
    void updateApplicationEvent(@Param("id") Long id, @Param("newDataId") Object newDataId);

    /**
     * 获取表单ID
     * @param enquiryformIds 表单ID列表
     * @return 表单ID列表
     */
    List<Map> getEnquiryformIds(@Param("enquiryformIds") List<Object> enquiryformIds);

    /**
     * 获取表单字段ID
     * @param enquiryFieldsIds 表单字段ID列表
     * @return 表单字段ID列表
     */
    List<Map> getEnquiryFieldsIds(@Param("enquiryFieldsIds") List<Object> enquiryFieldsIds);

    /**
     * 更新表单ID
     * @param id 表单ID
     * @param newGroupId 新表单ID
     */
    void updateEnquiryformGroupId(@Param(value = "id") Long id, @Param(value = "newGroupId") Object newGroupId);
    /**
     * 更新表单ID
     * @param id 表单ID
     * @param newSourceId 新表单ID
     */
    void updateEnquiryformSourceId(@Param(value = "id") Long id, @Param(value = "opText")String optext, @Param(value = "newSourceId") Object newSourceId);

    /**
     * 获取审批流程ID
     * @param approveIds 审批流程ID列表
     * @return 审批流程ID列表
     */
    List<Map> getApproveCreateIds(@Param("approveIds") List<Object> approveIds);

    /**
     * 更新审批流程ID
     * @param id 表单ID
     * @param newWorkflowId 新流程ID
     */
    void updateApproveCreate(@Param(value = "id") Long id, @Param(value = "newWorkflowId") Object newWorkflowId);
    /**
     * 获取审批流程ID
     * @param approveIds 审批流程ID列表
     * @return 审批流程ID列表
     */
    List<Map> getApproveSaveIds(@Param("approveIds") List<Object> approveIds);
    /**
     * 更新审批流程ID
     * @param id 表单ID
     * @param newWorkflowId 新流程ID
     */
    void updateApproveSave(@Param(value = "id") Long id, @Param(value = "newWorkflowId") Object newWorkflowId);
    /**
     * 获取审批流程ID
     * @param approveIds 审批流程ID列表
     * @return 审批流程ID列表
     */
    List<Map> getApproveCommitIds(@Param("approveIds") List<Object> approveIds);
    /**
     * 更新审批流程ID
     * @param id 表单ID
     * @param newWorkflowId 新流程ID
     */
    void updateApproveCommit(@Param(value = "id") Long id, @Param(value = "newWorkflowId") Object newWorkflowId);
    /**
     * 获取审批流程ID
     * @param approveIds 审批流程ID列表
     * @return 审批流程ID列表
     */
    List<Map> getApproveSendbackIds(@Param("approveIds") List<Object> approveIds);
    /**
     * 更新审批流程ID
     * @param id 表单ID
     * @param newWorkflowId 新流程ID
     */
    void updateApproveSendback(@Param(value = "id") Long id, @Param(value = "newWorkflowId") Object newWorkflowId);
    /**
     * 获取审批流程ID
     * @param approveIds 审批流程ID列表
     * @return 审批流程ID列表
     */
    List<Map> getApproveInterventionIds(@Param("approveIds") List<Object> approveIds);
    /**
     * 更新审批流程ID
     * @param id 表单ID
     * @param newWorkflowId 新流程ID
     */
    void updateApproveIntervention(@Param(value = "id") Long id, @Param(value = "newWorkflowId") Object newWorkflowId);

    /**
     * 获取事件审批流程设置ID
     * @param ids 事件审批流程设置ID列表
     * @return 事件审批流程设置ID列表
     */
    List<Map> getEventWfSettingDtIds(@Param("ids") List<Object> ids);

    /**
     * 更新事件审批流程设置ID
     * @param id 事件审批流程设置ID
     * @param newWorkflowId 新流程ID
     */
    void updateEventWfSettingDt(@Param(value = "id") Long id, @Param(value = "newWorkflowId") Object newWorkflowId);

    /**
     * 根据id批量获取动作流信息
     * @param ids 动作流id
     * @return 动作流信息
     */
    List<Map> getEbuilderActionIds(@Param("ids") List<Object> ids);

    /**
     * 更新动作流表单ID
     * @param id 动作流ID
     * @param newGroupId 新表单ID
     */
    void updateEbuilderActionGroupId(@Param(value = "id") Long id, @Param(value = "newGroupId") Object newGroupId);

    /**
     * 更新动作流表单ID
     * @param id 动作流ID
     * @param newSourceId 新表单ID
     */
    void updateEbuilderActionSourceId(@Param(value = "id") Long id, @Param(value = "newSourceId") Object newSourceId);

    /**
     * 根据id批量获取公式参数明细列表
     * @param ids 公式明细ids
     * @return 公式明细
     */
    List<Map> getFormulaDetailIds(@Param(value = "ids") List<Object> ids);

    /**
     * 批量更新公式详细信息
     * @param formulas 公式信息
     */
    void updateFormulaDataValueBatch(@Param(value = "formulas") List<Map<String, Object>> formulas);

    /**
     * 批量更新动作流ID
     * @param ebuilderActionList 动作流信息
     */
    void updateEbuilderActionBatch(@Param(value = "ebuilderActionList") List<Map<String, Object>> ebuilderActionList);

    /**
     * 批量表单ID
     * @param enquiryformList 表单信息
     */
    void updateEnquiryformBatch(@Param(value = "enquiryformList") List<Map<String, Object>> enquiryformList);

    /**
     * 批量更新表单字段
     * @param enquiryFieldsList 表单字段信息
     */
    void updateEnquiryFieldsBatch(@Param(value = "enquiryFieldsList") List<Map<String, Object>> enquiryFieldsList);


    /**
     * 根据主键获取公式
     * @param ids 公式ids
     * @return 公式
     */
    List<Map<String, Object>> getFormulaByIds(@Param(value = "ids") List<Long> ids);

    /**
     * 根据公式ID获取公式参数明细
     * @param formulaIds 公式ID
     * @return 公式参数明细
     */
    List<Map<String, Object>> getFormulaDetailByFormulaIds(@Param(value = "formulaIds") List<Long> formulaIds);

    /**
     * 根据动作流ID获取动作明细
     * @param actionIds 动作流IDs
     * @return 动作明细
     */
    List<Map> getEbuilderActionDetailByActionIds(@Param(value = "actionIds") List<Object> actionIds);
    /**
     * 根据动作流ID获取登记信息
     * @param actionIds 动作流IDs
     * @return 动作明细
     */
    List<Map> getEbuilderActionHandleByActionIds(@Param(value = "actionIds") List<Object> actionIds);

    /**
     * 批量更新动作流明细ID
     * @param ebuilderActionDetailList 动作流明细信息
     */
    void updateEbuilderActionDetailBatch(@Param(value = "ebuilderActionDetailList") List<Map<String, Object>> ebuilderActionDetailList);

    /**
     * 批量更新动作流登记信息ID
     * @param ebuilderActionHandleList 动作流登记信息
     */
    void updateEbuilderActionHandleBatch(@Param(value = "ebuilderActionHandleList") List<Map<String, Object>> ebuilderActionHandleList);

    /**
     * 根据ID获取数据合并日志
     * @param ids 数据合并日志ids
     * @return 数据合并日志
     */
    List<Map> getDataMergeIds(@Param(value = "ids") List<Object> ids);

    /**
     * 批量更新数据合并日志
     * @param dataMergeList 数据合并日志
     */
    void updateDataMergeBatch(@Param(value = "dataMergeList") List<Map<String, Object>> dataMergeList);

    /**
     * 根据ID获取数据过滤参数
     * @param ids 数据过滤参数ids
     * @return 数据过滤参数
     */
    List<Map> getDataFilterIds(@Param(value = "ids") List<Object> ids);

    /**
     * 批量更新数据过滤参数
     * @param dataFilterList 数据过滤参数
     */
    void updateDataFilterBatch(@Param(value = "dataFilterList") List<Map<String, Object>> dataFilterList);

    /**
     * 根据ids查询动作流赋值字段
     * @param ids 动作流赋值字段id
     * @return 动作流赋值字段
     */
    List<Map> getActionFlowFieldByIds(@Param(value = "ids") List<Object> ids);

    /**
     * 更新动作流赋值字段
     * @param id 动作流赋值字段id
     * @param newDataId 新动作流赋值字段id
     */
    void updateActionFlowField(@Param(value = "id") Long id, @Param(value = "newDataId") Object newDataId);

    /**
     * 根据ids查询消息提醒
     * @param ids 消息提醒id
     * @return 消息提醒
     */
    List<Map> getMcMessageByIds(@Param(value = "ids") List<Object> ids);

    /**
     * 批量更新消息提醒
     * @param mcMessageList 消息提醒
     */
    void updateMcMessages(@Param(value = "mcMessageList") List<Map<String, Object>> mcMessageList);
}
