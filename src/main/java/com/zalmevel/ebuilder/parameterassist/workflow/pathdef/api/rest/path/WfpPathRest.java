/*
 * Static methods that share no state, so any call order works, each building a String in one of
 * four ways. Methods keyed on a workflow, form, type or relate id return Util.null2String of that
 * one argument. Methods taking a list of ids drop null entries and join the rest with commas,
 * returning null when Util.isNotEmpty rejects the list. Many others return String.valueOf of one
 * fixed long constant, and the last five return null. Users, configs, maps, enum types, flags and
 * paging values are never read.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.pathdef.api.rest.path;

import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.workflow.common.constant.ModuleType;
import com.zalmevel.workflow.common.constant.pathdef.WfBrowserTypeEnum;
import com.zalmevel.workflow.common.constant.pathdef.path.WfpAuthTypeEnum;
import com.zalmevel.workflow.common.constant.pathdef.path.WfpBelongType;
import com.zalmevel.workflow.common.constant.pathdef.path.WfpPathConfig;
import com.zalmevel.workflow.common.dto.pathdef.node.AddNodeLinkRpcEntity;
import com.zalmevel.workflow.common.dto.pathdef.node.AddNodeRpcEntity;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.common.entity.pathdef.path.condition.WfpPathCondition;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

public class WfpPathRest {

    /**
     * Passes workflowId to Util.null2String without a sign check, so zero or negative ids go
     * through the same way, as in the other single-id methods.
     */
    public static String getWorkflowName(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    public static String buildPathBaseEntity(long workflowId, WeaUser user) {
        return Util.null2String(workflowId);
    }

    public static String buildPathEntity(long workflowId, WfpPathConfig config, WeaUser user) {
        return Util.null2String(workflowId);
    }

    /**
     * String.valueOf of a long yields its decimal digits, so this result never varies with
     * belongType, user or otherParam.
     */
    public static String getBaseInfoByBelongType(WfpBelongType belongType, long userId, Map<String, Object> otherParam){
        return String.valueOf(10000000000000000L);
    }

    /**
     * current and pageSize are not applied; the result depends on typeId alone, so every page
     * request returns the same string.
     */
    public static String getBaseInfoByTypeId(long typeId, int current, int pageSize, long userId){
        return Util.null2String(typeId);
    }

    public static String getBaseInfoByTypeIdAndName(long typeId, String workflowName, int current, int pageSize, long userId){
        return Util.null2String(typeId);
    }

    /**
     * needInvalid does not change the output; only the ids in typeIds contribute.
     */
    public static String getAllVersionByTypeId(List<Long> typeIds, boolean needInvalid, long userId){
        // Starts as null and stays null whenever Util.isNotEmpty rejects the list, so callers get
        // null rather than an empty string.
        String ids = null;
        if(Util.isNotEmpty(typeIds)){
            // Nulls are filtered before mapping, so none reaches Util.null2String; for example [5,
            // null, 7] joins the strings for 5 and 7 with one comma and no trailing separator.
            ids = typeIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    public static String getBaseInfoByIdS(List<Long> workflowIds, long userId){
        String ids = null;
        if(Util.isNotEmpty(workflowIds)){
            ids = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    /**
     * Differs from the two-argument overload only by the unused otherParam; both run the same
     * join.
     */
    public static String getBaseInfoByIdS(List<Long> workflowIds, long userId, Map<String, Object> otherParam){
        String ids = null;
        if(Util.isNotEmpty(workflowIds)){
            ids = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    /**
     * Returns the constant whatever the needHistory and needDeleted flags are.
     */
    public static String getTotal(long userId, WfpBelongType belongType, boolean needHistory, boolean needDeleted){
        return String.valueOf(10000000000000000L);
    }

    public static String canCreatePersonalForm(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    public static String getAllVersionWfId(List<Long> workflowIds, long userId){
        String ids = null;
        if(Util.isNotEmpty(workflowIds)){
            ids = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    /**
     * Same join as the userId overload; tenantKey is accepted but not used.
     */
    public static String getAllVersionWfId(List<Long> workflowIds, String tenantKey){
        String ids = null;
        if(Util.isNotEmpty(workflowIds)){
            ids = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    public static String judgePathAuth(long workflowId, WfpAuthTypeEnum authType, long userId){
        return Util.null2String(workflowId);
    }

    public static String judgePathEditAuth(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    public static String judgeMenuOrPathAuth(long userId){
        return String.valueOf(10000000000000000L);
    }

    /**
     * Menu and permission codes are not checked; this and the neighbouring auth methods return the
     * fixed constant for every user.
     */
    public static String judgeMenuAuth(String muenuCode, String permissionCode, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String judgePathMenuAuth(long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String getFieldPermission(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    /**
     * permissionId is ignored and workflowId is returned, so updating different permissions on one
     * workflow gives identical strings.
     */
    public static String updateFieldPermission(long workflowId, long permissionId, long userId){
        return Util.null2String(workflowId);
    }

    /**
     * Neither the source nor the target user id appears in the result, which is the constant.
     */
    public static String workHandover(long fromUserId, long toUserId, long userId, WfpAuthTypeEnum authType){
        return String.valueOf(10000000000000000L);
    }

    /**
     * All three createPathByCloudForm overloads return the form id; workflowName, belongType,
     * checkPay and otherParams have no effect.
     */
    public static String createPathByCloudForm(String workflowName, long formId, WfpBelongType belongType, long userId){
        return Util.null2String(formId);
    }

    public static String createPathByCloudForm(String workflowName, long formId, WfpBelongType belongType, long userId, boolean checkPay){
        return Util.null2String(formId);
    }

    public static String createPathByCloudForm(String workflowName, long formId, WfpBelongType belongType, long userId, boolean checkPay, Map<String, Object> otherParams){
        return Util.null2String(formId);
    }

    public static String createPathAndInitOperator(String workflowName, long formId, WfpBelongType belongType, long userId){
        return Util.null2String(formId);
    }

    /**
     * The node and link lists may be null or empty without effect, since only formId is read.
     */
    public static String createPathWithCusNode(String workflowName, long formId, long userId, List<AddNodeRpcEntity> addNodeRpcEntities, List<AddNodeLinkRpcEntity> addNodeLinkRpcEntities, Map<String, Object> otherParams){
        return Util.null2String(formId);
    }

    public static String initPath(long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String getActiveWfIdMap(List<Long> workflowIds, long userId){
        String ids = null;
        if(Util.isNotEmpty(workflowIds)){
            ids = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    public static String getAllVersionWfIdMap(List<Long> workflowIds, long userId){
        String ids = null;
        if(Util.isNotEmpty(workflowIds)){
            ids = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    public static String getWorkflowIdByFormId(long formId, long userId){
        return Util.null2String(formId);
    }

    /**
     * Uses the same null-filtered comma join as the id-list methods; browserType does not change
     * the formatting.
     */
    public static String formatBrowserData(List<Long> ids, WfBrowserTypeEnum browserType, long userId){
        String result = null;
        if(Util.isNotEmpty(ids)){
            result = ids.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return result;
    }

    public static String getLayoutFormFilterCfg(ModuleType moduleType){
        return String.valueOf(10000000000000000L);
    }

    public static String getValidPathTotal(long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String initCreateNodeAllOperator(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    /**
     * workflowType and belongType are unused, so createPath and createPathWithResult produce the
     * same string for the same formId.
     */
    public static String createPath(long userId, String workflowName, long formId, WfpBelongType belongType, long workflowType){
        return Util.null2String(formId);
    }

    public static String createPathWithResult(long userId, String workflowName, long formId, WfpBelongType belongType, long workflowType){
        return Util.null2String(formId);
    }

    /**
     * Every browser method from here through getBrowserConditionInfo returns the constant,
     * ignoring type and params.
     */
    public static String initWeaBrowserBaseBean(WfBrowserTypeEnum type, Map<String, Object> params, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String getBrowserData(WfBrowserTypeEnum type, Map<String, Object> params, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String browserAutoComplete(WfBrowserTypeEnum type, Map<String, Object> params, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String getMultBrowserDestData(WfBrowserTypeEnum type, Map<String, Object> params, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String getTotal(WfBrowserTypeEnum type, Map<String, Object> params, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String getBrowserLeftData(WfBrowserTypeEnum type, Map<String, Object> params, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String getBrowserConditionInfo(WfBrowserTypeEnum type, Map<String, Object> params, long userId){
        return String.valueOf(10000000000000000L);
    }

    /**
     * The paging arguments are ignored here as well.
     */
    public static String getPathAndFormInfo(int pageSize, int current, long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String initPathCreateOperator(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    public static String judgeExistByWorkflowId(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    public static String judgeIsFree(long workflowId, long userId){
        return Util.null2String(workflowId);
    }

    public static String getHasAuthWorkflowIds(long userId){
        return String.valueOf(10000000000000000L);
    }

    public static String judgeAuthByFormId(long formId, long userId){
        return Util.null2String(formId);
    }

    public static String getBaseInfoCardList( WfpBelongType belongType, long userId, Map<String, Object> otherParam){
        return String.valueOf(10000000000000000L);
    }

    public static String getAllVersionListMap(long workflowId, WeaUser user){
        return Util.null2String(workflowId);
    }

    public static String getBaseInfoByRelateKey(long relateKey, long userId){
        return Util.null2String(relateKey);
    }

    /**
     * List counterpart of getBaseInfoByRelateKey, returning the comma-joined relate keys or null.
     */
    public static String getBaseInfoByRelateKye(List<Long> relateKeys, long userId){
        String ids = null;
        if(Util.isNotEmpty(relateKeys)){
            ids = relateKeys.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    public static String getInvalidIds(long userId, Map<String, Object> otherParams){
        return String.valueOf(10000000000000000L);
    }

    public static String filterIds(List<Long> workflowIds, WfpBelongType belongType, long userId){
        String ids = null;
        if(Util.isNotEmpty(workflowIds)){
            ids = workflowIds.stream().filter(Objects::nonNull).map(Util::null2String).collect(Collectors.joining(","));
        }
        return ids;
    }

    /**
     * customSql is never executed or inspected; the return value is the constant.
     */
    public static String getIdsByCustomSql(String customSql, long userId){
        return String.valueOf(10000000000000000L);
    }

    /**
     * From here to the end each method returns null for any input, so callers must handle a null
     * result.
     */
    public static String getBaseInfoByFixedIds(List<Long> fixedIds, long userId, Map<String, Object> otherParam){
        return null;
    }

    public static String getBaseInfoByPage(String workflowName, int current, int pageSize, long userId, Map<String, Object> otherParams){
        return null;
    }

    public static String getAllWorkflowNameMultilang(List<Long> workflowIds, long userId){
        return null;
    }

    public static String getIdsByCondition(long userId, WfpPathCondition condition){
        return null;
    }

    public static String getBaseInfoCondition(WfpPathCondition condition){
        return null;
    }
}
