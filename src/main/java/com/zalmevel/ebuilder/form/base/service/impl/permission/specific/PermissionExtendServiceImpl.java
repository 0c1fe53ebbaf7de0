/*
 * Asks a remote service what extended permissions an employee has on a form object, or on one
 * record of it, over REST RPC. Three convenience overloads each fill a PermissionExtendDto with
 * the object id, the object's extend group, the converted employee and a request type, then
 * delegate to the DTO overload. That overload checks the group, attaches cached extra parameters,
 * names the remote interface and method, invokes it and parses the JSON reply. Empty input, a
 * failed call and a null parsed reply each return a new empty PermissionExtendResult instead of
 * null.
 */
package com.zalmevel.ebuilder.form.base.service.impl.permission.specific;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissionExtendService;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionExtendUtils;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendDto;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.client.entity.permission.enums.PermissionExtendTypeEnum;
import com.zalmevel.ebuilder.form.client.service.permission.EBFormPermissionExtendService;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.framework.remote.client.rest.RestRpcClient;
import com.zalmevel.framework.remote.entity.RestRpcParams;
import com.zalmevel.teams.security.user.User;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class PermissionExtendServiceImpl implements PermissionExtendService {

    @Autowired
    private RestRpcClient restRpcClient;
    @Autowired
    private PermissionExtendUtils permissionExtendUtils;

    private final static Logger logger = LoggerFactory.getLogger(PermissionExtendServiceImpl.class);

    @Override
    public PermissionExtendResult getPermissionExtend(String dataId, Obj obj, User employee) {

        // The record id goes into the DTO here, and the type is fixed to singleData to match.
        PermissionExtendDto permissionExtendDto = new PermissionExtendDto(dataId, StringUtils.toString(obj.getId()), obj.getPermissionExtendGroup());
        EBSimpleEmployee ebSimpleEmployee = EBSimpleEmployee.convert2EBSimpleEmployee(employee);
        permissionExtendDto.setEmployee(ebSimpleEmployee);
        permissionExtendDto.setPermissionExtendType(PermissionExtendTypeEnum.singleData);
        return getPermissionExtend(permissionExtendDto);
    }

    @Override
    public PermissionExtendResult getPermissionExtend(Obj obj, User employee) {
        // No data id is passed, and the type is fixed to create.
        PermissionExtendDto permissionExtendDto = new PermissionExtendDto(null, StringUtils.toString(obj.getId()), obj.getPermissionExtendGroup());
        EBSimpleEmployee ebSimpleEmployee = EBSimpleEmployee.convert2EBSimpleEmployee(employee);
        permissionExtendDto.setEmployee(ebSimpleEmployee);
        permissionExtendDto.setPermissionExtendType(PermissionExtendTypeEnum.create);
        return getPermissionExtend(permissionExtendDto);
    }

    @Override
    public PermissionExtendResult getPermissionExtend(Obj obj, PermissionExtendTypeEnum permissionExtendTypeEnum, User employee) {
        PermissionExtendDto permissionExtendDto = new PermissionExtendDto(null, StringUtils.toString(obj.getId()), obj.getPermissionExtendGroup());
        EBSimpleEmployee ebSimpleEmployee = EBSimpleEmployee.convert2EBSimpleEmployee(employee);
        permissionExtendDto.setEmployee(ebSimpleEmployee);
        // A null type falls back to singleData, even though no data id is set in this overload.
        permissionExtendDto.setPermissionExtendType(permissionExtendTypeEnum==null?PermissionExtendTypeEnum.singleData:permissionExtendTypeEnum);
        return getPermissionExtend(permissionExtendDto);
    }

    @Override
    public PermissionExtendResult getPermissionExtend(PermissionExtendDto permissionExtendDto) {
        // The extend group is also the RPC group set below, so without it there is no target to
        // call; an empty result is returned instead of calling.
        if (Util.isEmpty(permissionExtendDto) || Util.isEmpty(permissionExtendDto.getPermissionExtendGroup())) {
            return new PermissionExtendResult();
        }
        //参数增强
        setExtendParam(permissionExtendDto);
        // The guard avoids serializing the whole DTO to JSON when info logging is off.
        if(logger.isInfoEnabled()){
            logger.info("getPermissionExtend param:{}.",JSON.toJSONString(permissionExtendDto));
        }
        RestRpcParams restRpcParams = new RestRpcParams();
        restRpcParams.setGroup(permissionExtendDto.getPermissionExtendGroup());
        // The method name, interface name and argument type list together identify the remote
        // target, so they must match the remote EBFormPermissionExtendService signature.
        restRpcParams.setMethodName("getPermissionExtend");
        restRpcParams.setServiceName(EBFormPermissionExtendService.class.getName());
        restRpcParams.setRestArguments(new Object[] { permissionExtendDto });
        restRpcParams.setRestParameterTypes(new String[] { PermissionExtendDto.class.getName() });
        PermissionExtendResult permissionExtendResult;
        try {
            // Any exception from the call or from parsing is logged, and the method returns an
            // empty result, so callers never see the exception.
            String rpcResult = restRpcClient.doInvoke(JSON.toJSONString(restRpcParams));
            permissionExtendResult = JSON.parseObject(rpcResult, new TypeReference<PermissionExtendResult>() {
            });
        }catch (Exception e){
            logger.error("getPermissionExtend ex:", e);
            return new PermissionExtendResult();
        }

        if(logger.isInfoEnabled()){
            logger.info("getPermissionExtend result: objId:{}, dataId:{}, permission:{}.", permissionExtendDto.getObjId(), permissionExtendDto.getDataId(), JSON.toJSONString(permissionExtendResult));
        }
        return permissionExtendResult==null?new PermissionExtendResult():permissionExtendResult;
    }

    private void setExtendParam(PermissionExtendDto permissionExtendDto){
        // The DTO's extend params are replaced only when the cache returns a non-null map;
        // otherwise whatever the DTO already held is kept.
        Map<String, Object> extendParamCache = permissionExtendUtils.getExtendParamCache();
        if(extendParamCache!=null){
            permissionExtendDto.setExtendParam(extendParamCache);
        }
    }

}
