/*
 * Returns three employee lists, each built by HrmEmpGroupService from the HrmEmpGroupReqVO request
 * body and the current employee: all employees, those the current user follows, and the current
 * user's subordinates. Each handler looks up the employee through UserUtils inside a try block. If
 * that lookup or the service throws, the exception is logged and the handler returns its result
 * variable, which is still null. The same handlers are mapped under both the /api and /sapi
 * prefixes.
 */
package com.zalmevel.ebuilder.coms.dev.base.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.dev.base.entity.HrmEmpGroupReqVO;
import com.zalmevel.ebuilder.coms.dev.base.service.HrmEmpGroupService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 人员组 controller
 */
@RequestMapping({"/api/{module}/{submodule}/empInfo", "/sapi/{module}/{submodule}/empInfo"})
@RestController
@WeaPermission(publicPermission = true)
public class HrmEmpGroupController {

    // One static logger shared by all three handlers for their error output.
    private static Logger logger = LoggerFactory.getLogger(HrmEmpGroupController.class);

    @Autowired
    HrmEmpGroupService hrmEmpGroupService;

    /**
     * 获取所有人员
     */
    @PostMapping("/getEmpInfos")
    @ApiOperation(value = "按人员返回表单数据")
    public WeaResult getEmployeeList(@RequestBody HrmEmpGroupReqVO reqVO) {
        WeaResult weaResult = null;
        try {
            // The current employee is looked up on each request, so the list is computed for
            // whoever made this call.
            SimpleEmployee user = UserUtils.getCurrentEmp();
            weaResult = WeaResult.success(hrmEmpGroupService.getEmployeeList(reqVO,user));
        } catch (Exception e) {
            logger.error("getEmployeeList Error:{}",e);
        }
        return weaResult;
    }

    /**
     * 获取当前用户关注的人员
     */
    @PostMapping("/getMyFollow")
    @ApiOperation(value = "获取当前用户关注的人员")
    public WeaResult getMyFollow(@RequestBody HrmEmpGroupReqVO reqVO) {
        WeaResult weaResult = null;
        try {
            SimpleEmployee user = UserUtils.getCurrentEmp();
            // Same pattern as getEmployeeList; only the service method differs.
            weaResult = WeaResult.success(hrmEmpGroupService.getMyFollow(reqVO,user));
        } catch (Exception e) {
            logger.error("getMyFollow Error:{}",e);
        }
        return weaResult;
    }

    /**
     * 获取我的下属
     */
    @PostMapping("/getMyUnderlings")
    @ApiOperation(value = "获取我的下属")
    public WeaResult getMyUnderlings(@RequestBody HrmEmpGroupReqVO reqVO) {
        WeaResult weaResult = null;
        try {
            SimpleEmployee user = UserUtils.getCurrentEmp();
            // Same pattern again; here the service is asked for the subordinates of the employee
            // who was just looked up.
            weaResult = WeaResult.success(hrmEmpGroupService.getMyUnderlings(reqVO,user));
        } catch (Exception e) {
            logger.error("getMyUnderlings Error:{}",e);
        }
        return weaResult;
    }

}
