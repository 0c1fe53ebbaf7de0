/*
 * Offers a single back-end endpoint that moves an item into another group. It resolves the current
 * user from UserContext and passes it, with the item id, target group id and type string, to
 * EbuilderGroupService.updateGroupId. The service's return value is wrapped in a success result.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.group;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.service.group.EbuilderGroupService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Marked as a public permission, like the form controllers, and documented for Swagger as the
 * back-end group interface.
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping(value = { "/api/bs/ebuilder/form/group" })
@Api(value = "后台分组接口", tags = "后台分组接口", description = "编写者:王明")
public class EbuilderGroupController {
    private static final Logger log = LoggerFactory.getLogger(EbuilderGroupController.class);

    @Autowired
    private EbuilderGroupService ebuilderGroupService;

    // Takes three required parameters: id of the item to move, groupId of the destination group,
    // and type, which is passed to the service unchanged.
    @PostMapping("/move")
    public WeaResult moveGroup(@RequestParam Long id, @RequestParam Long groupId, @RequestParam String type){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Argument order differs from the request: the user goes first, then id, groupId and type.
        return WeaResult.success(ebuilderGroupService.updateGroupId(user, id, groupId, type));
    }
}
