/*
 * Serves a single GET endpoint, reachable under two route prefixes (one with an appId segment),
 * that fetches the multi-layout storage entity for a form object and data record. The handler
 * reads the current user from the security context and passes it to the injected layout service
 * along with the request values, then wraps the service result as a success response.
 */
package com.zalmevel.ebuilder.form.base.controller.us.layout;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/ebuilder/form/layout","/api/ebuilder{appId}/form/layout"})
public class MultipleLayoutUSController {

    @Autowired
    private MultipleLayoutService multipleLayoutService;
    private static final Logger log = LoggerFactory.getLogger(MultipleLayoutUSController.class);

    /**
     * 根据对象id和数据id获取多布局存储实体
     * @param objId 表单对象id
     * @param dataId 数据id
     * @param type 请求类型
     */
    @GetMapping(value = "/getLayoutMultiId")
    public WeaResult getLayoutMultiId(Long objId,Long dataId,String type) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // objId, dataId and type go to the service unchecked, with an empty string as the final
        // argument, so any handling of null or missing parameters happens in the service.
        return WeaResult.success(multipleLayoutService.getLayoutMultiId(objId, dataId, type, user, ""));
    }

}
