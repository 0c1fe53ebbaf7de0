/*
 * Every static method returns a string built from one of its arguments or from a fixed long
 * constant, and calls nothing beyond string helpers and entity getters. Most methods echo an id
 * through Util.null2String or StringUtils.toString. The methods taking a map read one fixed key.
 * The list methods join non-null ids with commas and give null for a null or empty list. The
 * insert methods return the first element's id, or the constant when there is no input. No state
 * is shared, so calls may come in any order.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.common.service;

import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.common.entity.flow.EbuilderAppRefWorkflowInfo;
import com.zalmevel.ebuilder.form.common.entity.flow.WfpTypeBsRequest;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;

public class EbuilderFlowForFormService {

    public static String getAssociatedApproval(SimpleEmployee user, Long formId) {
        return Util.null2String(formId);
    }

    public static String getValidApproval(SimpleEmployee user, Long objId) {
        return Util.null2String(objId);
    }

    public static String getWFCountByAppIds(List<Long> appIds) {
        // A null list, or one that Util.isNotEmpty rejects, gives null. Otherwise null elements
        // are dropped and each remaining id passes through Util.null2String before joining, so [3,
        // null, 7] yields the converted 3 and 7 with a single comma between them.
        return Optional.ofNullable(appIds).filter(Util::isNotEmpty).map(e -> e.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","))).orElse(null);
    }

    public static String removeApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        return Util.null2String(appId);
    }

    public static String deleteApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        return Util.null2String(appId);
    }

    public static String restoreApprovalByAppId(String tenantKey, Long appId, String deleteType) {
        return Util.null2String(appId);
    }

    public static String updateDeleteStatusByRequestId(String requestIds, User user) {
        return requestIds;
    }

    public static String getRelateApproval(SimpleEmployee user, Long objId) {
        return Util.null2String(objId);
    }

    public static String checkRelateApproval(SimpleEmployee user, Long objId) {
        return Util.null2String(objId);
    }

    public static String checkAllRelateApproval(SimpleEmployee user, Long objId) {
        return Util.null2String(objId);
    }

    public static String verifyRequestViewAuthority(SimpleEmployee user, Map<String, Object> requestParam) {
        // Only the requestId entry is read, and the user is ignored. A null map throws
        // NullPointerException, while a missing key hands null to Util.null2String.
        return Util.null2String(requestParam.get("requestId"));
    }

    public static String getFlowIdAndFlowStatusByDataId(String tenantKey, Long dataId) {
        return Util.null2String(dataId);
    }

    public static String getFlowNameByDataId(String tenantKey, Long dataId) {
        return Util.null2String(dataId);
    }

    public static String syncFlowTitleByDataId(String dataId, SimpleEmployee simpleEmployee, String formGenerateName) {
        return dataId;
    }

    public static String addRequestShare(SimpleEmployee user, String shareObjId, String requestid) {
        return requestid;
    }

    public static String updateFlowDataStatus(String requestIds, User user, String status) {
        return requestIds;
    }

    public static String getEbuilderApprovalListsql(SimpleEmployee employee, String approvalType) {
        // Neither the employee nor the approval type affects the result, which is always the fixed
        // long constant as text.
        return String.valueOf(10000000000000000L);
    }

    public static String isFlowTitleSet(Long dataId, SimpleEmployee employee) {
        return Util.null2String(dataId);
    }

    public static String updateCondition(Map<String, Object> params) {
        // Only the conditionId entry of params is read; a null params map throws
        // NullPointerException.
        return Util.null2String(params.get("conditionId"));
    }

    /**
     * 创建审批
     * @param employeeId 员工id
     * @param formDataId 表单数据id
     * @param formId 表单id
     */
    public static String ebuilderFormCreateRequest(Long employeeId, Long formDataId, Long formId) {
        // Only formDataId contributes to the result; the employee and form ids are not read.
        return StringUtils.toString(formDataId);
    }


    /**
     * 处理表单字段权限读取
     * @param requestId 审批请求id
     * @param userId 用户id
     * @param tenantKey 租户id
     */
    public static String getSysFieldPermissionDtoSet(Long requestId, Long userId, String tenantKey) {
        // Only the request id is returned; userId and tenantKey are ignored.
        return StringUtils.toString(requestId);
    }

    /**
     * 获取流程绑定的文件夹
     */
    public static String getFileConfig(List<Long> workflowIds, String tenantKey) {
        // Same null, empty and joining rules as getWFCountByAppIds; tenantKey is unused.
        return Optional.ofNullable(workflowIds).filter(Util::isNotEmpty).map(e -> e.stream()
                .filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","))).orElse(null);
    }

    /**
     * 获取删除的附件
     */
    public static String getDeleteFileIds(List<Long> targetIds, SimpleEmployee employee, String tenantKey) {
        // The employee is ignored, so this overload returns exactly what the two-argument
        // getDeleteFileIds returns for the same ids.
        return Optional.ofNullable(targetIds).filter(Util::isNotEmpty).map(e -> e.stream()
                .filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","))).orElse(null);
    }

    /**
     * 获取删除的附件
     */
    public static String getDeleteFileIds(List<Long> targetIds, String tenantKey) {
        // A null or empty list gives null; otherwise the non-null ids are joined with commas.
        return Optional.ofNullable(targetIds).filter(Util::isNotEmpty).map(e -> e.stream()
                .filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","))).orElse(null);
    }

    /**
     * 处理 formLayoutDetail 并且返回
     */
    public static String createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, Map<String, Object> customParam, SimpleEmployee employee) {
        // Only customParam's workflowId entry is read; the layout, form and employee are
        // untouched, and a null customParam throws NullPointerException.
        return Util.null2String(customParam.get("workflowId"));
    }

    /**
     * 加载流程的附加属性，获取哪个表单配置的关联审批
     */
    public static String getFlowCustomParam(Long sourceId, Map<String, Object> customParam, SimpleEmployee employee) {
        // The sourceId alone decides the result; customParam and the employee are ignored.
        return Util.null2String(sourceId);
    }

    /**
     * 加载流程时 给layout赋值的
     */
    public static String buildNodeLayoutRelate(FormLayoutMultiple layoutMultiple, Map<String, Object> customParam, SimpleEmployee employee) {
        // Returns the workflowId entry of customParam, as
        // createFormLayoutMultipleAndInitFormLayout does; the layout passed in is not modified.
        return Util.null2String(customParam.get("workflowId"));
    }

    public static String batchInsertWFPType(List<WfpTypeBsRequest> wfpTypeDataList) {
        // CollectionUtils.isNotEmpty is false for both null and empty lists, so either case falls
        // through to the constant.
        if (CollectionUtils.isNotEmpty(wfpTypeDataList)) {
            // Only the first element is used; a null first element throws NullPointerException.
            return Util.null2String(wfpTypeDataList.get(0).getId());
        }
        return Util.null2String(10000000000000000L);
    }

    public static String batchInsertEbuilderAppRefWorkflow(List<EbuilderAppRefWorkflowInfo> ebuilderAppRefWorkflowInfo) {
        // Like batchInsertWFPType, but the first element's appId is returned instead of its id.
        if (CollectionUtils.isNotEmpty(ebuilderAppRefWorkflowInfo)) {
            return Util.null2String(ebuilderAppRefWorkflowInfo.get(0).getAppId());
        }
        return Util.null2String(10000000000000000L);
    }

    public static String insertWFPType(WfpTypeBsRequest wfpTypeBsRequest) {
        // A null request falls through to the constant; otherwise its id is returned even if that
        // id is itself null.
        if (Objects.nonNull(wfpTypeBsRequest)) {
            return Util.null2String(wfpTypeBsRequest.getId());
        }
        return Util.null2String(10000000000000000L);
    }
}
