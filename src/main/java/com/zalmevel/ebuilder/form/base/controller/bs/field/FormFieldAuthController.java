/*
 * Serves HTTP endpoints that read and save per-field edit permissions of a form, for a target
 * named by a URL path segment plus a target id. Reads take the current user from UserContext and
 * pass the object id, layout ids, useLayout flag and target to FormFieldAuthService, together with
 * TPSearchDto.systemConfig. Saves stamp each submitted FormFieldAuth with the path's target type
 * and the body's target id before the service stores the list. A save then answers with a
 * localized success message.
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

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
@RequestMapping(value = { "/api/bs/ebuilder/form/fieldauth", "/api/ebuilder/form/fieldauth", "/api/ebuilder{appId}/form/fieldauth" })
public class FormFieldAuthController {

    private static final Logger log = LoggerFactory.getLogger(FormFieldAuthController.class);

    // Single injected service that does all lookup and persistence for both endpoints; the
    // controller only binds request data and adds the caller.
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
        // The caller is resolved here rather than sent by the client, so the service works with
        // the identity of the current request.
        SimpleEmployee user = UserContext.getCurrentUser();
        // layoutId and mobileLayoutId have no @RequestParam and so are optional and arrive as null
        // when absent; the primitive useLayout becomes false when absent; systemConfig selects the
        // back-end configuration, unlike the fs controller's third-party one.
        return WeaResult.success(formFieldAuthService.getFormFieldAuth(objId, layoutId, mobileLayoutId, useLayout, targetId, targetType, TPSearchDto.systemConfig, user));
    }

    /**
     * 保存或更新表单字段编辑权限
     * @param fieldAuthVo
     * @return
     */
    @PostMapping("/{targetType}/saveOrUpdateFieldAuth")
    public WeaResult saveOrUpdateFieldAuth(@RequestBody FieldAuthVo fieldAuthVo, @PathVariable String targetType) {
        SimpleEmployee user = UserContext.getCurrentUser();

        // Overwrites whatever target type and id each entry carries, so every entry in one request
        // belongs to the single target given by the path and body.
        for (FormFieldAuth formFieldAuth : fieldAuthVo.getFormFieldAuths()) {
            formFieldAuth.setTargetType(targetType);
            formFieldAuth.setTargetId(fieldAuthVo.getTargetId());
        }

        // The target id is passed to the service as well as being set on each entry.
        formFieldAuthService.saveOrUpdateFieldAuth(fieldAuthVo.getTargetId(),fieldAuthVo.getFormFieldAuths(), user);
        // Label 190386 is looked up with "更新成功" as the fallback text, and a full-width exclamation
        // mark is appended, e.g. "更新成功！".
        return WeaResult.success(SystemEnv.getHtmlLabelName(190386L,"更新成功") + "！");
    }
}
