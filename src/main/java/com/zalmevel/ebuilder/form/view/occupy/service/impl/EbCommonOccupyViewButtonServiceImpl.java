package com.zalmevel.ebuilder.form.view.occupy.service.impl;

import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.request.viewlist.ViewRequestDto;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.base.service.viewlist.EbCommonViewButtonService;
import com.zalmevel.ebuilder.form.view.occupy.service.EbCommonOccupyService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonOccupyViewButtonServiceImpl")
public class EbCommonOccupyViewButtonServiceImpl implements EbCommonViewButtonService {

    /**
     * The qualifier picks the one EbCommonOccupyService bean with this name.
     */
    @Qualifier("ebuilderform_EbCommonOccupyServiceImpl")
    @Autowired
    private EbCommonOccupyService ebCommonoccupyService;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
	private ViewDescribeService viewDescribeService;

    @Override
    public Boolean renameSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        boolean flag = false;
        try {
            String ids = buttonEventRequestd.getIds();

            // 多语言处理
            ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
            // Fills buttonEventRequest with the resolved name and label id from the incoming
            // request. The final false here differs from the true used when copying.
            mutilangSetUtil.handleButtonEventRequest(buttonEventRequest, buttonEventRequestd, user, "ebdf_resource_usage.name", false);
            String name = buttonEventRequest.getName();
            // new Long(ids) needs ids to hold exactly one number. Any other content throws
            // NumberFormatException, which the catch below turns into false.
            ViewRequestDto viewRequestDto = new ViewRequestDto(new Long(ids), name ,Util.getIntValue(buttonEventRequestd.getThirdPartyFlag(),0), user, buttonEventRequest.getNameLabelId());
            ebCommonoccupyService.rename(viewRequestDto);
            // The description is updated only when one is sent, and only after the rename. If this
            // step throws, the rename has already happened, yet the method still returns false.
            if(buttonEventRequestd.getDescribe()!=null)
            	viewDescribeService.updateViewDescribe(new Long(ids), buttonEventRequestd.getDescribe(), user);// 更新描述
            flag = true;
        } catch (Exception e) {
            // Every exception is swallowed, so the caller learns only success or failure, with no
            // cause.
            flag = false;
        }
        return flag;
    }

    @Override
    public Map<String, Object> copeSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        Map<String, Object> result = new HashMap<>();
        // Copy has no try block. A user that is not a SimpleEmployee throws ClassCastException
        // here, and service errors propagate to the caller.
        SimpleEmployee simpleEmployee = (SimpleEmployee) user;
        String ids = buttonEventRequestd.getIds();
        // 多语言处理
        ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
        mutilangSetUtil.handleButtonEventRequest(buttonEventRequest, buttonEventRequestd, user, "ebdf_resource_usage.name", true);
        result = ebCommonoccupyService.copyResourceUsage(new Long(ids), Util.null2String(buttonEventRequest.getName()), simpleEmployee,com.zalmevel.ebuilder.common.util.Util.getIntValue(buttonEventRequestd.getThirdPartyFlag(),0));
        return result;
    }

    @Override
    public Boolean deleteSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        boolean flag = false;
        try {
            String ids = buttonEventRequestd.getIds();
            // Unlike rename and copy, the id here is parsed with Util.getLongValue and not new
            // Long. Service failures are still caught and reported as false.
            ebCommonoccupyService.deleteById(Util.getLongValue(ids), user, com.zalmevel.ebuilder.common.util.Util.getIntValue(buttonEventRequestd.getThirdPartyFlag(),0));
            flag = true;
        } catch (Exception e) {
            flag = false;
        }
        return flag;
    }

    /**
     * Type "2" and "4" return a map holding only the boolean under "res". Type "3" returns the
     * service's copy map unchanged. Type "1" and any unrecognised or null type return an empty
     * map.
     */
    public Map<String, Object>  execute(User user, ButtonEventRequestMul buttonEventRequestd) {

        Map<String, Object> res = new HashMap<>();
        String type = buttonEventRequestd.getType();
        if ("1".equals(type)) {
            // 创建项目
        } else if ("2".equals(type)) {
            // 重命名项目
            Boolean flag = renameSubject(user, buttonEventRequestd);
            res.put("res",flag);
        } else if ("3".equals(type)) {
            // 复制项目
            res = copeSubject(user, buttonEventRequestd);
        } else if ("4".equals(type)) {
            // 删除项目
            Boolean flag = deleteSubject(user, buttonEventRequestd);
            res.put("res",flag);
        }

        return res;
    }

}
