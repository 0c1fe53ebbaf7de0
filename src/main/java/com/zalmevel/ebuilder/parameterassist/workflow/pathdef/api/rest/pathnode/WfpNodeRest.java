/*
 * Static node lookups for workflow path definitions, with no state and no required call order.
 * Scalar methods return Util.null2String of one id argument. List methods drop null elements and
 * join the rest with commas. Methods taking a WfBaseParamEntity pick the first id that
 * Util.isNotEmpty accepts, in the order requestId, nodeId, workflowId. Methods in the last two
 * groups return null when Util.isNotEmpty rejects their input.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.pathnode;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.constant.pathdef.pathnode.WfpMenuType;
import com.zalmevel.workflow.common.constant.pathdef.pathnode.WfpNodeConfig;
import com.zalmevel.workflow.common.constant.pathdef.pathnode.WfpNodeType;
import com.zalmevel.workflow.common.dto.pathdef.node.WfpNodeSearchCondition;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.pathdef.WfBaseParamEntity;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

// Placeholder implementations: each method returns one of its identifiers (or a fixed id) as a string.
public class WfpNodeRest {
	/**
	 * Both getNodeBaseListInfo overloads give identical results for the same workflowId. requestId
	 * and userId never influence the value.
	 */
	public static String getNodeBaseListInfo(long workflowId, long userId) {
		return Util.null2String(workflowId);
	}

	public static String getNodeBaseListInfoByKeyWords(long workflowid, String keyword, long userId){
		return Util.null2String(workflowid);
	}

	public static String getNodeBaseListInfo(long workflowId,long requestId, long userId){
		return Util.null2String(workflowId);
	}

	public static String getNodeBaseListWithOutStart(long workflowId, long userId){
		return Util.null2String(workflowId);
	}

	public static String getNodeBaseById(long nodeId,long userId){
		return Util.null2String(nodeId);
	}

	public static String getNodeBaseById(long nodeId,WeaUser user){
		return Util.null2String(nodeId);
	}

	public static String getCreateNodeBaseInfo(long workflowId,long userId){
		return Util.null2String(workflowId);
	}

	public static String getFreeCreateNodeBaseInfo(long requestId,long userId){
		return Util.null2String(requestId);
	}

	/**
	 * The result comes from workflowId. nodeId and userId do not affect it, so two nodes of one
	 * workflow give the same text.
	 */
	public static String getNodeName(long workflowId,long nodeId , long userId){
		return Util.null2String(workflowId);
	}

	public static String getNodeNameBylangId(long nodeId,long userId, int langId) {
		return Util.null2String(nodeId);
	}

	/**
	 * Nulls are filtered before conversion. For [3, null, 7], only 3 and 7 are converted and
	 * joined with one comma between them. A list holding only nulls yields an empty string, not
	 * null.
	 */
	public static String getAllNodeNameMultilang(List<Long> nodeIds , long userId){
		String name = null;
		if(Util.isNotEmpty(nodeIds)){
			name = nodeIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
		}
		return name;
	}

	public static String generateNodeBaseEntity(long workflowId,long nodeId,long requestId, WeaUser user){
		return Util.null2String(workflowId);
	}

	/**
	 * The first id accepted wins. If requestId and nodeId are both accepted, only requestId's text
	 * is returned. When param or all three ids are rejected, null is returned.
	 */
	public static String buildNodeBaseEntity(WfBaseParamEntity param,WeaUser user){
		String name = null;
		if(Util.isNotEmpty(param)){
			if(Util.isNotEmpty(param.getRequestId())){
				name = Util.null2String(param.getRequestId());
			}else if(Util.isNotEmpty(param.getNodeId())){
				name = Util.null2String(param.getNodeId());
			}else if(Util.isNotEmpty(param.getWorkflowId())){
				name = Util.null2String(param.getWorkflowId());
			}
		}
		return name;
	}

	/**
	 * config and user are unread, so this returns exactly what buildNodeBaseEntity returns for the
	 * same param.
	 */
	public static String buildNodeEntity(WfBaseParamEntity param,List<WfpNodeConfig> config, WeaUser user){
		String name = null;
		if(Util.isNotEmpty(param)){
			if(Util.isNotEmpty(param.getRequestId())){
				name = Util.null2String(param.getRequestId());
			}else if(Util.isNotEmpty(param.getNodeId())){
				name = Util.null2String(param.getNodeId());
			}else if(Util.isNotEmpty(param.getWorkflowId())){
				name = Util.null2String(param.getWorkflowId());
			}
		}
		return name;
	}

	public static String getEndNodeBaseInfo(long workflowId, WeaUser user){
		return Util.null2String(workflowId);
	}

	public static String getEndNodeBaseInfoNew(long workflowId,long requestId, WeaUser user){
		return Util.null2String(workflowId);
	}

	public static String getForkMiddleByNodeId(long workflowId,long requestId,long nodeId,long userId){
		return Util.null2String(workflowId);
	}

	public static String getForkMiddleAndStartAndEndNodes(long workflowId,long requestId,long nodeId,long userId){
		return Util.null2String(workflowId);
	}

	/**
	 * wfpNodeType and userId do not affect the result. Only the requestId, nodeId, workflowId
	 * chain on param does.
	 */
	public static String getFreeNode(WfBaseParamEntity param,long userId,WfpNodeType wfpNodeType){
		String name = null;
		if(Util.isNotEmpty(param)){
			if(Util.isNotEmpty(param.getRequestId())){
				name = Util.null2String(param.getRequestId());
			}else if(Util.isNotEmpty(param.getNodeId())){
				name = Util.null2String(param.getNodeId());
			}else if(Util.isNotEmpty(param.getWorkflowId())){
				name = Util.null2String(param.getWorkflowId());
			}
		}
		return name;
	}

	public static String getNodeAndLinkInfo(long workflowId,long requestId,boolean calFree,long userId){
		return Util.null2String(workflowId);
	}

	/**
	 * Same filtering and joining as getAllNodeNameMultilang. user is unread.
	 */
	public static String getNodeBaseListByNodeIds(List<Long> nodeIds,WeaUser user){
		String name = null;
		if(Util.isNotEmpty(nodeIds)){
			name = nodeIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
		}
		return name;
	}

	public static String getPreForkStartNode(long workflowId,long nodeId,long userId){
		return Util.null2String(workflowId);
	}

	public static String calSingleBranchStartNode(long workflowId,long requestId,long nodeId,WeaUser user){
		return Util.null2String(workflowId);
	}

	public static String calBranchStartNodes(long workflowId,long requestId,WeaUser user){
		return Util.null2String(workflowId);
	}

	public static String calBranchGroupId(long workflowId,long requestId,WeaUser user) {
		return Util.null2String(workflowId);
	}

	/**
	 * getPreNodes and getAfterNodes share the same chain, so for one param both directions return
	 * identical text.
	 */
	public static String getPreNodes(WfBaseParamEntity param,WeaUser user){
		String name = null;
		if(Util.isNotEmpty(param)){
			if(Util.isNotEmpty(param.getRequestId())){
				name = Util.null2String(param.getRequestId());
			}else if(Util.isNotEmpty(param.getNodeId())){
				name = Util.null2String(param.getNodeId());
			}else if(Util.isNotEmpty(param.getWorkflowId())){
				name = Util.null2String(param.getWorkflowId());
			}
		}
		return name;
	}

	public static String getAfterNodes(WfBaseParamEntity param,WeaUser user){
		String name = null;
		if(Util.isNotEmpty(param)){
			if(Util.isNotEmpty(param.getRequestId())){
				name = Util.null2String(param.getRequestId());
			}else if(Util.isNotEmpty(param.getNodeId())){
				name = Util.null2String(param.getNodeId());
			}else if(Util.isNotEmpty(param.getWorkflowId())){
				name = Util.null2String(param.getWorkflowId());
			}
		}
		return name;
	}

	public static String isExist(long nodeId,long userId){
		return Util.null2String(nodeId);
	}

	public static String repairFixWorkFlow(long workflowId,WeaUser user){
		return Util.null2String(workflowId);
	}

	public static String repairFreeWorkFlow(long workflowId,long requestId,WeaUser user){
		return Util.null2String(workflowId);
	}

	public static String getNodeBaseListInfo4Forecast(long workflowId, long requestId, long userId){
		return Util.null2String(workflowId);
	}

	/**
	 * wfpMenuType is unread. The result depends only on the non-null defNodeIds, joined in list
	 * order.
	 */
	public static String getNodeMenuIsEnable(WfpMenuType wfpMenuType, List<Long> defNodeIds, long userId) {
		String name = null;
		if(Util.isNotEmpty(defNodeIds)){
			name = defNodeIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
		}
		return name;
	}

	public static String getNodeListByRequestId(long requestId,long userId){
		return Util.null2String(requestId);
	}

	public static String getNodeShowTitleContents(List<Long> nodeIds ,WeaUser user){
		String name = null;
		if(Util.isNotEmpty(nodeIds)){
			name = nodeIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
		}
		return name;
	}


	/**
	 * nodeId is a boxed Long here and is passed through without a null check, unlike the primitive
	 * ids elsewhere.
	 */
	public static String getSingleNodeShowTitleContent(Long nodeId, WeaUser user){
		return Util.null2String(nodeId);
	}


	/**
	 * The joined ids come from workflowIds. searchNodeName does not influence the output.
	 */
	public static String searchNodeIdByName(String searchNodeName, List<Long> workflowIds,long userId){
		String name = null;
		if(Util.isNotEmpty(workflowIds)){
			name = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
		}
		return name;
	}

	public static String getFreeNodeByRequestId(long requestId,long userId){
		return Util.null2String(requestId);
	}

	public static String getStartAndEndNode(long workflowId,long userId){
		return Util.null2String(workflowId);
	}

	/**
	 * workflowid is tested before requestid, the reverse of the WfBaseParamEntity chain. If both
	 * are accepted, the workflowid text is returned. Paging values and mapParams are unread.
	 */
	public static String findCanSelectNodesList(Map<String, Object> mapParams, int current, int pageSize,long requestid, long workflowid, long userId) {
		String name = null;
		if(Util.isNotEmpty(workflowid)){
			name = Util.null2String(workflowid);
		}else if(Util.isNotEmpty(requestid)){
			name = Util.null2String(requestid);
		}
		return name;
	}

	/**
	 * The result is the requestId text. The nodeIds list is not consulted.
	 */
	public static String filterDeletedNode(List<Long> nodeIds,long requestId,long workflowId,long userId) {
		return Util.null2String(requestId);
	}

	public static String getAllForkMiddleNode(long workflowId,long requestId,long middleNodeId,boolean needNested,long userId){
		return Util.null2String(workflowId);
	}

	/**
	 * A null nodeSearchCondition throws NullPointerException when getWorkflowId is called on it.
	 */
	public static String getNodeByCondition(WfpNodeSearchCondition nodeSearchCondition, long userId){
		return Util.null2String(nodeSearchCondition.getWorkflowId());
	}

	public static String getFixedNodeId(long targetNodeId,long userId){
		return Util.null2String(targetNodeId);
	}

	public static String getNodeVoteConfigByNodeId(long nodeId,long userId){
		return Util.null2String(nodeId);
	}

	/**
	 * CollectionUtils.isNotEmpty is false for null or empty lists, which then get the fixed
	 * constant's text. Otherwise only the first element is used, so [5, 9] yields the text of 5.
	 */
	public static String getAllVersionNodeIds(List<Long> nodeIds,long userId){
		return CollectionUtils.isNotEmpty(nodeIds) ? Util.null2String(nodeIds.get(0)) : Util.null2String(10000000000000000L);
	}

}
