/*
 * Checks a user's view, edit or delete right on a form record and saves form records. Each call
 * goes either to the physical-table data service or to the shared-data service, depending on
 * whether the entity's objId maps to a physical table. saveFormData first normalizes customParam
 * through convertMap, which supplies the obj_id used for routing. It wraps adds in distribute
 * hooks and copies step timing from EbFormThreadCostTimeThreadLocal into the result as costTime.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.data;

import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataStatus;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.ebuilder.form.base.cmd.monitorlist.CheckMonitorRightCmd;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime.EbFormThreadCostTimeThreadLocal;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.physicaltable.PhysicalTableDataService;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareUtil;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * @name EbFormDataComponent
 * @Description form数据service
 */
@Component
public class EbFormDataComponent {

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private DistributeUtil distributeUtil;

    @Autowired
    private ExternalShareUtil externalShareUtil;

    @Autowired
    private DataService dataService;

    @Autowired
    private PhysicalTableDataService physicalTableDataService;

    @Autowired
    private ObjDao objDao;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private DataDao dataDao;

    /**
     * 校验表单的查看编辑删除权限
     */
    public boolean checkRight(FormDataParam params, SimpleEmployee user) {
        // 优先使用线程中的当前用户
        SimpleEmployee newEmployee = UserUtils.getCurrentEmp();
        // A thread-bound user with a non-empty employee id replaces the passed user, so the
        // argument matters only when no such user is set.
        if (newEmployee != null && Util.isNotEmpty(newEmployee.getEmployeeId())) {
            user = newEmployee;
        }
        // A null customParam is treated as an empty map, so the lookups below find no keys instead
        // of throwing.
        Map<String, Object> customParam = params.getCustomParam() == null ? new HashMap<>() : params.getCustomParam();
        // 实体id
        Long objId = com.zalmevel.ebuilder.common.util.Util.getLongValue(com.zalmevel.ebuilder.common.util.Util.null2String(customParam.get("objId")));
        // 表单数据id
        Long id = com.zalmevel.ebuilder.common.util.Util.getLongValue(params.getFormData().getId());
        // 编辑操作类型
        String rightType = com.zalmevel.ebuilder.common.util.Util.null2String(customParam.get("rightType"));
        // Without a rightType nothing is checked and access is refused before any lookup.
        if (com.zalmevel.ebuilder.common.util.Util.isEmpty(rightType)) {
            return false;
        }
        // 需要校验权限的操作人id，默认是当前登陆人
        String otherOperator = com.zalmevel.ebuilder.common.util.Util.null2String(customParam.get("otherOperator"));
        String isMonitor = com.zalmevel.ebuilder.common.util.Util.null2String(customParam.get("isMonitor"));
        // 是否物理表
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        // 共享表数据
        Long shareDataId = -1L;
        // Shared-data checks need the data row id rather than the form data id, so the row is
        // fetched first; shareDataId stays -1 when id is not positive or no row is found.
        if (!isPhysical && id > 0) {
            //通过表单数据id获取数据id
            Map<String, Object> data = dataDao.getSimpleDataByFormDataId(id, user.getTenantKey());
            shareDataId = data == null ? -1L : com.zalmevel.ebuilder.common.util.Util.getLongValue(data.get("id")).longValue();
        }
        //如果是监控模式，根据监控相关权限进行判断
        if (com.zalmevel.ebuilder.common.util.Util.null2String(isMonitor).equals("1")) {
            // Monitor mode returns here, so otherOperator is ignored. Object-level monitor rights
            // are tried first and data-level rights only if they fail. The data id is the form
            // data id for physical tables and shareDataId otherwise.
            return permissionService.checkMonitorRight(objId, CheckMonitorRightCmd.tranMonitorRightType(rightType), user)
                    || permissionService.checkDataMonitorRight(isPhysical ? id : shareDataId, CheckMonitorRightCmd.tranMonitorRightType(rightType), objId, user);
        }
        // 如果需要校验其他人的权限，则模拟对应的操作人校验权限
        if (!com.zalmevel.ebuilder.common.util.Util.isEmpty(otherOperator)) {
            // The user is copied rather than changed, keeping its tenant and other fields but
            // taking otherOperator as its id; Long.valueOf throws NumberFormatException if
            // otherOperator is not numeric.
            SimpleEmployee extraEmployee = new SimpleEmployee();
            BeanUtils.copyProperties(user, extraEmployee);
            extraEmployee.setId(Long.valueOf(otherOperator));
            extraEmployee.setExtra(true);
            user = extraEmployee;
        }
        // 校验权限
        if (isPhysical) {
            // The physical check takes the form data id; the shared check below takes the resolved
            // shareDataId.
            return physicalTableDataService.checkRight(rightType, objId, id, user);
        } else {
            return dataService.checkRight(rightType, objId, shareDataId, user);
        }
    }

    /**
     * 保存表单数据
     */
    public void saveFormData(FormDataParam params, FormData formDataResult, Boolean isAdd, SimpleEmployee user) {
        // convertMap must run first because it fills obj_id, which both branches parse as a Long
        // to pick the service.
        Map<String, Object> data = convertMap(params, user);
        // 更新 新增 标识
        if (isAdd) {
            // 执行新增前的外部事件
            user = distributeUtil.beforeAddData(data, user);
            Map<String, Object> resultMap;
            // The user returned by beforeAddData is the one used for the add and for afterAddData.
            if (physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(data.get("obj_id").toString()))) {
                resultMap = physicalTableDataService.addData(user, data, "");
            } else {
                // Only the shared-data add gets tempDataId, taken from formDataResult's id, or
                // null2String of null when there is no result object.
                data.put("tempDataId", com.zalmevel.ebuilder.common.util.Util.null2String(formDataResult == null ? null : formDataResult.getId()));
                resultMap = dataService.addData(user, data, "");
            }
            // 执行新增后的外部事件
            distributeUtil.afterAddData(data, resultMap, user);
            // 记录分步信息
            if (EbFormThreadCostTimeThreadLocal.get() != null) {
                // costTime goes into the service's result map, which is the custom data handed
                // back to the caller.
                resultMap.put("costTime", EbFormThreadCostTimeThreadLocal.get());
            }
            if (formDataResult != null) {
                formDataResult.setCustomDatas(resultMap);
            }
        } else {
            // 未传用户时获取外部分享用户
            if (Util.isEmpty(user)) {
                // Without a user, the external share user is derived from the data, and its tenant
                // becomes the RPC target tenant for the update.
                user = externalShareUtil.getExternalShareUser(data, user);
                // 设置租户上下文
                TenantRpcContext.setTargetTenantKey(user.getTenantKey());
            }
            // 执行更新
            if (physicalTableUtil.checkIsPhysicalTableByObjId(Long.valueOf(data.get("obj_id").toString()))) {
                physicalTableDataService.updateData(user, data);
            } else {
                dataService.updateData(user, data);
            }
            // 记录分步信息
            if (EbFormThreadCostTimeThreadLocal.get() != null) {
                // An update has no service result, so costTime and the returned custom data go
                // onto the converted input map itself.
                data.put("costTime", EbFormThreadCostTimeThreadLocal.get());
            }
            if (formDataResult != null) {
                formDataResult.setCustomDatas(data);
            }
        }
    }

    /**
     * 整理并调整实体保存的入参
     */
    private Map<String, Object> convertMap(FormDataParam params, SimpleEmployee user) {
        // 获取自定义参数
        Map<String, Object> customParam = params.getCustomParam();
        // A non-empty customParam is adjusted in place; an empty or null one is replaced by a new
        // map holding only obj_id and data_status.
        if (customParam != null && customParam.size() > 0) {
            // 调整字段
            if (customParam.containsKey("secretLevel") && !customParam.containsKey("classificationLevel")) {
                // Each alias is copied only when its target key is absent, so an explicit
                // classificationLevel, classificationExpire or obj_id wins. Example: {secretLevel:
                // 2} gains classificationLevel 2.
                customParam.put("classificationLevel", customParam.get("secretLevel"));
            }
            if (customParam.containsKey("secretLevelValidity") && !customParam.containsKey("classificationExpire")) {
                customParam.put("classificationExpire", customParam.get("secretLevelValidity"));
            }
            if (customParam.containsKey("objId") && !customParam.containsKey("obj_id")) {
                customParam.put("obj_id", customParam.get("objId"));
            }
            // 设置实体状态
            FormDataStatus type = params.getFormData().getDataStatus();
            if (customParam.containsKey("dataStatus")) {
                // A dataStatus entry overrides the form's own status; its text must match a
                // FormDataStatus constant name or valueOf throws IllegalArgumentException.
                type = FormDataStatus.valueOf(com.zalmevel.ebuilder.common.util.Util.null2String(customParam.get("dataStatus")));
            }
            // Only submit maps to 1; every other status, including null, maps to 0.
            if (FormDataStatus.submit.equals(type)) {
                customParam.put("data_status", 1);
            } else {
                customParam.put("data_status", 0);
            }
        } else {
            // 没自定义参数
            customParam = new HashMap<>();
            // 获取objId
            Long formId = params.getFormData().getForm().getId();
            // objId is looked up by the user's tenant and the form id; here data_status defaults
            // to 1, whereas the branch above gives 0 for any status other than submit.
            Long objId = objDao.getObjIdByFormId(user.getTenantKey(), formId);
            customParam.put("obj_id", objId);
            // 默认有效新值
            customParam.put("data_status", 1);
        }
        // 设置formDataId
        customParam.put("form_data_id", com.zalmevel.ebuilder.common.util.Util.null2String(params.getFormData().getId()));
        // 设置表单操作日志id
        customParam.put("ebuilder_form_data_operate_log_id", params.getFormData().getRefId());
        // form_data_id and ebuilder_form_data_operate_log_id are set on both paths and overwrite
        // any values the caller put in customParam.
        return customParam;
    }
}
