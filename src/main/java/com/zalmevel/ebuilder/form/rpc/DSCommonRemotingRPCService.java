/*
 * Forwards field-encryption settings calls (saving configs, paged lookup by module code, per-form
 * field map) to the injected data-security remote service. Results come back unwrapped rather than
 * in a WeaResult.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.remote.DSCommonRemotingService;
import com.zalmevel.framework.rpc.annotation.RpcReference;

import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * @description: 加解密服务
 */
@Service
public class DSCommonRemotingRPCService {

    @RpcReference
    private DSCommonRemotingService dsCommonRemotingService;

    /**
     * 保存字段加密信息
     *
     * @param encryptFieldConfigs
     * @param tenantKey
     */
    public void saveEncryptFieldConfigs(List<EncryptFieldConfig> encryptFieldConfigs, String tenantKey) {
        // Returns nothing, so success can only be observed through the absence of an exception
        // from the remote call.
        dsCommonRemotingService.saveEncryptFieldConfigs(encryptFieldConfigs, tenantKey);
    }

    /**
     * 根据模块编码查询加密字段
     *
     * @param page
     * @param tenantKey
     * @param mouldList
     * @param itemCodeList
     * @return
     */
    public Page queryEncryptFieldConfigsByMouldCode(Page page, String tenantKey, List<String> mouldList, List<String> itemCodeList) {
        // The caller's Page goes out with the request, and the returned Page holds the matching
        // configs.
        return dsCommonRemotingService.queryEncryptFieldConfigsByMouldCode(page, tenantKey, mouldList, itemCodeList);
    }

    /**
     * 获取加解密字段
     *
     * @param tenantKey
     * @param mouldCode
     * @param dataTypeList
     * @return
     */
    public Map<String, List<String>> getEncryptFieldConfig4Form(String tenantKey, String mouldCode, List<String> dataTypeList) {
       // Returns a map from string keys to lists of field names exactly as the remote service
       // builds it; nothing is filtered here.
       return dsCommonRemotingService.getEncryptFieldConfig4Form(tenantKey, mouldCode, dataTypeList);
    }
}
