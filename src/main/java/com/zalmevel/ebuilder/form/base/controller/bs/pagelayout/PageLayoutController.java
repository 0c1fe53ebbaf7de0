/*
 * Exposes one GET endpoint that resets a form's page layout. It reads the current user from
 * UserContext, passes the layout id and that user to PageLayoutService, and returns the id the
 * service hands back inside a success result.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.pagelayout;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 表单模板布局控制类
 *
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/bs/ebuilder/form/pageLayout"})
public class PageLayoutController {
    @Autowired
    private PageLayoutService pageLayoutService;

    /**
     * 初始化该表单的布局
     */
    @GetMapping("/resetPageLayout")
    public WeaResult resetPageLayout(Long pageLayoutId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Long newId = pageLayoutService.resetPageLayoutById(pageLayoutId, user);
        // The id is converted with StringUtils.toString before wrapping, so the client receives it
        // as text rather than as a number.
        return WeaResult.success(StringUtils.toString(newId));
    }
}
