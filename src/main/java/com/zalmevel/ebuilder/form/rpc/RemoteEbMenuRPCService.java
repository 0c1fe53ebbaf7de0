/*
 * Wraps the remote RemoteEbMenuService for menu lookup, root menu creation, links between a menu
 * and business ids, and menu permission checks. Each method forwards its arguments unchanged and
 * returns the remote reply, whether a WeaResult or a plain value, without catching errors.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.cusapp.entity.AppMenuEntity;
import com.zalmevel.cusapp.entity.BusinessMenuPermit;
import com.zalmevel.cusapp.service.RemoteEbMenuService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class RemoteEbMenuRPCService {


    @RpcReference
    private RemoteEbMenuService remoteEbMenuService;

    public WeaResult<AppMenuEntity> getMenuById(Long menuId){

        return remoteEbMenuService.getMenuById(menuId);
    }

    /**
     * onlySave, batchDel and resetSave take the same arguments: one menu id, a list of business
     * ids, a module, a tenant key and the acting employee. The method name alone selects the
     * remote operation.
     */
    public WeaResult<String> onlySaveBusinessMenuRelation(Long menuId,List<Long> businessId, String module, String tenantKey, Long currentEmployeeId){

        return remoteEbMenuService.onlySaveBusinessMenuRelation(menuId, businessId, module, tenantKey, currentEmployeeId);
    }

    public WeaResult<String> batchDelBusinessMenuRelation(Long menuId, List<Long> businessId, String module, String tenantKey, Long currentEmployeeId){

        return remoteEbMenuService.batchDelBusinessMenuRelation(menuId, businessId, module, tenantKey, currentEmployeeId);
    }

    public WeaResult<String> resetSaveBusinessMenuRelation(Long menuId,List<Long> businessId,String module,String tenantKey, Long currentEmployeeId){
        return remoteEbMenuService.resetSaveBusinessMenuRelation(menuId, businessId, module, tenantKey, currentEmployeeId);
    }


    public WeaResult<String> createRootMenu(String entityJson,Long appId,String terminalType, String ebBusinessId){
        return remoteEbMenuService.createRootMenu(entityJson, appId, terminalType, ebBusinessId);
    }

    /**
     * Unlike the relation methods, the permit checks return plain BusinessMenuPermit values rather
     * than WeaResult. The module variant returns them in a map keyed by Long business id.
     */
    public BusinessMenuPermit permitCheckByFixedMenuType(Long appId, String pageId, String tenantKey, Long employeeId) {
        return remoteEbMenuService.permitCheckByFixedMenuType(appId, pageId, tenantKey, employeeId);
    }

    public Map<Long, BusinessMenuPermit> settingMenuPermitCheckByModuleData(List<Long> businessIds, String module, String tenantKey, Long employeeId) {
        return remoteEbMenuService.settingMenuPermitCheckByModuleData(businessIds, module, tenantKey, employeeId);
    }
}
