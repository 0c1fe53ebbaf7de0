/*
 * Serves matter (事项) operations over HTTP under two base paths, one of them with an {appId}
 * segment, and hands each request straight to MatterService. Every handler reads the calling
 * employee from UserContext, passes it with the request values to one service method, and wraps
 * whatever comes back in WeaResult.success. No exception is caught here, so a service failure goes
 * on to Spring's error handling.
 */
package com.zalmevel.ebuilder.form.data.controller.us.matters;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.entity.form.CustomCardDetailFormParam;
import com.zalmevel.ebuilder.form.data.dataenum.SceneEnum;
import com.zalmevel.ebuilder.form.data.service.matters.MatterService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 事项
 */
@RequestMapping({"/api/ebuilder/form/matter","/api/ebuilder{appId}/form/matter"})
@RestController
public class MatterController {

    private static final Logger log = LoggerFactory.getLogger(MatterController.class);

    @Autowired
    private MatterService matterService;

    /**
     * 客户卡片标签事项
     */
    @RequestMapping("/getMatterTags")
    public WeaResult getMatterTags(Long objId, @RequestParam(required = false)Long workflowId, @RequestParam(required = false)String isDelete,
                                   @RequestParam(required = false)String folderId, @RequestParam(required = false)SceneEnum scene, @RequestBody(required = false)CustomCardDetailFormParam customerCardDetailFormParam) {
        // This handler uses @RequestMapping with no method, so it answers any HTTP verb. The body
        // is optional, and objId has no annotation, so Spring binds it as an optional request
        // parameter; any of these values can reach the service as null.
        SimpleEmployee user = UserContext.getCurrentUser();
        // The service takes workflowId before objId, the reverse of this handler's order, plus a
        // fixed false. scene is converted from its string by enum constant name, so an unknown
        // name fails binding.
        return WeaResult.success(matterService.getCustomMatterDetail(workflowId, objId, customerCardDetailFormParam, false, user, isDelete, folderId, scene));
    }

    /**
     * 申请权限
     * @param id 列表展示的事项id
     */
    @GetMapping("/sendRightApply")
    public WeaResult sendRightApply(Long objId,Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(matterService.sendRightApply(objId, id, user));
    }

    /**
     * 获取事项集合列表
     * @param name 事项名称
     */
    @GetMapping("/getMatterSetList")
    public WeaResult getMatterSetList(String name) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // TPSearchDto.systemConfig is a shared static value, not request data, so every caller
        // passes the same third argument.
        return WeaResult.success(matterService.getMatterSetList(name, user, TPSearchDto.systemConfig));
    }

    /**
     * 同意权限
     * @param params 参数
     */
    @PostMapping("/updateMatterRightPass")
    public WeaResult getMatterSetList(@RequestBody Map<String, Object> params) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Unlike the GET handlers, this one needs a JSON body. Spring reads it into an untyped map
        // and passes it on as it is.
        return WeaResult.success(matterService.updateMatterRightPass(params, user));
    }
}
