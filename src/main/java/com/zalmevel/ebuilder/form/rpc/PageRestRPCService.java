/*
 * Calls the remote PageRest service for page lookups, page-to-app mapping and permission writes.
 * Proxies come from the inherited getRealRpcService. Methods that receive an appId pass it to
 * getRealRpcService(appId), and the others use the no-argument form. pageIdToAppId is the only
 * method that reshapes the reply, turning the page-to-app map into EBAppInfo objects.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.page.entity.PageEntity;
import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.ebuilder.page.api.rest.PageRest;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class PageRestRPCService extends EbAbstractRPCService {

    /**
     * Supplies the empty string as the default group and PageRest as the proxy type, the two hooks
     * EbAbstractRPCService requires.
     */
    @Override
    protected String getDefaultGroup() {
        return "";
    }

    @Override
    protected <T> Class<T> getClazz() {
        return (Class<T>) PageRest.class;
    }

    public WeaResult<List<PageEntity>> listByPageIds(List<Long> pageIds) {
        PageRest pageRest = (PageRest) getRealRpcService();
        return pageRest.listByPageIds(pageIds);
    }

    public WeaResult<List<Long>> listPageIdsByAppId(Long appId, Long employeeId, String tenantKey) {
        PageRest pageRest = (PageRest) getRealRpcService(appId);
        return pageRest.listPageIdsByAppId(appId, employeeId, tenantKey);
    }

    public WeaResult<List<Map<String, Object>>> listGroupPageByAppId(Long appId) {
        return null;
    }


    public WeaResult<Boolean> addPermissions(Long appId, List<DataRightVO> right, SimpleEmployee user) {
        // appId only selects the proxy here. The remote call receives just the rights and the
        // user's tenant key.
        PageRest pageRest = (PageRest) getRealRpcService(appId);
        return pageRest.addPermissions(right, user.getTenantKey());
    }

    /**
     *  查询页面映射关系
     * @param pageIds 页面 id 列表
     * @param tenantKey 租户 key
     * @return 页面 id 与应用 id 的对应列表
     */
    public List<EBAppInfo> pageIdToAppId(List<Long> pageIds, String tenantKey){

        // The list stays empty when Util.isNotEmpty rejects the map returned by the remote call.
        List<EBAppInfo> result = new ArrayList<>();
        PageRest pageRest = (PageRest) getRealRpcService();
        WeaResult<Map<Long, Long>> weaResult = pageRest.pageIdToAppId(pageIds, tenantKey);
        Map<Long, Long> data = weaResult.getData();
        if (Util.isNotEmpty(data)){
            // Each entry becomes one EBAppInfo, with the key as businessId and the value as appId.
            // For example, {101=7, 102=7} yields two objects that both have appId 7, added in the
            // map's iteration order.
            data.forEach((key,value)->{
                EBAppInfo ebAppInfo = new EBAppInfo();
                ebAppInfo.setBusinessId(key);
                ebAppInfo.setAppId(value);
                result.add(ebAppInfo);
            });
        }

        return result;
    }


}
