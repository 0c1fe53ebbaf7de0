/*
 * Static operator-lookup entry points for workflow nodes that keep no state, so calls can come in
 * any order. Each return value is Util.null2String applied to one argument, to a getter on one
 * argument, or to one fixed long constant. All other parameters are accepted but never read.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.pathnode;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.entity.core.flow.RequestRuntimeDataEntity;
import com.zalmevel.workflow.common.entity.formdef.WfFieldValueEntity;
import com.zalmevel.workflow.common.entity.nodeoperator.OperatorExtendEntity;
import com.zalmevel.workflow.common.entity.nodeoperator.OperatorInfoExtendParamsEntity;
import com.zalmevel.workflow.common.entity.nodeoperator.OperatorSetEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;

import java.util.List;
import java.util.Map;

// Placeholder implementations: each method returns one of its identifiers (or a fixed id) as a string.
public class OperatorInfoRest {
	/**
	 * The three create-workflow list methods ignore userId, type and the map. All three return the
	 * same constant's text, so their results cannot be told apart by argument.
	 */
	public static String getCreateWorkflowExcludeListByUserId(long userId, int wfcType, Map<String, Object> mapParams) {
		return Util.null2String(10000000000000000L);
	}

	public static String getCreateWorkflowListByUserId(long userId,int wfcTYpe) {
		return Util.null2String(10000000000000000L);
	}

	public static String getCreateWorkflowListByIds(long userId, List<Long> workflowIds, Map<String, Object> mapParams) {
		return Util.null2String(10000000000000000L);
	}

	/**
	 * The four manager-cycle lookups key their result on nodeId alone. User, creator, group ids
	 * and currentOperatorList are never read, so null or empty values there change nothing.
	 */
	public static String getManagerCycleOperator(long userId, long nodeId, long optGroupDtId, long creator,
			List<Long> currentOperatorList) {
		return Util.null2String(nodeId);
	}

	public static String getEtNextManagerCycleOperator(WeaUser user, long nodeId, long creator, List<Long> currentOperatorList) {
		return Util.null2String(nodeId);
	}

	public static String getEtManagerCycleEndOperator(WeaUser user, long nodeId, long creator, List<Long> currentOperatorList) {
		return Util.null2String(nodeId);
	}

	public static String getManagerCycleOperatorBySetList(WeaUser user, long nodeId, long groupDtId, long currentOperator, long creator, long tableOperatorId, List<Long> currentOperatorList) {
		return Util.null2String(nodeId);
	}

	/**
	 * Three overloads return the workflowid text. otherParam and isTest do not change it, so the
	 * same workflowid gives the same result through any of them.
	 */
	public static String verifyUserCreateAuthority(long userId,long workflowid,Map<String, Object> otherParam) {
		return Util.null2String(workflowid);
	}

	public static String verifyUserCreateAuthority(long userId,long workflowid){
		return Util.null2String(workflowid);
	}

	public static String verifyUserCreateAuthority(long userId,long workflowid,boolean isTest){
		return Util.null2String(workflowid);
	}

	/**
	 * This overload has no workflow id to return, so it falls back to the fixed constant used by
	 * the create-workflow list methods.
	 */
	public static String verifyUserCreateAuthority( long userId){
		return Util.null2String(10000000000000000L);
	}

	public static String getNodeOperatorShowInfo(long workflowId,RequestRuntimeDataEntity systemInfo,long userId){
		return Util.null2String(workflowId);
	}

	public static String getCreateNodeOperator(long workflowId,String tenantKey){
		return Util.null2String(workflowId);
	}


	/**
	 * runtimeEntity is dereferenced, so a null one throws NullPointerException. Both overloads
	 * give the same result for the same entity, and operatorExtendEntity is unread.
	 */
	public static String getNextNodeOperator(RequestRuntimeDataEntity runtimeEntity,WeaUser user, List<OperatorSetEntity> operatorSetEntities, Map<Long, List<WfFieldValueEntity>> formFieldValueMap) {
		return Util.null2String(runtimeEntity.getWorkflowId());
	}

	public static String getNextNodeOperator(RequestRuntimeDataEntity runtimeEntity,WeaUser user, List<OperatorSetEntity> operatorSetEntities, Map<Long, List<WfFieldValueEntity>> formFieldValueMap,OperatorExtendEntity operatorExtendEntity) {
		return Util.null2String(runtimeEntity.getWorkflowId());
	}


	public static String verifyIsFreeChoiceOperatorSet(long workflowId,long userId){
		return Util.null2String(workflowId);
	}


	/**
	 * requestId and userId are unread, so this gives the same result as
	 * verifyIsFreeChoiceOperatorSet for the same workflowId.
	 */
	public static String getFreeNodeOperator(long requestId,long workflowId,long userId){
		return Util.null2String(workflowId);
	}

	/**
	 * A null operatorInfoExtendParam throws NullPointerException when getWorkflowId is called on
	 * it.
	 */
	public static String getExtendOperator(OperatorInfoExtendParamsEntity operatorInfoExtendParam){
		return Util.null2String(operatorInfoExtendParam.getWorkflowId());
	}
}
