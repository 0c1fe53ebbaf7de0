/*
 * Two mobile endpoints for the matters dynamic page, both answering under either base path. Each
 * reads the signed-in user from UserContext, hands the request values to MatterService and wraps
 * the return value in WeaResult.success. They share nothing but the injected service.
 */
package com.zalmevel.ebuilder.form.data.controller.app.matters;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.entity.form.CustomCardDetailFormParam;
import com.zalmevel.ebuilder.form.data.dataenum.SceneEnum;
import com.zalmevel.ebuilder.form.data.service.matters.MatterService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 移动端事项动态页面
 */
@RequestMapping(value = {"/api/app/ebuilder/form/matter", "/api/app/ebuilder{appId}/form/matter"})
@RestController
public class MatterAppController {

    private static final Logger log = LoggerFactory.getLogger(MatterAppController.class);

    // Injected by Spring, and used by both endpoints.
    @Autowired
    private MatterService matterService;

    /**
     * @description: 获取自定义卡片明细
     */
    @RequestMapping(value = "/getMatterTags")
    public WeaResult getMatterTags(Long objId,
                                   @RequestParam(required = false) Long workflowId,
                                   @RequestParam(required = false) String isDelete,
                                   @RequestParam(required = false) String folderId,
                                   @RequestParam(required = false) SceneEnum scene,
                                   @RequestBody(required = false) CustomCardDetailFormParam customerCardDetailFormParam) {
        // objId carries no annotation, so Spring binds it by name from the request as an optional
        // simple value, and it is null when absent. The body is optional too, so
        // customerCardDetailFormParam can be null. scene is converted from its request text by
        // enum constant name, and a name with no matching constant fails the conversion before
        // this method runs.
        SimpleEmployee user = UserContext.getCurrentUser();
        // The fixed true is passed in the fourth position, between the body and the user.
        return WeaResult.success(matterService.getCustomMatterDetail(workflowId, objId, customerCardDetailFormParam, true, user, isDelete, folderId, scene));
    }

    /**
     * @description: 发送点击权限申请
     */
    @GetMapping(value = "/sendRightApply")
    public WeaResult sendRightApply(Long objId, Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Whatever sendRightApply returns is wrapped as the success payload, including null.
        return WeaResult.success(matterService.sendRightApply(objId, id, user));

    }


}
