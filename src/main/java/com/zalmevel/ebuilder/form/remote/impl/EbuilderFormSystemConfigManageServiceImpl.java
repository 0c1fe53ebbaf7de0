/*
 * Extends the inherited form system config service to decide, per request, what the form designer
 * may do with system permissions and system types. Both methods ask ThirdPartyAppService.isBack
 * whether the caller is on the back end. getFormSystemConfig then allows releasing permissions on
 * every field, or limits release to a per-tenant list of field ids and marks the scene "front".
 * getSystemTypeConfig enables system field and layout only when the form is also a physical table.
 * Each call builds a new config object, and no state is shared beyond the two injected services.
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.zalmevel.common.form.formsystemconfig.FormSystemConfig;
import com.zalmevel.common.form.formsystemconfig.FormSystemConfigManageServiceImpl;
import com.zalmevel.common.form.formsystemconfig.FormSystemConfigParam;
import com.zalmevel.common.form.formsystemconfig.SystemTypeConfig;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_FormSystemConfigManageService")
public class EbuilderFormSystemConfigManageServiceImpl extends FormSystemConfigManageServiceImpl {

    @Autowired
    private ThirdPartyAppService thirdPartyAppService;

    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;

    public FormSystemConfig getFormSystemConfig(FormSystemConfigParam param, SimpleEmployee employee) {
        // The first argument here is null, while getSystemTypeConfig passes 0L; the boolean result
        // alone selects the branch below.
        boolean ebBack = thirdPartyAppService.isBack(null, param.getCustomParam(), employee);
        FormSystemConfig config = new FormSystemConfig();
        Long formId = param.getFormId();
        if (ebBack) {
            // 后端允许释放当前表单下所有字段的系统权限
            config.setReleaseSystemPermissions(true);
        } else {
            // 非后端，表单设计器不展示释放系统权限
            config.setReleaseSystemPermissions(false);
            // 获取前端可配置的释放字段列表
            List<Long> releaseRightFieldIds = ebuilderTpaMenuSetDetailService
                    .getAllowSetFieldIds(formId, employee.getTenantKey());
            // Front-end callers may release permissions only on these field ids, looked up by form
            // id and the employee's tenant key.
            config.setReleasePermissionFieldList(releaseRightFieldIds);
            // 返回场景值为前端
            config.setScene("front");
        }
        return config;
    }

    public SystemTypeConfig getSystemTypeConfig(FormSystemConfigParam param, SimpleEmployee employee) {
        //ebuilder逻辑，editField为0 为后台调整字段的标识
        boolean ebBack = thirdPartyAppService.isBack(0L, param.getCustomParam(), employee);
        //只有物理表才能开启，
        boolean physicalTable = thirdPartyAppService.isPhysicalTable(param.getFormId());
        SystemTypeConfig config = new SystemTypeConfig();
        // Both checks must hold: a back-end caller on a shared, non-physical table still gets
        // false for both flags.
        if (ebBack && physicalTable) {
            // 后端允许系统类型配置
            config.setSysField(true);
            config.setSysLayout(true);
        } else {
            // 非后端，表单设计器不展示系统类型配置，改成默认配置
            config.setSysField(false);
            config.setSysLayout(false);
        }

        return config;
    }
}
