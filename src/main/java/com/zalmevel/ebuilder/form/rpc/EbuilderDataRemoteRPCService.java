package com.zalmevel.ebuilder.form.rpc;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.hrm.entity.BrowserData;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.list.SimpleItem;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.data.EbuilderDataRemoteService;
import com.zalmevel.ebuilder.form.client.service.entity.EbGetOccupyResourceReq;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.SearchFilterEntity;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.entity.view.occupy.EbuilderData;
import com.zalmevel.ebuilder.form.rpc.base.EbAbstractRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.NotImplementedException;
import org.springframework.stereotype.Service;

/**
 * 表单数据远程服务的rpc调用类
 */
@Service
public class EbuilderDataRemoteRPCService extends EbAbstractRPCService {
    /**
     * An empty default group means the calls without an appId resolve the remote service through
     * the base class's default-group rule, not through any named group.
     */
    @Override
    protected String getDefaultGroup() {
        //微服务默认分组
        return "";
    }

    @Override
    protected <T> Class<T> getClazz() {
        //远程服务接口类型
        return (Class<T>) EbuilderDataRemoteService.class;
    }

    /***
     * 获取浏览框数据的具体json串
     * @Deprecated 请使用重载方法<code>getListByIds(Long sFormId, Long appId, List<Long> ebuilderIds, SimpleEmployee user, JSONObject formParam)</code>
     */
    @Deprecated
    public List<SimpleItem> getListByIds(Long sFormId , List<Long> ebuilderIds , SimpleEmployee user, JSONObject formParam) {
        // The overloads without appId always throw. The remote service is chosen per application,
        // so callers must use the appId overloads.
        throw new NotImplementedException();
    }

    /***
     * 获取浏览框数据的具体json串
     */
    public List<SimpleItem> getListByIds(Long sFormId,Long appId , List<Long> ebuilderIds , SimpleEmployee user, JSONObject formParam) {
        // The appId picks which provider's group serves the call. appId is used only for routing
        // and is not passed on to the remote method.
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        return ebuilderDataRemoteService.getListByIds(sFormId,ebuilderIds,user,formParam);
    }

    /***
     * 获取浏览框数据的具体json串
     * @Deprecated 请使用重载方法<code>getListByNames(Long sFormId, Long appId, List<String> ebuilderNames, SimpleEmployee user, JSONObject formParam)</code>
     */
    @Deprecated
    public List<SimpleItem> getListByNames(Long sFormId , List<String> ebuilderNames ,SimpleEmployee user, JSONObject formParam) {
        throw new NotImplementedException();
    }

    /***
     * 获取浏览框数据的具体json串
     */
    public List<SimpleItem> getListByNames(Long sFormId,Long appId , List<String> ebuilderNames , SimpleEmployee user, JSONObject formParam) {
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        return ebuilderDataRemoteService.getListByNames(sFormId,ebuilderNames,user,formParam);
    }

    /**
     * @Deprecated 未实现
     * @param objId 对象id
     * @param user 当前操作人
     * @return
     */
    @Deprecated
    public Obj getObjById(Long objId, SimpleEmployee user){
        throw new NotImplementedException();
    }

    /**
     * 根据对象和字段ID列表查询字段
     * @param objIds
     * @param fieldIds
     * @param user
     * @return
     */
    public List<Field> getFieldsByObjIds(List<Long> objIds, List<Long> fieldIds, SimpleEmployee user) {
        //使用默认分组
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService();
        // The remote signature has no appId, so this overload and the appId overload below differ
        // only in how the provider is picked.
        return ebuilderDataRemoteService.getFieldsByObjIds(objIds, fieldIds, user);
    }

    /**
     * Same remote call as the overload above, but routed by the application's group instead of the
     * default group.
     */
    public List<Field> getFieldsByObjIds(Long appId,List<Long> objIds, List<Long> fieldIds, SimpleEmployee user) {
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        return ebuilderDataRemoteService.getFieldsByObjIds(objIds, fieldIds, user);
    }

    /**
     *
     * @Deprecated 未实现
     * @param objId
     * @param tenantKey
     * @param employeeId
     * @param tableName
     * @return
     */
    @Deprecated
    public String getSqlFrom(Long objId,String tenantKey,Long employeeId,String tableName) {
        throw new NotImplementedException();
    }

    /**
     *
     * @Deprecated 未实现
     * @param tenantKey
     * @param employeeId
     * @param virtualform
     * @param forFilter
     * @return
     */
    @Deprecated
    public String getVirtualFormSqlFrom(String tenantKey,Long employeeId,Virtualform virtualform,String forFilter){
        throw new NotImplementedException();
    }

    /**
     * 获取浏览框选项
     * @param objId 对象id
     * @param page 分页信息
     * @param searchValue 搜索关键字
     * @param fieldId 字段id
     * @param tenantKey 租户Key
     * @param employeeId 用户id
     * @return
     */
    public List<BrowserData> getRemoteOptions(Long objId, Page<Map<String,Object>> page, String searchValue, Long fieldId, String tenantKey, Long employeeId) {
        // Without appId the call goes to the default group. Use the appId overload when options
        // must come from one application's provider.
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService();
        return ebuilderDataRemoteService.getRemoteOptions(objId,page,searchValue,fieldId,tenantKey, employeeId);
    }

    /**
     * 获取浏览框选项
     * @param appId 应用id
     * @param objId 对象id
     * @param page 分页信息
     * @param searchValue 搜索关键字
     * @param fieldId 字段id
     * @param tenantKey 租户Key
     * @param employeeId 用户id
     * @return
     */
    public List<BrowserData> getRemoteOptions(Long appId,Long objId, Page<Map<String,Object>> page, String searchValue, Long fieldId, String tenantKey, Long employeeId) {
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        return ebuilderDataRemoteService.getRemoteOptions(objId,page,searchValue,fieldId,tenantKey, employeeId);
    }

    /**
     *
     * @param resourceField
     * @param objId
     * @param showFieldIds
     * @param searchParamData 查询参数
     * @param user
     * @param mainComboSelectFields
     * @param isPhysical
     * @param otherParams
     * @param page
     * @param searchFilterEntity
     * @return
     * @Deprecated 未实现
     */
    @Deprecated
    public Page<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page, SearchFilterEntity searchFilterEntity){
        throw new NotImplementedException();
    }
    /**
     *
     * @param resourceField
     * @param objId
     * @param showFieldIds
     * @param searchParamData 查询参数
     * @param user
     * @param mainComboSelectFields
     * @param isPhysical
     * @param otherParams
     * @param searchFilterEntity
     * @return
     * @Deprecated 请使用重载方法<code>getEbuilderValues(Long appId, Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, SearchFilterEntity searchFilterEntity)</code>
     */
    @Deprecated
    public List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, SearchFilterEntity searchFilterEntity){
        throw new NotImplementedException();
    }

    /**
     * The remote call gets exactly the arguments received here. appId only selects the provider.
     */
    public List<EbuilderData> getEbuilderValues(Long appId,Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, SearchFilterEntity searchFilterEntity) {
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        return ebuilderDataRemoteService.getEbuilderValues(resourceField,objId,showFieldIds,searchParamData,user,mainComboSelectFields,isPhysical,otherParams,searchFilterEntity);
    }

    /**
     *
     * @param resourceField
     * @param objId
     * @param showFieldIds
     * @param searchName
     * @param user
     * @param mainComboSelectFields
     * @param isPhysical
     * @param otherParams
     * @return
     * @Deprecated 未实现
     */
    @Deprecated
    public List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams) {
        throw new NotImplementedException();
    }


    /**
     *
     * @param resourceField
     * @param objId
     * @param showFieldIds
     * @param searchName
     * @param user
     * @param mainComboSelectFields
     * @param isPhysical
     * @param otherParams
     * @param page
     * @return
     * @Deprecated 请使用重载方法<code>getEbuilderValues(Long appId, Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page)</code>
     */
    @Deprecated
    public Page<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page) {
        throw new NotImplementedException();
    }

    /**
     * Paged variant. The Page object is sent to the remote side, and the returned page is what
     * callers must read.
     */
    public Page<EbuilderData> getEbuilderValues(Long appId,Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page) {
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        return ebuilderDataRemoteService.getEbuilderValues(resourceField,objId,showFieldIds,searchName,user,mainComboSelectFields,isPhysical,otherParams,page);
    }

    /**
     *
     * @param resourceField
     * @param objId
     * @param showFieldIds
     * @param searchName
     * @param user
     * @param mainComboSelectFields
     * @param isPhysical
     * @return
     * @Deprecated 未实现
     */
    @Deprecated
    public List<EbuilderData> getEbuilderValues(Field resourceField, Long objId, List<String> showFieldIds, String searchName, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical) {
        throw new NotImplementedException();
    }

    /**
     *
     * @param appId
     * @param resourceField
     * @param objId
     * @param showFieldIds
     * @param searchParamData
     * @param user
     * @param mainComboSelectFields
     * @param isPhysical
     * @param otherParams
     * @param page
     * @return
     */
    public Page<EbuilderData> getEbuilderValues(Long appId,Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page) {
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        // The trailing null fills the remote searchFilterEntity slot, because this overload has no
        // filter parameter.
        return ebuilderDataRemoteService.getEbuilderValues(resourceField,objId,showFieldIds,searchParamData,user,mainComboSelectFields,isPhysical,otherParams,page,null);
    }

    /**
     *
     * @param backFields
     * @param ebid
     * @param dataIds
     * @return
     * @Deprecated 请使用重载方法<code>getDatasByIds(List<String> backFields, Map<Long, List<Long>> appIdAndDataIdsMap)</code>
     */
    @Deprecated
    public List<Map<String, Object>> getDatasByIds(List<String> backFields, String ebid, List<Long> dataIds) {
        throw new NotImplementedException();
    }

    /**
     * Each appId is sent to its own provider, and the rows are joined in map iteration order. The
     * old ebid argument is passed as an empty string. Empty or null replies add nothing. An empty
     * map returns an empty list and makes no remote call.
     */
    public List<Map<String, Object>> getDatasByIds(List<String> backFields,Map<Long, List<Long>> appIdAndDataIdsMap){
        List<Map<String, Object>> result = new ArrayList<>();
        // The calls run one after another in this thread. If one provider throws, forEach stops
        // and the exception leaves this method, so no partial result is returned.
        appIdAndDataIdsMap.forEach((appId,dataIds)->{
            EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
            List<Map<String, Object>> datasByIds = ebuilderDataRemoteService.getDatasByIds(backFields,"",dataIds);
            if(Util.isNotEmpty(datasByIds)){
                result.addAll(datasByIds);
            }
        });
        return result;
    }

    /**
     *
     * @Deprecated 请使用重载方法<code>checkObExists(String tenantKey, Long filterId, Long appId, String name)</code>
     * @param tenantKey
     * @param filterId
     * @param name
     * @return
     */
    @Deprecated
    public Boolean checkObExists(String tenantKey,Long filterId,String name) {
        throw new NotImplementedException();
    }

    /**
     *
     * @param tenantKey
     * @param filterId
     * @param appId
     * @param name
     * @return
     */
    public Boolean checkObExists(String tenantKey,Long filterId,Long appId,String name) {
        // appId is used only for routing. The remote check takes tenantKey, filterId and name.
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        return ebuilderDataRemoteService.checkObExists(tenantKey,filterId,name);
    }

    /**
     *
     * @param appId
     * @param resourceField
     * @param objId
     * @param showFieldIds
     * @param searchParamData
     * @param user
     * @param mainComboSelectFields
     * @param isPhysical
     * @param otherParams
     * @param page
     * @param searchFilterEntity
     * @param req
     * @return
     */
    public List<EbuilderData> getEbuilderValues(Long appId,Field resourceField, Long objId, List<String> showFieldIds, Map<String, Object> searchParamData, SimpleEmployee user, List<ListField> mainComboSelectFields, boolean isPhysical, Map<String, Object> otherParams, Page<EbuilderData> page, SearchFilterEntity searchFilterEntity, EbGetOccupyResourceReq req) {
        EbuilderDataRemoteService ebuilderDataRemoteService = (EbuilderDataRemoteService) getRealRpcService(appId);
        // The searchFilterEntity parameter received here fills the remote searchFilterEntity slot,
        // and req is added after it.
        return ebuilderDataRemoteService.getEbuilderValues(resourceField,objId,showFieldIds,searchParamData,user,mainComboSelectFields,isPhysical,otherParams,page,searchFilterEntity,req);
    }

}
