/*
 * Component that reaches IEdcReportService through EbAbstractRPCService, looking up the proxy by
 * the caller's appId on each call. It declares edcreportd as its default group. It lists an app's
 * sheets, lists the built-in system sheets, and grants permissions on chosen sheets in one batch.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.edc.client.entity.ReportDto;
import com.zalmevel.edc.client.service.IEdcReportService;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

@Component
public class IEdcReportRpcService extends EbAbstractRPCService {

    /**
     * 获取用户应用下的表单列表
     * @param appId 用户所在应用
     * @param frontType 前端类型
     * @return
     */
    public List<ReportDto> getSheetsByAppid(Long appId, Long frontType){
        // The same appId both locates the service and is sent as the query argument.
        IEdcReportService service = (IEdcReportService) getRealRpcService(appId);
        return service.getSheetsByAppid(appId,frontType);
    }
    /**
     * 获取所有系统内置资产
     * @param appId
     * @param frontType
     * @return
     */
    public List<Map> getSystemSheetsByAppid(Long appId, Long frontType){
        IEdcReportService service = (IEdcReportService) getRealRpcService(appId);
        return service.getSystemSheetsByAppid(appId,frontType);
    }


    /**
     * 批量添加权限
     * @param appId 用于定位服务的应用id
     * @param appInfo 权限信息
     * @param sheetIds 已选表单id集合
     * @return 是否成功
     */
    public Boolean addPermissionsList(Long appId, Map<String, List<Map<String,Object>>> appInfo, List<Long> sheetIds){
        IEdcReportService service = (IEdcReportService) getRealRpcService(appId);
        // Here appId only locates the service. The permission call itself receives just appInfo
        // and sheetIds.
        return service.addPermissionsList(appInfo,sheetIds);
    }

    @Override
    protected String getDefaultGroup() {
        // Group name reported to the base class for this service's lookups.
        return "edcreportd";
    }

    @Override
    protected <T> Class<T> getClazz() {
        // Tells the base class which interface to proxy. Callers of getRealRpcService cast the
        // result to this same type.
        return (Class<T>) IEdcReportService.class;
    }
}
