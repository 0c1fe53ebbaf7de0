/*
 * Exposes two endpoints for moving a form object from one app to another. The POST handler first
 * asks ObjMoveService whether the old and new app IDs pass its group check, and only then stamps
 * the current employee on the request and runs the move. The GET handler asks the same service for
 * a move status by cache key on behalf of the current user. Only the move endpoint can return a
 * failure result.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.obj.moveobj;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.obj.MoveObjVo;
import com.zalmevel.ebuilder.form.base.service.obj.moveobj.ObjMoveService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 将应用下的表单移动到同一分组内的其他应用
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping("/api/bs/ebuilder/form/obj/moveobj")
public class EbuilderMoveObjController {
    private final static Logger log = LoggerFactory.getLogger(EbuilderMoveObjController.class);

    @Autowired
    private ObjMoveService objMoveService;


    @PostMapping({"/move"})
    public WeaResult moveObj(@RequestBody MoveObjVo moveObjVo) {
        WeaResult weaResult = null;
        // The group check runs before any user lookup or move, so a request that fails it never
        // reaches moveObj.
        boolean sameGorup = objMoveService.checkSameGroup(moveObjVo.getOldAppId(), moveObjVo.getNewAppId());
        if (sameGorup) {
            SimpleEmployee user = UserUtils.getCurrentEmp();
            // The employee is stored on the request object itself, so moveObj receives the user
            // through MoveObjVo rather than as a separate argument.
            moveObjVo.setUser(user);
            weaResult = WeaResult.success(objMoveService.moveObj(moveObjVo));
        } else {
            // Returns a failure built from label 276806, whose fallback text says the target and
            // source apps must be in the same group.
            weaResult = WeaResult.fail(SystemEnv.getHtmlLabelName(276806, "目标应用和原应用必须在相同的分组"), true);
        }
        return weaResult;
    }

    @GetMapping({"/getMoveStatus"})
    public WeaResult getMoveStatus(String cacheKey) {
        // The cacheKey comes straight from the query string and is passed with the current
        // employee, leaving the service to decide what it may see.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        WeaResult weaResult = WeaResult.success(objMoveService.getMoveStatus(cacheKey, user));
        return weaResult;
    }
}
