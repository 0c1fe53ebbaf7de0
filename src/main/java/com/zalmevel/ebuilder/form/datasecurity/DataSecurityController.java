/*
 * Exposes two HTTP endpoints that rebuild classification metadata for form resources in the
 * caller's tenant. Both take the tenant key from the request and fall back to the current user's
 * key. Both reject a key that differs from the user's before handing the work to
 * ClassficationHelper. The secret level passed along comes from ClassifiedProtectionCommonService
 * unless the GET caller supplies one.
 */
package com.zalmevel.ebuilder.form.datasecurity;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.classfication.UpdateClassificationDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Both paths route to the same handlers; the second carries an appId segment that no handler
 * reads.
 */
@RequestMapping({"/api/ebuilder/form/dataSecurity","/api/ebuilder{appId}/form/dataSecurity"})
@RestController
public class DataSecurityController {

    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;

    /***
     *@description: 重新获取分类分级的资源数据信息
     *@param: [params]
     *@return: void
     **/
    @PostMapping("/reUpdateClassification")
    public void reUpdateClassification(@RequestBody UpdateClassificationDTO params){
        SimpleEmployee user =UserContext.getCurrentUser();
        Long objId = params.getObjId();
        // An empty tenantKey in the body means the caller's own tenant; a supplied key must equal
        // it, so body "t2" from a user in "t1" throws below.
        String tenantKey = Util.isEmpty(params.getTenantKey()) ?
                user.getTenantKey() : params.getTenantKey();
        if(!tenantKey.equals(user.getTenantKey())){
            throw new IllegalArgumentException("tenantKey mismatch");
        }
        // objId为空, 则初始化所有的资源信息
        if(Util.isEmpty(params.getObjId())){
            // Without an objId the whole tenant is reinitialised, so no secret level is looked up
            // on this branch.
            classficationHelper.initResourceClassification(tenantKey);
        }else{
            Integer initUserSecretLevel = classifiedProtectionCommonService.getInitUserSecretLevel(tenantKey);
            classficationHelper.updateClassification(objId,initUserSecretLevel,tenantKey);
        }
    }

    /***
     *@description: 根据objId更新分类分级元数据资源信息,并对历史数据进行初始化
     *@param: tenantKey, objId, initUserSecretLevel
     *@return: WeaResult
     */
    @GetMapping("/initClassification")
    public WeaResult initClassification(String tenantKey,@RequestParam("objId")Long objId, Integer initUserSecretLevel){
        SimpleEmployee user =UserContext.getCurrentUser();
        // Same tenant rule as the POST endpoint, written as one if/else so that an empty key is
        // filled in and a given key is checked.
        if(Util.isEmpty(tenantKey)){
            tenantKey = user.getTenantKey();
        }else if(!tenantKey.equals(user.getTenantKey())){
            throw new IllegalArgumentException("tenantKey mismatch");
        }
        if(Util.isEmpty(objId)){
            throw new IllegalArgumentException("objId is null");
        }
        // A caller-supplied level skips the service lookup; only a missing one falls back to the
        // tenant's initial user secret level.
        if(Util.isEmpty(initUserSecretLevel)){
            initUserSecretLevel = classifiedProtectionCommonService.getInitUserSecretLevel(tenantKey);
        }
        classficationHelper.updateClassification(objId,initUserSecretLevel,tenantKey);
        // For objId 42 the message reads "objId: 42,init success".
        String msg = String.format("objId: %s,init success",Util.null2String(objId));
        return WeaResult.success(msg);
    }
}
