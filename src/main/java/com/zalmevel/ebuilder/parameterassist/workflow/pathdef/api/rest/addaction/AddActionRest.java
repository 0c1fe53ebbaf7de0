/*
 * Static methods for add-action trigger configuration that each reduce their input to one string.
 * Methods that take a DTO first check it with Util.isNotEmpty and return null when that check
 * fails; otherwise they return the converted id from the DTO. Methods that take primitive longs
 * convert one of them directly. getHrmStatusListInfo instead joins all non-null action ids with
 * commas. The DTO overload of getActionFLowTriggerCfg and getWorkflowSysFieldInfo build the string
 * by concatenation and return an empty string, not null, for a null DTO.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.addaction;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.dto.addaction.AddAction4EsbSaveDto;
import com.zalmevel.workflow.common.dto.addaction.AddActionByCustomConditionDTO;
import com.zalmevel.workflow.common.dto.addaction.AddActionDTO;
import com.zalmevel.workflow.common.dto.addaction.AddActionStatusSearchDto;
import com.zalmevel.workflow.common.dto.addaction.AddActionStatusUpdateDto;
import com.zalmevel.workflow.common.dto.addaction.GetActionFLowTriggerCfgDtoDto;
import com.zalmevel.workflow.common.dto.addaction.GetWorkflowSysFieldInfo4EsbDto;
import com.zalmevel.workflow.common.dto.addaction.SearchTriggerObjIdDto;
import com.zalmevel.workflow.common.dto.addaction.WorkflowInfo4HrmStatusListParamDto;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class AddActionRest {

	/**
	 * 保存/更新新增流程动作配置信息
	 */
	public static String saveAddAction(AddActionDTO addActionDTO) {
		// Starts as null, so a DTO rejected by Util.isNotEmpty yields null rather than an empty
		// string, and callers must handle null.
		String  retrunData = null;
		if (Util.isNotEmpty(addActionDTO)) {
			retrunData = Util.null2String(addActionDTO.getId());
		}
		return retrunData;
	}

	/**
	 * 根据id查询流程动作
	 */
	public static String getAddAction(long id, long employeeId) {

		return Util.null2String(id);
	}

	/**
	 * 根据id删除流程动作
	 */
	public static String deleteAddActionByActionId(long id, long employeeId) {
		return Util.null2String(id);
	}

	/**
	 * 新增动作接口(开放给流程自定义条件节点使用)
	 */
	public static String getExecuteAddAction(AddActionByCustomConditionDTO addActionByCustomCondition, long employeeId) {
		String  retrunData = null;
		if (Util.isNotEmpty(addActionByCustomCondition)) {
			retrunData =  Util.null2String(addActionByCustomCondition.getObjId());
		}
		return retrunData;
	}

	/**
	 * 新增动作接口
	 * 根据触发人和流程id查询新增流程数据
	 */
	public static String hasAddActionByObjIdAndType(SearchTriggerObjIdDto searchTriggerObjIdDto) {
		String  retrunData = null;
		if (Util.isNotEmpty(searchTriggerObjIdDto)) {
			retrunData =  Util.null2String(searchTriggerObjIdDto.getObjId());
		}
		return retrunData;
	}

	/**
	 * 根据字段投射配置前后节点获取字段上下文目录
	 * @param employeeId
	 */
	public static String getFieldMappingContextIds(long workflowId, long employeeId) {
		return Util.null2String(workflowId);
	}

	/**
	 * 根据id查询字段投射配置
	 * @param id
	 * @param employeeId
	 */
	public static String getFieldMappingConfig(long id, long employeeId) {
		return Util.null2String(id);
	}

	/**
	 * 查询字段投射配置
	 * @param workflowId
	 * @param employeeId
	 */
	public static String getCreateNodeFieldMappingConfig(long workflowId, long employeeId) {
		return Util.null2String(workflowId);
	}

	/**
	 * 获取多个流程动作详情
	 */
	public static String getHrmStatusListInfo(WorkflowInfo4HrmStatusListParamDto workflowInfo4HrmStatusListParamDto) {
		String  retrunData = null;
		if (Util.isNotEmpty(workflowInfo4HrmStatusListParamDto)) {
			List<Long> actionIds = workflowInfo4HrmStatusListParamDto.getActionIds();
			// The list is checked separately from the DTO, so a DTO without action ids still
			// returns null.
			if (Util.isNotEmpty(actionIds)) {
				// Null ids are dropped before joining; for example, actionIds [3, null, 4] give
				// the two converted ids separated by one comma.
				retrunData = actionIds.stream().filter(Objects::nonNull).map(Util::null2String)
						.collect(Collectors.joining(","));
			}
		}
		return retrunData;
	}

	/**
	 * 新建/创建新增流程配置（esb）
	 */
	public static String saveAddAction4Esb(AddAction4EsbSaveDto addAction4EsbSaveDto) {
		String  retrunData =  null;
		if (Util.isNotEmpty(addAction4EsbSaveDto)) {
			retrunData =  Util.null2String(addAction4EsbSaveDto.getActionId());
		}
		return retrunData;
	}


	/**
	 * 查询流程动作配置数量
	 */
	public static String searchAddAction(AddActionStatusSearchDto addActionStatusSearchDto) {
		String  retrunData = null;
		if (Util.isNotEmpty(addActionStatusSearchDto)) {
			// The count query is reduced to the workflow id carried by the search DTO.
			retrunData = Util.null2String(addActionStatusSearchDto.getWorkflowId());
		}
		return retrunData;
	}

	/**
	 * 更新流程动作配置状态
	 */
	public static String updateAddActionStatus(AddActionStatusUpdateDto addActionStatusUpdateDto) {
		String  retrunData =  null;
		if (Util.isNotEmpty(addActionStatusUpdateDto)) {
			// Like searchAddAction, the status update is reduced to the workflow id of its DTO.
			retrunData =  Util.null2String(addActionStatusUpdateDto.getWorkflowId());
		}
		return retrunData;
	}

	/**
	 * 查询该流程是否有获取多选框状态的动作
	 * @param workflowId
	 * @param employeeId
	 */
	public static String hasActionFlowByWorkflowId(long workflowId, long employeeId) {
		return Util.null2String(workflowId);
	}


	/**
	 * 根据扩展节点增加的id和动作id以及流程id查询此动作触发创建的配置id
	 * @param workflowId
	 * @param actionId
	 * @param employeeId
	 */
	public static String getActionFLowTriggerCfg(long workflowId, long actionId, long employeeId) {
		// Overload keyed by primitive ids and selected when three longs are passed; it returns the
		// converted workflowId.
		return Util.null2String(workflowId);
	}


	/**
	 * 查询所有状态相匹配的流程配置
	 */
	public static String getActionFLowTriggerCfg(GetActionFLowTriggerCfgDtoDto getActionFLowTriggerCfgDtoDto) {
		if(getActionFLowTriggerCfgDtoDto!=null) {
			// Concatenating with an empty string uses Java's standard string conversion of the
			// workflow id rather than Util.null2String.
			return getActionFLowTriggerCfgDtoDto.getWorkflowId() + "";
		}else{
			// A null DTO gives an empty string here, unlike the null returned by the methods above
			// that are guarded by Util.isNotEmpty.
			return "";
		}
	}

	/**
	 * 根据流程工作流查询系统字段
	 */
	public static String getWorkflowSysFieldInfo(GetWorkflowSysFieldInfo4EsbDto getWorkflowSysFieldInfo4EsbDto) {
		if(getWorkflowSysFieldInfo4EsbDto!=null) {
			// Follows the same pattern as the DTO overload of getActionFLowTriggerCfg: the
			// concatenated workflow id, or an empty string for null input.
			return getWorkflowSysFieldInfo4EsbDto.getWorkflowId() + "";
		}else{
			return "";
		}
	}
}
