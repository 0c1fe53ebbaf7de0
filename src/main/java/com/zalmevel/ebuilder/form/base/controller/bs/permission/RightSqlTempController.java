/*
 * Handles HTTP requests for permission SQL templates under three base paths, one of which carries
 * an {appId} path segment. Handlers save or update a template from a JSON body, read one by id and
 * appId, delete one by id, and page through the permission configurations that use a template.
 * Each gets the current user from UserContext, delegates to RightSqlTempService and wraps the
 * result in WeaResult.success.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.permission;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.dto.permission.RightSqlTempDto;
import com.zalmevel.ebuilder.form.base.service.permission.config.RightSqlTempService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 权限模板表模
 */
@WeaPermission(publicPermission = true)
@RestController
@RequestMapping({"/api/bs/ebuilder/form/rightsql", "/api/ebuilder/form/rightsql", "/api/ebuilder{appId}/form/rightsql"})
public class RightSqlTempController {
    @Autowired
    private RightSqlTempService rightSqlTempService;

    /**
     * 保存或更新方法
     *
     * @param sqlTemp 模板数据
     */
    @PostMapping("/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody RightSqlTempDto sqlTemp) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(rightSqlTempService.saveOrUpdate(sqlTemp, user));
    }

    /**
     * 根据模板id查询其模板数据
     */
    @GetMapping("/getById")
    public WeaResult getById(Long id, Long appId) {
        // appId has no @PathVariable, so Spring binds it from a request parameter; the {appId}
        // segment in the class mapping does not fill it.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(rightSqlTempService.getById(id, appId, user));
    }

    /***
     * 根据模板id删除模板内容
     * @param id  模板id
     */
    @GetMapping("/deleteById")
    public WeaResult deleteById(Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(rightSqlTempService.deleteById(id, user));
    }

    /***
     * 根据模板id查询权限配置列表
     * @param id  模板id
     */
    @GetMapping("/getSqlUsedList")
    public WeaResult getSqlUsedList(Long id, Long pageNum, Long pageSize) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // pageNum and pageSize go straight to getSqlUsedTable with no defaults, so paging rules,
        // including null values, are decided there.
        return WeaResult.success(rightSqlTempService.getSqlUsedTable(id, pageNum, pageSize, user));
    }
}
