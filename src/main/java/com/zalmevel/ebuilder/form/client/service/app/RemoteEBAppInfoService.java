package com.zalmevel.ebuilder.form.client.service.app;

import java.util.List;

/**
 * Application lookups, each scoped by tenant key.
 */
public interface RemoteEBAppInfoService {

    /**
     * 根据应用id获取该应用下的所有objId
     *
     * @param appId     应用id
     * @param tenantKey 租户key
     * @return objId的List集合
     */
    List<Long> getObjIdByAppId(Long appId, String tenantKey);

    /**
     * 根据应用id获取该应用下的所有formId
     *
     * @param appId     应用id
     * @param tenantKey 租户key
     * @return formId的List集合
     */
    List<String> getFormIdByAppId(Long appId, String tenantKey);

    /**
     * 根据应用id获取该应用下的所有pageId
     *
     * @param appId     应用id
     * @param tenantKey 租户key
     * @return pageId的List集合
     */
    List<Long> getPageIdByAppId(Long appId, String tenantKey);

    /**
     * 根据应用id获取该应用下的所有pageLayoutId
     *
     * @param appId     应用id
     * @param tenantKey 租户key
     * @return pageLayoutId的List集合
     */
    List<Long> getPageLayoutIdByAppId(Long appId, String tenantKey);

    /**
     * 根据数据Id查询对应的appId
     *
     * @param dataIds     数据Id s集合
     * @param tenantKey 租户key
     * @return List<EBAppInfo>集合
     */
    List<EBAppInfo> getAppIdByDataIds(List<Long> dataIds, String tenantKey);


    /**
     * 通过appId获得所有列表id
     */
    List<Long> getListIdByAppId(Long appId, String tenantKey);


    /**
     * 通过appId获得所有表别名
     */
    List<String> physicalTablesByAppId(Long appId, String tenantKey);

    /**
     * 通过表单模块id获得表单模块下视图id
     */
    List<Long> getFormPageLayoutIdIdByAppId(Long formPageId, String tenantKey);

    /**
     * Looks up list ids for the given item group ids; the fallback returns null for this.
     */
    List<Long> getVformListIdByVFormSourceIds(List<Long> itemGroupIds, String tenantKey);

    /**
     * 根据业务id（appId、fromId、appObjId等）获取业务id对应的应用key和应用类型
     *
     * @param businessIds id s
     * @param tenantKey   租户key
     * @return List<EBAppInfo> 集合
     */
    List<EBAppInfo> getAllEBAppInfoByBusinessId(List<Long> businessIds, String tenantKey);

    /**
     * 根据业务id获取业务id对应的应用key和应用类型，过滤appType
     *
     * @param businessIds id s
     * @param acceptTypes 需要满足的应用类型，不满足则不返回
     * @param tenantKey   租户key
     * @return List<EBAppInfo> 集合
     */
    List<EBAppInfo> getAllEBAppInfoByBusinessId(List<Long> businessIds, List<String> acceptTypes, String tenantKey);
}
