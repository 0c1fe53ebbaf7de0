/*
 * Answers permission questions for form layouts and list pages, and sets a layout's system flag.
 * checkRight resolves the object behind a formId and picks one of three checks: a layout RPC for
 * customer-service forms, a third-party app permission for the front terminal, or otherwise the
 * web right filter on the current servlet request. checkRightByPageId goes from list page to
 * object to app and applies the web filter. Every handler takes the tenant from the logged-in
 * user.
 */
package com.zalmevel.ebuilder.form.base.ebform.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.ebform.layout.toconsume.CheckLayoutRightParam;
import com.zalmevel.ebuilder.form.client.entity.obj.FormCreateWay;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.filter.CheckRightWebFilter;
import com.zalmevel.ebuilder.form.rpc.EbFormLayoutInterfaceRPCService;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppService;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@RequestMapping({"/api/ebuilder/form/layout", "/api/ebuilder{appId}/form/layout"})
@RestController
public class EbFormLayoutController {

    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbFormLayoutInterfaceRPCService ebFormLayoutInterfaceRPCService;
    @Autowired
    private CheckRightWebFilter checkRightWebFilter;
    @Autowired
    private ThirdPartyAppService thirdPartyAppService;
    @Autowired
    private UpdateLoaclDataDao updateLoaclDataDao;
    @Autowired
    private ListBaseService listBaseService;

    /**
     * 前端等查询是否有权限的接口
     */
    @GetMapping("/checkRight")
    public WeaResult checkRight(Long formId, String type, String terminal) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Obj obj = objDao.getObjByFormId(formId, user.getTenantKey());
        // An unknown formId gives a success result with false, not an error.
        if(obj==null){
            return WeaResult.success(false);
        }
        Boolean hasRight ;
           // Customer-service forms are checked by RPC; preview is true only when type is exactly
           // "preview".
           if(obj.getFormCreateWay()!=null && FormCreateWay.customerservice.equals(obj.getFormCreateWay())){
            CheckLayoutRightParam param=new CheckLayoutRightParam();
            param.setFormId(formId);
            param.setPreview("preview".equals(type));
            hasRight = ebFormLayoutInterfaceRPCService.checkRight(param, user);
           }else
           {
               // Only the exact terminal "front" uses the third-party check; any other value,
               // including null, falls to the web filter.
               if("front".equals(terminal)){
                   hasRight = thirdPartyAppService.havaThirdPartyPermission(obj.getId(),obj.getAppId(),obj.getThirdPartyFlag(), MenuType.form,user);
               }else{
                   // The web filter gets the current request and response, so this needs a servlet
                   // request bound to the thread.
                   ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
                   hasRight = checkRightWebFilter.checkRight(obj.getAppId(), attributes.getRequest(), attributes.getResponse(), user);
               }

           }
        return WeaResult.success(hasRight);
    }

    @GetMapping("/checkRightByPageId")
    public WeaResult checkRightByPageId(Long pageId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        //根据pageId获取objId
        ListPO listPO = listBaseService.getById(pageId, user.getTenantKey());
        // The page's objId leads to its appId, which is the scope of the right check.
        Long objId = listPO.getObjId();
        Long appId = objDao.getappIdById(user.getTenantKey(), objId);
        ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        Boolean hasRight = checkRightWebFilter.checkRight(appId, attributes.getRequest(), attributes.getResponse(), user);
        Map<String,Object> result = new HashMap<>();
        // appId and objId are returned only when access is granted; hasRight is always present.
        if(hasRight){
            result.put("appId",Util.null2String(appId));
            result.put("objId",Util.null2String(objId));
        }
        result.put("hasRight",hasRight);
        return WeaResult.success(result);
    }


    @GetMapping("/updateLayoutIsSys")
    public WeaResult updateLayoutIsSys(Long formId,Integer isSys) {
        // A missing formId or isSys throws IllegalArgumentException instead of returning a fail
        // result.
        if(Util.isEmpty(formId)||Util.isEmpty(isSys)){
            throw new IllegalArgumentException();
        }
        SimpleEmployee user = UserContext.getCurrentUser();
        // The DAO takes a list, so the single formId is wrapped to update just that form's layout
        // flag.
        updateLoaclDataDao.updateLayoutIsSys(Collections.singletonList(formId), user.getTenantKey(),isSys);
        return WeaResult.success("success");
    }

}
