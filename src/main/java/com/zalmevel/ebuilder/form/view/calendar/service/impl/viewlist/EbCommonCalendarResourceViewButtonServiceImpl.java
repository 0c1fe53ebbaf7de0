/*
 * Handles list-view button events for calendar resources. execute reads the request type and sends
 * "2" to rename, "3" to copy and "4" to delete. Rename and copy first let the multilingual helper
 * fill a fresh ButtonEventRequest with the new name, then call the calendar resource service.
 * Rename also updates the view description and the designer's view name. The selected ids string
 * is parsed as one Long, so each call acts on a single resource. Rename and delete turn any
 * exception into false, while copy lets exceptions propagate to the caller of execute.
 */
package com.zalmevel.ebuilder.form.view.calendar.service.impl.viewlist;

import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.base.service.viewlist.EbCommonViewButtonService;
import com.zalmevel.ebuilder.form.view.calendar.service.EbCommonCalendarResourceService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 日历资源列表按钮事件(重命名、复制、删除)
 */
@Service("ebuilderform_EbCommonCalendarResourceViewButtonServiceImpl")
public class EbCommonCalendarResourceViewButtonServiceImpl implements EbCommonViewButtonService {

    /**
     * Only deleteSubject writes its failures through this logger.
     */
    private static final Logger log = LoggerFactory.getLogger(EbCommonCalendarResourceViewButtonServiceImpl.class);

    /**
     * The qualifier selects the named calendar resource bean, which supplies the rename, copy and
     * delete operations used below.
     */
    @Qualifier("ebuilderform_EbCommonCalendarResourceServiceImpl")
    @Autowired
    private EbCommonCalendarResourceService ebCommoncalendarResourceService;

    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    @Autowired
    private EbCommonViewDesignerService ebCommonviewDesignerService;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private ViewDescribeService viewDescribeService;


    @Override
    public Boolean renameSubject(User user, ButtonEventRequestMul buttonEventRequestMul) {
        try {
            //获取当前用户信息
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            // Only the tenant key is carried over to the employee here. copeSubject instead copies
            // the user bean into a SimpleEmployee.
            simpleEmployee.setTenantKey(user.getTenantKey());

            //获取勾选项id
            String ids = buttonEventRequestMul.getIds();
            //获取需要重命名的视图名称
            ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
            // Fills buttonEventRequest in place with the name and label id for the calendar
            // resource name field. Rename passes false as the last flag, where copy passes true.
            mutilangSetUtil.handleButtonEventRequest(buttonEventRequest, buttonEventRequestMul, simpleEmployee, "ebdf_calendar_resource.resourcename",false);
            // The steps run in order: rename the calendar, update the description only when one
            // was sent, then rename the designer view. new Long(ids) throws on null or on a list
            // such as "1,2". If a later step throws, the earlier ones are not undone in this
            // method.
            String name = buttonEventRequest.getName();
            //修改视图名称
            ebCommoncalendarResourceService.renameCalendar(new Long(ids), name, buttonEventRequest.getNameLabelId(), simpleEmployee, buttonEventRequestMul.getThirdPartyFlag());
            //更新说明
            if (buttonEventRequestMul.getDescribe()!=null)
            viewDescribeService.updateViewDescribe(new Long(ids),buttonEventRequestMul.getDescribe(),user);
            //更新视图名称
            ebCommonviewDesignerService.renameViewNameByViewId(Util.getLongValue(ids), name, simpleEmployee);
            //返回正常
            return true;
        } catch (Exception e) {
            // Any failure, including a bad id, becomes false with nothing logged.
            return false;
        }
    }

    /**
     * There is no try/catch here, so a failure in the helper or in copyCalendar reaches execute's
     * caller instead of becoming false.
     */
    @Override
    public Map<String, Object> copeSubject(User user, ButtonEventRequestMul buttonEventRequestMul) {
        // This empty map is replaced by whatever copyCalendar returns.
        Map<String, Object> result = new HashMap<>();
        //获取当前用户信息
        SimpleEmployee simpleEmployee = BaseEntityUtil.copyBean(user, SimpleEmployee.class);
        //获取勾选项ids
        String ids = buttonEventRequestMul.getIds();
        //获取需要复制的视图名称
        ButtonEventRequest buttonEventRequestd = new ButtonEventRequest();
        // The Integer third-party flag is converted to the int that the copyCalendar overload
        // needs, with 0 as the fallback given to getIntValue.
        mutilangSetUtil.handleButtonEventRequest(buttonEventRequestd, buttonEventRequestMul, simpleEmployee, "ebdf_calendar_resource.resourcename",true);
        //复制视图
        result = ebCommoncalendarResourceService.copyCalendar(new Long(ids), simpleEmployee, Util.null2String(buttonEventRequestd.getName()),Util.getIntValue(Util.null2String(buttonEventRequestMul.getThirdPartyFlag()),0));
        //返回正常
        return result;
    }

    /**
     * 删除表单视图资源
     *
     * @param user
     * @param buttonEventRequestMul
     * @return
     */
    @Override
    public Boolean deleteSubject(User user, ButtonEventRequestMul buttonEventRequestMul) {
        // A non-numeric ids value throws inside the try, is logged, and ends in false.
        try {
            //获取当前用户信息
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            simpleEmployee.setTenantKey(user.getTenantKey());
            //获取勾选项ids
            String ids = buttonEventRequestMul.getIds();
            //删除表单视图
            ebCommoncalendarResourceService.deleteCalendar(new Long(ids),buttonEventRequestMul.getThirdPartyFlag(), simpleEmployee);

            return true;
        } catch (Exception e) {
            log.error("error", e);
        }
        return false;
    }


    /**
     * The result shape depends on the type. Rename and delete put a Boolean under "res", copy
     * returns the service's map as the whole response, and type "1" returns an empty map.
     */
    public Map<String, Object> execute(User user, ButtonEventRequestMul request) {
        Map<String, Object> res = new HashMap<>();
        //获取请求的类型
        String type = request.getType();
        request.getId();
        request.getIds();
        request.getBatchFlag();
        if ("1".equals(type)) {

        }else if ("2".equals(type)) {
            //重命名
            Boolean flag = renameSubject(user, request);
            // flag is false when renameSubject caught an exception, so callers read success from
            // "res".
            res.put("res", flag);
        } else if ("3".equals(type)) {
            //复制
            res = copeSubject(user, request);
        } else if ("4".equals(type)) {
            //删除
            Boolean flag = deleteSubject(user, request);
            res.put("res", flag);
        } else {

            res.put("res", "www.baidu.com");
        }
        return res;
    }

}
