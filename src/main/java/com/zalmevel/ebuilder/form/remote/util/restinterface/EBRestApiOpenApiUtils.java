/*
 * Keeps the open platform's API entries in step with form REST interface configurations by calling
 * an injected RPC service. getApiPath turns a config's interface type and pk into a path under a
 * fixed prefix. Every create, delete and rename call sends that path with the employee's id and
 * tenant key, classified as EB_FORM. coverOpenApiVoid renames when the old and new configs share a
 * type, and otherwise deletes and then creates. The batch methods delete old entries one at a time
 * and create new ones in a single RPC. Failures are logged, and the config-level wrappers turn a
 * false result into an AppException.
 */
package com.zalmevel.ebuilder.form.remote.util.restinterface;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.common.entity.common.ActionMessage;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestInterfaceType;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto;
import com.zalmevel.ebuilder.form.rpc.RemoteAuthApiInfoOpenRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.entityType.ApiClassificationEnum;
import com.zalmevel.teams.entityType.SimpleOpenApiInfo;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EBRestApiOpenApiUtils {

    /**
     * 开放平台接口统一前缀
     */
    public static final String OPENAPI_SAPI_PATH_PREFIX = "/sapi/ebuilder/form/formdata/v2";

    @Autowired
    private RemoteAuthApiInfoOpenRPCService remoteAuthApiInfoOpenRPCService;

    private static final Logger logger = LoggerFactory.getLogger(EBRestApiOpenApiUtils.class);

    /**
     * 对比接口变动情况, 更新开放平台接口
     * @param delApiCfgDto
     * @param newApiCfgDto
     * @param employee
     */
    public void coverOpenApiVoid(EbCommonEBRestApiCfgDto delApiCfgDto, EbCommonEBRestApiCfgDto newApiCfgDto, SimpleEmployee employee) {
        // Both configs must be present and have equal interface types. In that case the path is
        // computed from the new config and only the display name changes. Any other combination,
        // including a missing config on either side, goes to delete-then-create.
        if (Util.isNotEmpty(delApiCfgDto) && Util.isNotEmpty(newApiCfgDto) && delApiCfgDto.getInterfaceType().equals(newApiCfgDto.getInterfaceType())) {
            // 只做重命名.
            String interfaceNameOld = Util.null2String(delApiCfgDto.getInterfaceName());
            String interfaceNameNew = Util.null2String(newApiCfgDto.getInterfaceName());
            // null2String turns a null name into an empty string, so two null names also count as
            // unchanged and no RPC is made.
            if (interfaceNameOld.equals(interfaceNameNew)) {
                return;
            }
            String apiPath = getApiPath(newApiCfgDto);
            // 调用重命名接口
            renameApi(apiPath, interfaceNameNew, employee);
        } else {
            // Delete runs first. deleteOpenApi throws the message for action 103 when the remote
            // delete fails, so creation is never attempted in that case. Each call does nothing
            // when its config is null or has no mappable path.
            deleteOpenApi(delApiCfgDto, employee);
            createOutSideOpenApi(newApiCfgDto, employee);
        }
    }

    /**
     * 批量操作开放平台接口
     * @param delApiCfgDto
     * @param newApiCfgDto
     * @param employee
     */
    public void batchCoverOpenApiVoid(Collection<EbCommonEBRestApiCfgDto> delApiCfgDto, Collection<EbCommonEBRestApiCfgDto> newApiCfgDto, SimpleEmployee employee) {
        // 删除旧接口
        batchDeleteOpenApi(delApiCfgDto, employee);
        // 创建新接口
        batchCreateOpenApi(newApiCfgDto, employee);
    }

    /**
     * 批量新建开放平台接口
     * @param apiCfgDtos
     * @param employee
     */
    public void batchCreateOpenApi(Collection<EbCommonEBRestApiCfgDto> apiCfgDtos, SimpleEmployee employee) {
        // An empty collection or a missing employee only logs and returns; the caller gets no
        // exception.
        if (Util.isEmpty(apiCfgDtos) || Util.isEmpty(employee)) {
            logger.error("batchCreateOpenApi ==> ebdfInterfaceCfgs, employee不能为空. ebdfInterfaceCfgs:{}, employee:{}", apiCfgDtos, employee);
            return;
        }
        // Keying by path means two configs with the same type and pk collapse into one entry, and
        // the later name wins.
        Map<String, String> apiPathNameMap = Maps.newHashMapWithExpectedSize(apiCfgDtos.size());
        for (EbCommonEBRestApiCfgDto apiCfg : apiCfgDtos) {
            String interfacePk = Util.null2String(apiCfg.getInterfacePk());
            String interfaceName = Util.null2String(apiCfg.getInterfaceName());
            String interfaceType = Util.null2String(apiCfg.getInterfaceType());
            // A config missing its pk, name or type is skipped on its own instead of failing the
            // whole batch.
            if (Util.isEmpty(interfacePk) || Util.isEmpty(interfaceName) || Util.isEmpty(interfaceType)) {
                continue;
            }
            // 根据接口类型拿到对应的接口地址
            String apiPath = getApiPath(apiCfg);
            // getApiPath returns null for types with no open-platform endpoint, so those configs
            // are skipped as well.
            if (Util.isEmpty(apiPath)) {
                continue;
            }
            apiPathNameMap.put(apiPath, interfaceName);
        }
        // If nothing survives filtering, no RPC is made.
        if (Util.isEmpty(apiPathNameMap)) {
            return;
        }

        List
            <SimpleOpenApiInfo> apiInfos = Lists.newArrayListWithExpectedSize(apiPathNameMap.size());
        for (Map.Entry
            <String, String> apiPathNameEntry : apiPathNameMap.entrySet()) {
            String apiPath = Util.null2String(apiPathNameEntry.getKey());
            String apiName = Util.null2String(apiPathNameEntry.getValue());
            SimpleOpenApiInfo simpleOpenApiInfo = new SimpleOpenApiInfo();
            simpleOpenApiInfo.setApiPath(apiPath);
            simpleOpenApiInfo.setApiName(apiName);
            // Version "v2" and status "1" are the same values the single-create call passes.
            simpleOpenApiInfo.setApiVersion("v2");
            simpleOpenApiInfo.setApiStatus("1");
            apiInfos.add(simpleOpenApiInfo);
        }
        // Failure here is logged and thrown, like the single-create path, so the caller sees a
        // failed batch.
        WeaResult
            <String> result = remoteAuthApiInfoOpenRPCService.batchCreateOutSideOpenApi
            (employee.getEmployeeId(), employee.getTenantKey(), apiInfos, ApiClassificationEnum.EB_FORM, 1);
        if (Util.isEmpty(result) || Util.isEmpty(result.getData())) {
            logger.error("batchCreateOpenApi ==> 创建开放平台接口失败. apiInfos:{}, employee:{}, result:{}", apiInfos, employee, result);
            // The remote message is used when it is present. Otherwise the generic message for
            // action 104 is thrown, the same one createOutSideOpenApi(config) uses.
            if (Util.isNotEmpty(result) && Util.isNotEmpty(result.getMsg())) {
                throw new AppException(result.getMsg());
            }
            throw new AppException(new ActionMessage(104).getMessage());
        }
    }

    /**
     * 批量删除开放平台接口
     * @param apiCfgDtos
     * @param employee
     */
    public void batchDeleteOpenApi(Collection<EbCommonEBRestApiCfgDto> apiCfgDtos, SimpleEmployee employee) {
        // Same quiet return as batch create for empty input or a missing employee.
        if (Util.isEmpty(apiCfgDtos) || Util.isEmpty(employee)) {
            logger.error("batchDeleteOpenApi ==> ebdfInterfaceCfgs, employee不能为空. ebdfInterfaceCfgs:{}, employee:{}", apiCfgDtos, employee);
            return;
        }

        // Deletes run one by one. The first failure throws out of the loop, so earlier deletions
        // stay done and later ones are never attempted. batchCoverOpenApiVoid then never reaches
        // creation.
        for (EbCommonEBRestApiCfgDto apiCfgDto : apiCfgDtos) {
            deleteOpenApi(apiCfgDto, employee);
        }
    }

    /**
     * 创建外部开放api接口
     * @param apiCfgDto
     * @param employee
     */
    public void createOutSideOpenApi(EbCommonEBRestApiCfgDto apiCfgDto, SimpleEmployee employee) {
        // A null config, or one with no mappable path, is a silent no-op rather than an error.
        if (Util.isNotEmpty(apiCfgDto)) {
            String apiPath = getApiPath(apiCfgDto);
            if (Util.isNotEmpty(apiPath)) {
                // The interface name is not checked here. An empty name makes the inner method
                // return false, which becomes the action-104 exception below.
                boolean createResult = createOutSideOpenApi(apiCfgDto.getInterfaceName(), apiPath, employee);
                if (!createResult) {
                    logger.error("coverOpenApiVoid ==> 创建开放平台接口失败. apiPath:{}, employee:{}", apiPath, employee);
                    throw new AppException(new ActionMessage(104).getMessage());
                }
            }
        }
    }

    /**
     * 创建外部开放平台api接口
     * @param apiName
     * @param apiPath
     * @param employee
     * @return
     */
    public boolean createOutSideOpenApi(String apiName, String apiPath, SimpleEmployee employee) {
        if (Util.isEmpty(apiName) || Util.isEmpty(apiPath) || Util.isEmpty(employee)) {
            logger.error("createOpenApi ==> apiName, apiPath, employee不能为空. apiName:{}, apiPath:{}, employee:{}",
                apiName, apiPath, employee);
            return false;
        }

        // The arguments are employee id, tenant key, name, path, version "v2", classification
        // EB_FORM, status "1" and a trailing 1. The batch create call passes the same values.
        WeaResult
            <SimpleOpenApiInfo> result = this.remoteAuthApiInfoOpenRPCService.createOutSideOpenApi(
            employee.getEmployeeId(), employee.getTenantKey(), apiName, apiPath, "v2", ApiClassificationEnum.EB_FORM, "1",
                1);
        if (Util.isEmpty(result) || Util.isEmpty(result.getData())) {
            logger.error("createOpenApi ==> 创建开放平台接口失败. apiName:{}, apiPath:{}, employee:{}, result:{}",
                apiName, apiPath, employee, result);
            // A failure that carries a remote message throws here. A failure without one returns
            // false, and the config-level wrapper turns that into the generic 104 exception.
            if (Util.isNotEmpty(result) && Util.isNotEmpty(result.getMsg())) {
                throw new AppException(result.getMsg());
            }
            return false;
        }
        return true;
    }

    /**
     * 删除开放api接口
     * @param apiCfgDto
     * @param employee
     */
    public void deleteOpenApi(EbCommonEBRestApiCfgDto apiCfgDto, SimpleEmployee employee) {
        // A null config, or one with no mappable path, is skipped without error.
        if (Util.isNotEmpty(apiCfgDto)) {
            String apiPath = getApiPath(apiCfgDto);
            if (Util.isNotEmpty(apiPath)) {
                boolean delResult = deleteOpenApi(apiPath, employee);
                if (!delResult) {
                    logger.error("deleteOpenApi ==> 删除开放平台接口失败. apiPath:{}, employee:{}", apiPath, employee);
                    // The message for action 103 is used for delete failures, while create
                    // failures use 104.
                    throw new AppException(new ActionMessage(103).getMessage());
                }
            }
        }
    }

    /**
     * 删除开放平台接口
     * @param apiPath
     * @param employee
     * @return true：删除成功，false：删除失败
     */
    public boolean deleteOpenApi(String apiPath, SimpleEmployee employee) {
        if (Util.isEmpty(apiPath) || Util.isEmpty(employee)) {
            logger.error("deleteOpenApi ==> apiPath, employee不能为空. apiPath:{}, employee:{}",
                apiPath, employee);
            return false;
        }

        // Unlike create, a remote message is never rethrown here. Any failure, including a null
        // result or empty data, only returns false.
        WeaResult
            <String> result = this.remoteAuthApiInfoOpenRPCService.deleteOpenApi(
            employee.getEmployeeId(), employee.getTenantKey(), apiPath, ApiClassificationEnum.EB_FORM);
        if (Util.isEmpty(result) || Util.isEmpty(result.getData())) {
            logger.error("deleteOpenApi ==> 删除开放平台接口失败. apiPath:{}, employee:{}, result:{}",
                apiPath, employee, result);
            return false;
        }
        return true;
    }

    /**
     * 重命名开放平台接口
     * @param apiPath
     * @param newName
     * @param employee
     * @return true：重命名成功，false：重命名失败
     */
    public boolean renameApi(String apiPath, String newName, SimpleEmployee employee) {
        // newName is not checked, so an empty name is passed to the remote rename as it is.
        if (Util.isEmpty(apiPath) || Util.isEmpty(employee)) {
            logger.error("renameApi ==> apiPath, employee不能为空. apiPath:{}, newName:{}, employee:{}",
                apiPath, newName, employee);
            return false;
        }

        WeaResult
            <String> result = this.remoteAuthApiInfoOpenRPCService.renameApi
            (employee.getEmployeeId(), employee.getTenantKey(), apiPath, ApiClassificationEnum.EB_FORM, newName);
        // Success means a non-empty data field. A null result or empty data returns false without
        // throwing.
        if (Util.isEmpty(result) || Util.isEmpty(result.getData())) {
            logger.error("renameApi ==> 重命名开放平台接口失败. apiPath:{}, newName:{}, employee:{}, result:{}",
                apiPath, newName, employee, result);
            return false;
        }
        return true;
    }

    /**
     * 处理apiCfg的接口地址
     * @param apiCfgDto
     * @return
     */
    public static String getApiPath(EbCommonEBRestApiCfgDto apiCfgDto) {
        // Callers treat the null return as "nothing to register or remove", never as an error.
        if (Util.isEmpty(apiCfgDto) || Util.isEmpty(apiCfgDto.getInterfaceType()) || Util.isEmpty(apiCfgDto.getInterfacePk())) {
            return null;
        }

        // A type code that EbCommonEBRestInterfaceType.get cannot resolve also yields null.
        EbCommonEBRestInterfaceType interfaceType = EbCommonEBRestInterfaceType.get(apiCfgDto.getInterfaceType());
        if (Util.isEmpty(interfaceType)) {
            return null;
        }

        StringBuffer openApiPath = new StringBuffer(OPENAPI_SAPI_PATH_PREFIX);

        // 根据接口类型拿到对应的接口地址
        switch (interfaceType) {
            case ADD_DATA:
                openApiPath.append("/saveFormData");
                break;
            case EDIT_DATA:
                openApiPath.append("/updateFormData");
                break;
            case DEL_DATA:
                openApiPath.append("/deleteFormData");
                break;
            case GET_LIST_DATA:
                openApiPath.append("/getFormDataList");
                break;
            case GET_LIST_COUNT:
                openApiPath.append("/getFormDataCount");
                break;
            case GET_DATA_DETAIL:
                openApiPath.append("/getFormDataByPk");
                break;
            // Any other interface type has no open-platform endpoint, so no path is built.
            default: return null;
        }
        String interfacePk = apiCfgDto.getInterfacePk();
        // Example: EDIT_DATA with pk "k12345" gives
        // "/sapi/ebuilder/form/formdata/v2/updateFormData/k12345". The pk is appended as it is, so
        // each operation and pk pair maps to its own path.
        openApiPath.append("/").append(interfacePk);

        return openApiPath.toString();
    }
}
