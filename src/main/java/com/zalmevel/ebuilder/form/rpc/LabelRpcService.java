/*
 * Pushes default values for multilingual labels to the remote LabelUtilService and returns its
 * boolean outcome. The map, module, tenant key and operator id are passed across unchanged.
 */
package com.zalmevel.ebuilder.form.rpc;

import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.i18n.api.rest.LabelUtilService;

import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * 多语言功能
 */
@Service
public class LabelRpcService {


    @RpcReference
    private LabelUtilService labelUtilService;


    /**
     * 同步多语言默认值
     * @param defaultLabelData
     * @param module
     * @param tenantKey
     * @param optId
     * @return
     */
    public  boolean syncMultilangLabelDefaultValue(Map<Long, String> defaultLabelData, String module, String tenantKey, Long optId){
       return labelUtilService.syncMultilangLabelDefaultValue(defaultLabelData,module,tenantKey,optId);
    }
}
