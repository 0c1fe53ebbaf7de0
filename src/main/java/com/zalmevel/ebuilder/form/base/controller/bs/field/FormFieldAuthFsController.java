/*
 * Exposes the same field edit-permission read and save endpoints as FormFieldAuthController, under
 * the /form/fs/fieldauth paths. The only difference in behaviour is the configuration handed to
 * FormFieldAuthService on reads: TPSearchDto.thirdPartyConfig instead of systemConfig. The save
 * path normalizes every entry's target type and target id from the request before delegating, then
 * returns the localized success text.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.field;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.field.FieldAuthVo;
import com.zalmevel.ebuilder.form.base.service.field.FormFieldAuthService;
import com.zalmevel.ebuilder.form.common.entity.field.FormFieldAuth;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 表单字段编辑权限接口
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping(value = { "/api/ebuilder/form/fs/fieldauth", "/api/ebuilder{appId}/form/fs/fieldauth" })
public class FormFieldAuthFsController {

    // Shared with the non-fs controller, so both controllers reach the same permission storage.
    @Autowired
    private FormFieldAuthService formFieldAuthService;

    /**
     * 获取表单字段编辑权限
     * @param objId
     * @param layoutId
     * @return
     */
    @GetMapping("/{targetType}/getFormFieldAuth")
    public WeaResult getFormFieldAuth(@RequestParam @NotNull Long objId, Long layoutId, Long mobileLayoutId, boolean useLayout, @RequestParam @NotNull Long targetId, @PathVariable String targetType){
        // Identity comes from the request's user context, never from request parameters.
        SimpleEmployee user = UserContext.getCurrentUser();
        // thirdPartyConfig tells the service to resolve permissions with the third-party setting;
        // the optional layout ids may be null and useLayout falls back to false when it is not
        // sent.
        return WeaResult.success(formFieldAuthService.getFormFieldAuth(objId, layoutId, mobileLayoutId, useLayout, targetId, targetType, TPSearchDto.thirdPartyConfig, user));
    }

    /**
     * 保存或更新表单字段编辑权限
     * @param fieldAuthVo
     * @return
     */
    @PostMapping("/{targetType}/saveOrUpdateFieldAuth")
    public WeaResult saveOrUpdateFieldAuth(@RequestBody FieldAuthVo fieldAuthVo,@PathVariable String targetType) {
        // Current user is passed through to the save so the service knows who made the change.
        SimpleEmployee user = UserContext.getCurrentUser();

        // Forces each entry onto the target from the URL and body, ignoring client-sent values, so
        // one request never writes to more than one target.
        for (FormFieldAuth formFieldAuth : fieldAuthVo.getFormFieldAuths()) {
            formFieldAuth.setTargetType(targetType);
            formFieldAuth.setTargetId(fieldAuthVo.getTargetId());
        }

        // Service receives the target id plus the now-normalized list.
        formFieldAuthService.saveOrUpdateFieldAuth(fieldAuthVo.getTargetId(),fieldAuthVo.getFormFieldAuths(), user);
        // Same message as the non-fs save: label 190386, falling back to "更新成功", with "！"
        // appended.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190386L,"更新成功") + "！");
    }
}
