/*
 * Static methods for electronic contract signing that each turn one identifying argument into a
 * string through Util.null2String, covering workflows, requests, forms, fields and request logs.
 * No state is shared and no call depends on another, so they can be called in any order. Most
 * methods use a plain id parameter. Others read an id from a parameter object, which then must not
 * be null. getCurrentNodeByRequestID and pageFormFolderRefByParam choose among several inputs and
 * fall back to the fixed constant 10000000000000000L when none is present; bulidFormDataOption
 * always returns that constant.
 */
package com.zalmevel.ebuilder.parameterassist.workflow.core.api.rest.signcontract;

import com.zalmevel.common.form.base.FormUser;
import com.zalmevel.common.form.component.base.Option;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.setting.folder.FormFolderRef;
import com.zalmevel.common.form.setting.folder.param.FormFolderRefParam;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.workflow.common.constant.formdef.SystemContext;
import com.zalmevel.workflow.common.dto.todoc.WfToDocFileParamDto;
import com.zalmevel.workflow.common.entity.formdef.condition.WfFormFieldCondition;
import com.zalmevel.workflow.common.entity.org.WeaUser;
import com.zalmevel.workflow.core.api.rest.flow.entity.operate.WfcRequestOperateParamDataEntity;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;

/**
 * description: 电子签署接口
 */
public class WfcSignContractRest {

    /**
     * 根据流程id获取关联表单列表
     * @param workflowId
     * @param user
     */
    public static String getRelateFormList(long workflowId, WeaUser user) {
        // workflowId is a primitive long, so no null case can reach this conversion.
        return Util.null2String(workflowId);
    }

    /**
     * 获取流程表单的数据信息（包含动态样式）
     * @param requestId
     * @param user
     */
    public static String getRequestEntity(long requestId, SimpleEmployee user) {
        return Util.null2String(requestId);
    }

    /**
     * 根据流程id，查询当前节点所有操作人
     * @param requestId
     * @param user
     */
    public static String queryCurrentNodeAllOperators(long requestId, SimpleEmployee user) {
        return Util.null2String(requestId);
    }

    /**
     * 根据requestId查询表单数据
     * @param requestId
     * @param currentUser
     */
    public static String getFormDataByRequestId(Long requestId, SimpleEmployee currentUser) {
        // requestId is a boxed Long and may be null; the result in that case depends on
        // Util.null2String.
        return Util.null2String(requestId);
    }

    /**
     * 根据id查询
     * @param requestLogId
     */
    public static String getById(Long requestLogId) {
        return Util.null2String(requestLogId);
    }

    /**
     * 根据字段id查询字段信息
     * @param fieldId
     * @param currentUser
     */
    public static String getFormFieldById(Long fieldId, SimpleEmployee currentUser) {
        return Util.null2String(fieldId);
    }

    /**
     * 保存表单数据
     * @param formData
     * @param currentUser
     */
    public static String saveFieldData(FormData formData, SimpleEmployee currentUser) {
        // formData must not be null, because getId() is called on it directly and a null argument
        // throws NullPointerException before any conversion.
        return Util.null2String(formData.getId());
    }

    /**
     * 查询表单中设置的合同签章锁定的字段
     * @param mainId
     * @param currentUser
     */
    public static String queryContractLockFields(Long mainId, SimpleEmployee currentUser) {
        return Util.null2String(mainId);
    }

    /**
     * 查询表单中可以查看签署详情的字段
     * @param mainId
     * @param currentUser
     */
    public static String querySignContractDetailFields(Long mainId, SimpleEmployee currentUser) {
        return Util.null2String(mainId);
    }

    /**
     * 根据流程id查询流程中所有字段
     * @param workflowId
     * @param currentUser
     */
    public static String findFieldByWorkflowId(Long workflowId, SimpleEmployee currentUser) {
        return Util.null2String(workflowId);
    }

    /**
     * 获取上下文的参数(多个并集)
     * @param nodeId
     * @param employeeId
     */
    public static String getMoreSystemContextValue(long nodeId, List<SystemContext> systemContexts, long employeeId) {
        return Util.null2String(nodeId);
    }

    /**
     * 提交请求
     * @param requestId
     * @param notice
     */
    public static String submitRequest(long requestId, String notice, Long employeeId) {
        return Util.null2String(requestId);
    }

    /**
     * 驳回请求
     */
    public static String rejectRequest(WfcRequestOperateParamDataEntity wfcRequestOperateParamDataEntity, Long userId) {
        // The request id comes from the operate entity, so the entity itself must not be null.
        return Util.null2String(wfcRequestOperateParamDataEntity.getRequestId());
    }

    /**
     * 同步电子签署配置
     *
     * @param workflowId
     * @param newFlag
     * @param currentUser
     */
    public static String syncSignContractConfig(long workflowId, boolean newFlag, SimpleEmployee currentUser) {
        return Util.null2String(workflowId);
    }

    /**
     * 校验新建表单中关联的流程权限
     */
    public static String verifySubmitRequestAuth(Long id, Long userId) {
        return Util.null2String(id);
    }

    /**
     * 通过字段获取附件id
     * @param requestId
     * @param employeeId
     */
    public static String getAttachmentIds(long requestId, long employeeId) {
        return Util.null2String(requestId);
    }

    /**
     * Overload of getAttachmentIds that also receives a list of field ids; callers select it by
     * passing the list between requestId and employeeId.
     */
    public static String getAttachmentIds(long requestId, List<Long> fieldIds, long employeeId) {
        return Util.null2String(requestId);
    }

    /**
     * 获取字段
     * @param fieldId
     * @param employeeId
     */
    public static String getField(long fieldId, long employeeId) {
        return Util.null2String(fieldId);
    }

    /**
     * Overload that receives a WeaUser instead of a numeric employee id; like the long version, it
     * returns the converted fieldId.
     */
    public static String getField(long fieldId, WeaUser employeeId) {
        return Util.null2String(fieldId);
    }

    /**
     * 按流程id和明细布局id过滤明细字段
     * @param workflowId
     * @param multipleLayoutId
     * @param layoutFlag
     */
    public static String listSubFormFilterByLayoutMultiple(Long workflowId, Long multipleLayoutId, Integer layoutFlag, long employeeId) {
        return Util.null2String(workflowId);
    }

    /**
     * 构建表单选项数据
     * @param allOption
     * @param fieldOptId
     * @param fieldId
     */
    public static String bulidFormDataOption(List<Option> allOption, String fieldOptId, String fieldId) {
        // Returns the fixed constant converted by Util.null2String whatever option list and ids
        // are passed, so an empty or null allOption does not fail here.
        return Util.null2String(10000000000000000L);
    }

    /**
     * The result is built from fieldId, so a null fieldId is handed straight to Util.null2String.
     */
    public static String getByFieldIdAndFormId(Long fieldId, Long formId, SimpleEmployee currentUser) {
        return Util.null2String(fieldId);
    }

    /**
     * 根据流程id判断是否是新表单设计器的流程
     */
    public static String isNewFormDesignerByWorkflowId(Long workflowId, long employeeId) {
        return Util.null2String(workflowId);
    }

    /**
     * 工作流附件转为共享附件（分享附件）
     */
    public static String wfToDocFile(WfToDocFileParamDto wfToDocFileParamDto, long employeeId) {
        // The DTO's request id supplies the result; a null wfToDocFileParamDto would throw
        // NullPointerException on getRequestId().
        return Util.null2String(wfToDocFileParamDto.getRequestId());
    }

    /**
     * 根据流程id，明细字段及布局id。查询布局中所有字段
     * @param condition
     * @param user
     */
    public static String listFormFieldFilterByLayoutMultiple(WfFormFieldCondition condition, SimpleEmployee user) {
        // condition must not be null, because its workflow id is read directly.
        return Util.null2String(condition.getWorkflowId());
    }

    /**
     * 签字意见保存
     * @param requestLogId
     * @param param
     * @param otherParam
     * @param user
     */
    public static String updateRequestLog(long requestLogId, String param, Map<String, Object> otherParam, SimpleEmployee user) {
        return Util.null2String(requestLogId);
    }

    /**
     * Returns the converted request log id; here requestLogId is boxed and may be null, unlike the
     * primitive long in updateRequestLog.
     */
    public static String getRequestLogById(Long requestLogId, SimpleEmployee user) {
        return Util.null2String(requestLogId);
    }

    /**
     * Picks the first request id from the list and returns the fixed constant when the list holds
     * nothing.
     */
    public static String getCurrentNodeByRequestID(List<Long> requestIds,WeaUser user){

        // CollectionUtils.isNotEmpty is false for both null and empty lists, so get(0) never runs
        // on an empty list; for example, [7, 9] yields the converted 7, while null yields the
        // constant.
        if(CollectionUtils.isNotEmpty(requestIds))
        {
            return  Util.null2String(requestIds.get(0));
        }
        else
        {
            return  Util.null2String(10000000000000000L);
        }
    }

    /**
     * Returns one id from refParam in a fixed priority order: refId, then formId, then the first
     * entry of fieldIds, targetIds, fieldOptionIds and layoutIds in turn, and the first source
     * present wins; refParam must not be null because its getters are called directly.
     */
    public static String pageFormFolderRefByParam(FormFolderRefParam refParam,FormUser formUser,Page<FormFolderRef> formFolderRefPage){
        if(Util.isNotEmpty(refParam.getRefId())){
            return  Util.null2String(refParam.getRefId());
        }
        else if (Util.isNotEmpty(refParam.getFormId())){
            return  Util.null2String(refParam.getFormId());
        }
        else  if(CollectionUtils.isNotEmpty(refParam.getFieldIds())){
            // Lists contribute only their first element; for example, fieldIds [5, 8] with no
            // refId or formId gives the converted 5, even if targetIds is also filled.
            return  Util.null2String(refParam.getFieldIds().get(0));
        }
        else  if(CollectionUtils.isNotEmpty(refParam.getTargetIds())){
            return  Util.null2String(refParam.getTargetIds().get(0));
        }
        else if (CollectionUtils.isNotEmpty(refParam.getFieldIds())){
            return  Util.null2String(refParam.getFieldIds().get(0));
        }
        else if (CollectionUtils.isNotEmpty(refParam.getFieldOptionIds())){
            return  Util.null2String(refParam.getFieldOptionIds().get(0));
        }
        else if (CollectionUtils.isNotEmpty(refParam.getLayoutIds())){
            return  Util.null2String(refParam.getLayoutIds().get(0));
        }
        // Reached when every checked source is empty or null, so the constant becomes the result.
        return  Util.null2String(10000000000000000L);
    }

}
