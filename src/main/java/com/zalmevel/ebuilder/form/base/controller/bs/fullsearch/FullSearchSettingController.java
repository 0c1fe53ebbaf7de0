/*
 * Provides endpoints to read and save a form object's query settings and advanced-search
 * information. Each request resolves the current employee through UserUtils and passes it, with
 * the object id or the submitted FullSearchInfoDTO, to FullSearchInfoService. The service's return
 * value is wrapped unchanged in a success result. The same handlers answer on the back-end path
 * and on both fs paths, including the one carrying an appId.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.fullsearch;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.service.fullsearch.FullSearchInfoService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.fullsearchSetting.FullSearchInfoDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 查询设置接口
 *
 */
@RestController
@WeaPermission(publicPermission = true)
@RequestMapping(value = {"/api/bs/ebuilder/form/fullsearch", "/api/ebuilder/form/fs/fullsearch","/api/ebuilder{appId}/form/fs/fullsearch"})
public class FullSearchSettingController {
    // All reading and writing of the settings happens in this service.
    @Autowired
    private FullSearchInfoService fullSearchInfoService;
    /**
     * 获取查询设置、高级查询信息
     *
     * @param objId
     * @return
     */
    @GetMapping(value = "/getFullSearch")
    public WeaResult getFullSearch(@RequestParam Long objId) {
        // Uses UserUtils rather than UserContext to obtain the caller.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // objId is a required request parameter, so a request without it is rejected before this
        // line runs.
        return WeaResult.success(fullSearchInfoService.getFullSearch(objId, user));
    }

    /**
     * 保存查询设置、高级查询信息
     * @param fullSearchInfoDTO
     * @return
     */
    @PostMapping(value = "/saveOrUpdateFullSearch")
    public WeaResult saveOrUpdateFullSearch(@RequestBody FullSearchInfoDTO fullSearchInfoDTO) {
        // The caller is resolved per request and passed on to the service along with the posted
        // settings.
        SimpleEmployee user = UserUtils.getCurrentEmp();
        // Whatever the service returns from the save is sent back to the client as the result
        // payload.
        return WeaResult.success(fullSearchInfoService.saveOrUpdateFullSearch(fullSearchInfoDTO, user));
    }
}
