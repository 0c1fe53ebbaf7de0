/*
 * Fetches full-search extension settings for one form object by calling
 * RemoteEBESearchExtendService through RestRpcClient, routed to the group stored in the object's
 * full-search info. The first three public overloads accept a SimpleEmployee, an object id or an
 * Obj. Each checks its inputs, builds an EBESearchExtendReq with an empty custom-parameter map and
 * looks up FullSearchInfoEntity for the tenant. They then hand over to the request-and-info
 * overload, which performs the reflective remote call. Every path returns a non-null
 * EBESearchExtendDto, and missing data or any failure gives an empty one.
 */
package com.zalmevel.ebuilder.form.esearch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.form.base.dao.fullsearch.FullSearchDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendReq;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.esearch.RemoteEBESearchExtendService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.framework.remote.client.entity.RestRpcEntity;
import com.zalmevel.framework.remote.client.rest.RestRpcClient;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpHeaders;
import org.springframework.stereotype.Component;

@Component
public class EBESearchExtendProxy {

    @Autowired
    private RestRpcClient restRpcClient;

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FullSearchDao fullSearchDao;

    private static final Logger logger = LoggerFactory.getLogger(EBESearchExtendProxy.class);

    /**
     * Converts the employee with EBSimpleEmployee.convert2EBSimpleEmployee and hands over to the
     * id-based overload. A null or empty employee returns an empty result without converting.
     */
    public EBESearchExtendDto getEsearchExtend(Long objId, SimpleEmployee simpleEmployee) {
        if (Util.isEmpty(simpleEmployee)) {
            return new EBESearchExtendDto();
        }
        return getEsearchExtend(objId, EBSimpleEmployee.convert2EBSimpleEmployee(simpleEmployee));
    }

    /**
     * The tenant key is required, because both DAO lookups are scoped by it. The loaded Obj serves
     * only as an existence check: if it is missing, the result is empty before the full-search
     * info is queried.
     */
    public EBESearchExtendDto getEsearchExtend(Long objId, EBSimpleEmployee ebSimpleEmployee) {
        if (Util.isEmpty(objId) || Util.isEmpty(ebSimpleEmployee) || Util.isEmpty(ebSimpleEmployee.getTenantKey())) {
            return new EBESearchExtendDto();
        }
        EBESearchExtendReq ebeSearchExtendReq = new EBESearchExtendReq();
        ebeSearchExtendReq.setObjId(objId);
        ebeSearchExtendReq.setSimpleEmployee(ebSimpleEmployee);
        // Starts with an empty mutable map, so remote code can read or add custom parameters
        // without a null check.
        ebeSearchExtendReq.setCustomParam(Maps.newHashMap());

        Obj obj = objDao.selectByPrimaryKey(objId, ebSimpleEmployee.getTenantKey());
        if (Util.isEmpty(obj)) {
            return new EBESearchExtendDto();
        }
        FullSearchInfoEntity fullSearchInfo = fullSearchDao.getFullSearchInfoByObjId(objId, ebSimpleEmployee.getTenantKey());
        if (Util.isEmpty(fullSearchInfo)) {
            return new EBESearchExtendDto();
        }
        return getEsearchExtend(ebeSearchExtendReq, fullSearchInfo);
    }

    /**
     * Used when the caller already holds the Obj, so the objDao lookup of the id-based overload is
     * skipped. Only obj.getId() is sent on.
     */
    public EBESearchExtendDto getEsearchExtend(Obj obj, EBSimpleEmployee ebSimpleEmployee) {
        if (Util.isEmpty(obj) || Util.isEmpty(ebSimpleEmployee) || Util.isEmpty(ebSimpleEmployee.getTenantKey())) {
            return new EBESearchExtendDto();
        }
        EBESearchExtendReq ebeSearchExtendReq = new EBESearchExtendReq();
        ebeSearchExtendReq.setObjId(obj.getId());
        ebeSearchExtendReq.setSimpleEmployee(ebSimpleEmployee);
        ebeSearchExtendReq.setCustomParam(Maps.newHashMap());
        FullSearchInfoEntity fullSearchInfo = fullSearchDao.getFullSearchInfoByObjId(obj.getId(), ebSimpleEmployee.getTenantKey());
        if (Util.isEmpty(fullSearchInfo)) {
            return new EBESearchExtendDto();
        }
        return getEsearchExtend(ebeSearchExtendReq, fullSearchInfo);
    }

    public EBESearchExtendDto getEsearchExtend(EBESearchExtendReq ebeSearchExtendReq, FullSearchInfoEntity fullSearchInfo) {
        // An extend group is required, because buildRestRpcEntity uses it as the routing group.
        // Without it there is nowhere to send the call, so an empty result is returned.
        if (Util.isEmpty(ebeSearchExtendReq) || Util.isEmpty(ebeSearchExtendReq.getObjId()) || Util.isEmpty(fullSearchInfo) || Util.isEmpty(fullSearchInfo.getExtendGroup())) {
            return new EBESearchExtendDto();
        }
        logger.info("getEsearchExtend param:{}.", JSON.toJSONString(ebeSearchExtendReq));
        EBESearchExtendDto ebeSearchExtendDto;
        try {
            RestRpcEntity restRpcEntity = buildRestRpcEntity(fullSearchInfo);
            // Resolves the interface method reflectively, because RestRpcClient.invoke takes a
            // Method with an argument array. A NoSuchMethodException lands in the catch below.
            Method getEsearchExtendMethod = RemoteEBESearchExtendService.class.getMethod("getEsearchExtend", EBESearchExtendReq.class);
            Object getEsearchExtend = restRpcClient.invoke(restRpcEntity, getEsearchExtendMethod, new Object[]{ebeSearchExtendReq});
            // Serializing the raw remote result to JSON and parsing it back turns whatever the
            // client returns, such as a map, into a typed EBESearchExtendDto. A null result parses
            // to null, which the next check replaces with an empty DTO.
            ebeSearchExtendDto = JSON.parseObject(JSONObject.toJSONString(getEsearchExtend), new TypeReference<EBESearchExtendDto>() {});
            if (ebeSearchExtendDto == null) {
                ebeSearchExtendDto = new EBESearchExtendDto();
            }
        } catch (Exception e) {
            logger.error("getEsearchExtend ex:", e);
            ebeSearchExtendDto = new EBESearchExtendDto();
        }
        // This guard avoids turning sourceCfg and extendObjs into JSON strings when info logging
        // is off.
        if (logger.isInfoEnabled()) {
            logger.info("getEsearchExtend result: enableFullSearch:{}, moduleFlag:{}, indexTemplate:{}, sourceCfg:{}, extendObjs:{}.",
                    ebeSearchExtendDto.getEnableFullSearch(),
                    ebeSearchExtendDto.getModuleFlag(),
                    ebeSearchExtendDto.getIndexTemplate(),
                    JSONObject.toJSONString(ebeSearchExtendDto.getSourceCfg()),
                    JSONObject.toJSONString(ebeSearchExtendDto.getExtendObjs()));
        }
        return ebeSearchExtendDto;
    }

    /**
     * Builds the RPC descriptor: the group comes from extendGroup, the method name matches the
     * reflected getEsearchExtend, the service is the interface's class name, and the headers are
     * empty. fullSearchInfo must be non-null, because it is dereferenced without a check.
     */
    public static RestRpcEntity buildRestRpcEntity(FullSearchInfoEntity fullSearchInfo){
        HttpHeaders headers = new HttpHeaders();
        RestRpcEntity restRpcEntity = new RestRpcEntity();
        restRpcEntity.setGroup(fullSearchInfo.getExtendGroup());
        restRpcEntity.setMethodName("getEsearchExtend");
        restRpcEntity.setService(RemoteEBESearchExtendService.class.getName());
        restRpcEntity.setHeaders(headers);
        return restRpcEntity;
    }
}
