/*
 * Static lookups over workflow paths, nodes, links, versions and add-action status, each returning
 * a String built from a single argument or from a fixed number. Most pass a workflow, node or link
 * id to Util.null2String, and the user, request and parameter arguments never shape the result.
 * The methods keep no state and can be called in any order.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.signcontract;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.constant.pathdef.path.WfpBelongType;
import com.zalmevel.workflow.common.dto.addaction.AddActionStatusSearchDto;
import com.zalmevel.workflow.common.dto.addaction.AddActionStatusUpdateDto;
import com.zalmevel.workflow.common.entity.org.WeaUser;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class WfpSignContractRest {

    /**
     * Both getRelateFormList overloads give the same result for the same workflowId, whether the
     * caller passes a WeaUser or a user id.
     */
    public static String getRelateFormList (long workflowId, WeaUser weaUser) {
        return Util.null2String(workflowId);
    }

    public static String getRelateFormList (long workflowId, long currentUserId) {
        return Util.null2String(workflowId);
    }

    /**
     * A null dto yields "10000000000000000" (String.valueOf of the long) without being
     * dereferenced. Otherwise the result comes from the DTO's workflow id. searchAddAction follows
     * the same rule for its search DTO.
     */
    public static String updateAddActionStatus (AddActionStatusUpdateDto dto) {
        return Objects.isNull(dto) ?
                String.valueOf(10000000000000000L) : Util.null2String(dto.getWorkflowId());
    }

    public static String searchAddAction (AddActionStatusSearchDto dto) {
        return Objects.isNull(dto) ?
                String.valueOf(10000000000000000L) : Util.null2String(dto.getWorkflowId());
    }

    /**
     * 获取指定流程下的节点信息，不包含开始节点
     */
    public static String getNodeBaseListWithOutStart(long workflowId, long currentUserId) {
        return Util.null2String(workflowId);
    }

    /**
     * 获取节点的 基础信息详情
     */
    public static String getNodeBaseById(long nodeId, long currentUserId) {
        return Util.null2String(nodeId);
    }

    /**
     * Only workflowId reaches the result, so two calls that differ only in requestId or
     * currentUserId return equal strings.
     */
    public static String getNodeBaseListInfo4Forecast(long workflowId, long requestId, long currentUserId) {
        return Util.null2String(workflowId);
    }

    public static String getNodeBaseListInfo(long workflowId, long currentUserId) {
        return Util.null2String(workflowId);
    }

    /**
     * For a given workflowId this three-argument overload returns the same string as the
     * two-argument one.
     */
    public static String getNodeBaseListInfo(long workflowId, long requestId,long currentUserId) {
        return Util.null2String(workflowId);
    }


    /**
     * 流程基本信息是否存在
     */
    public static String judgeExistByWorkflowId(long belongWorkflowId, long currentUserId) {
        return Util.null2String(belongWorkflowId);
    }

    /**
     * 获取所有版本列表信息
     */
    public static String getAllVersionListMap(long workflowId,WeaUser weaUser) {
        return Util.null2String(workflowId);
    }

    public static String getWorkflowName(long workflowId, long currentUserId) {
        return Util.null2String(workflowId);
    }

    /**
     * Returns the fixed "10000000000000000" for every input, including a null belongType or params
     * map, since none of the arguments is read.
     */
    public static String getBaseInfoByBelongType(WfpBelongType belongType, long belongWorkflowId, Map<String, Object> params) {
        return String.valueOf(10000000000000000L);
    }

    /**
     * Null or empty nodeIds and tenantKey do not change the outcome, because only workflowId is
     * passed on.
     */
    public static String getSpecifyVersionNodeIdByWfId(long workflowId, long currentWorkflowId, List<Long> nodeIds, String tenantKey) {
        return Util.null2String(workflowId);
    }

    public static String getLinkById(long linkId, long currentUserId) {
        return Util.null2String(linkId);
    }

    /**
     * The source and destination node ids play no part in the result, so any two links in one
     * workflow give the same string.
     */
    public static String getLinkBySrcAndDest(long workflowId, long srcNodeId, long destNodeId, long currentUserId) {
        return Util.null2String(workflowId);
    }

    public static String getLinkByWorkflowId(long workflowId, long currentUserId) {
        return Util.null2String(workflowId);
    }

    public static String isExist(long belongNodeId, long currentUserId) {
        return Util.null2String(belongNodeId);
    }

    public static String getActionFLowTriggerCfg(long workflowId, long actionId, long currentUserId) {
        return Util.null2String(workflowId);
    }
}
