/*
 * Handles mind-map view-list buttons. execute picks an action from the request type: "2" renames,
 * "3" copies, "4" deletes, "1" does nothing, and any other type returns a fixed string. Each
 * action parses the ids string as one Long id and builds a SimpleEmployee carrying the caller's
 * tenant key. It then hands off to the mind-map config service. Rename also renames the view and
 * may update its description. Rename and delete catch every exception and return false, while copy
 * lets its exceptions reach the caller.
 */
package com.zalmevel.ebuilder.form.view.mindmap.service.impl;

import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.base.service.viewlist.EbCommonViewButtonService;
import com.zalmevel.ebuilder.form.view.mindmap.dto.EbCommonMindMapRequestDto;
import com.zalmevel.ebuilder.form.view.mindmap.service.EbCommonMindMapCfgService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * 思维导图按钮事件
 */
@Service("ebuilderform_EbCommonMindMapButtonServiceImpl")
public class EbCommonMindMapButtonServiceImpl implements EbCommonViewButtonService {
    private static final Logger logger = LoggerFactory.getLogger(EbCommonMindMapButtonServiceImpl.class);
    /**
     * The qualifier picks the named bean when more than one implementation of the interface
     * exists.
     */
    @Qualifier("ebuilderform_EbCommonMindMapCfgServiceImpl")
    @Autowired
    private EbCommonMindMapCfgService ebCommonmindMapCfgService;

    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    @Autowired
    private EbCommonViewDesignerService ebCommonviewDesignerService;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private ViewDescribeService viewDescribeService;

    /**
     * 修改名称
     * @param user
     * @param buttonEventRequestd
     * @return
     */
    @Override
    public Boolean renameSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        boolean flag = false;
        try {
            String ids = buttonEventRequestd.getIds();
            // One id serves as both the mind-map id and the view id in the calls that follow.
            Long viewId = Util.getLongValue(ids);
            //变成按钮的转换模型
            ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
            // Fills buttonEventRequest from the incoming request for the mind-map name column, so
            // the name and label id can be read from it next.
            mutilangSetUtil.handleButtonEventRequest(buttonEventRequest,buttonEventRequestd,user,"ebdf_mindmap.mindmap_name", false);
            String name = buttonEventRequest.getName();
            // Only the tenant key is set. The employee id stays empty here, unlike in copeSubject.
            SimpleEmployee userParam = new SimpleEmployee();
            userParam.setTenantKey(user.getTenantKey());
            //按名称及labelId更新思维导图名称
            EbCommonMindMapRequestDto mindMapRequestDto = new EbCommonMindMapRequestDto(viewId,name,buttonEventRequestd.getThirdPartyFlag(),userParam,buttonEventRequest.getNameLabelId());
            // The mind map is renamed before the view. If the view rename throws, the mind-map
            // rename has already run and the method still returns false.
            ebCommonmindMapCfgService.renameMindMap(mindMapRequestDto);
            ebCommonviewDesignerService.renameViewNameByViewId(viewId,name,user);
            // The description is updated only when the request supplies one.
            if (buttonEventRequestd.getDescribe() != null) {
                // 更新视图描述
                viewDescribeService.updateViewDescribe(viewId, buttonEventRequestd.getDescribe(), user);
            }
            flag = true;
        } catch (Exception e) {
            // Any exception from the steps above is logged and turned into a false result.
            logger.error("dealMindMap==rename err:", e);
            flag = false;
        }

        return flag;
    }

    /**
     * 复制
     * @param user
     * @param buttonEventRequestd
     * @return
     */
    @Override
    public Map<String, Object> copeSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setId(user.getEmployeeId());
        simpleEmployee.setTenantKey(user.getTenantKey());
        String ids = buttonEventRequestd.getIds();
        String name = Util.null2String(buttonEventRequestd.getName());
        // A name sent as a map is replaced by its nameAlias entry.
        if(buttonEventRequestd.getName() instanceof Map){
            Map<String, Object> nameMap = buttonEventRequestd.getName();
            name = Util.null2String(nameMap.get("nameAlias"));
        }

        //名称为空时使用空字符串
        name = Util.isEmpty(name)?"":name;
        // 0 is the fallback value when the request carries no usable flag.
        int thirdPartyFlag = com.zalmevel.ebuilder.common.util.Util.getIntValue(buttonEventRequestd.getThirdPartyFlag(),0);
        // A null result from copy becomes an empty map. Exceptions are not caught here.
        return Optional.ofNullable(ebCommonmindMapCfgService.copy(simpleEmployee,Util.getLongValue(ids),
                name,thirdPartyFlag)).orElse(new HashMap<>());
    }

    /**
     * 删除
     * @param user
     * @param buttonEventRequestd
     * @return
     */
    @Override
    public Boolean deleteSubject(User user, ButtonEventRequestMul buttonEventRequestd) {
        boolean flag = false;
        try{
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            simpleEmployee.setTenantKey(user.getTenantKey());
            String ids = buttonEventRequestd.getIds();
            // As in rename, the ids string is parsed as a single id, and the third-party flag
            // falls back to 0.
            ebCommonmindMapCfgService.deleteById(simpleEmployee, Util.getLongValue(ids),com.zalmevel.ebuilder.common.util.Util.getIntValue(buttonEventRequestd.getThirdPartyFlag(),0));
            flag = true;
        }catch(Exception e){
            logger.error("dealMindMap==delete err:", e);
            flag = false;
        }
        return flag;
    }


    /**
     * A null type matches no branch and so gets the fixed string reply.
     */
    public Map<String, Object> execute(User user, ButtonEventRequestMul buttonEventRequestd) {
        //返回结果
        Map<String, Object> res = new HashMap<>();
        //操作类型
        final String type = buttonEventRequestd.getType();
        buttonEventRequestd.getId();
        buttonEventRequestd.getIds();
        buttonEventRequestd.getBatchFlag();
        //新建视图，此处不做处理
        if ("1".equals(type)) {
        }
        //重命名
        else if ("2".equals(type)) {
            Boolean flag = this.renameSubject(user, buttonEventRequestd);
            res.put("res", flag);
        }
        //复制,
        else if ("3".equals(type)) {
            // The copy result replaces res, so this branch returns the service's map without a
            // "res" entry.
            res = this.copeSubject(user,buttonEventRequestd);
        }
        //删除
        else if ("4".equals(type)) {
            Boolean flag = this.deleteSubject(user, buttonEventRequestd);
            res.put("res", flag);
        }
        //分享
        else  {
            // The fixed string is returned for type null, for any unknown type and for share.
            res.put("res", "www.baidu.com");
        }

        return res;
    }



}
