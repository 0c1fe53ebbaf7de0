package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;

/**
 * Carries the tenant and user of a data query between the query parameters and the RPC context.
 */
public final class DSTenantUtil {

    private DSTenantUtil() {
    }

    /**
     * Fills the tenant, user and eteams id that the query lacks from the current context, and
     * makes the query's tenant and user the target of the calls that follow.
     */
    public static void buildTenantInfo(DynamicParamDto dynamicParamDto) {
        // With a null query nothing is filled and the RPC context is left unchanged.
        if (dynamicParamDto == null) {
            return;
        }
        // A value already in the query wins over the context. Blank means null or whitespace only.
        if (isBlank(dynamicParamDto.getTenantKey())) {
            dynamicParamDto.setTenantKey(TenantRpcContext.getTenantKey());
        }
        if (dynamicParamDto.getUserId() == null) {
            dynamicParamDto.setUserId(TenantRpcContext.getEmployeeIdLong());
        }
        if (isBlank(dynamicParamDto.getEteamsId())) {
            dynamicParamDto.setEteamsId(TenantRpcContext.getEteamsId());
        }
        // A target is set only for a value present after filling. A value still missing leaves the
        // earlier target in place.
        if (!isBlank(dynamicParamDto.getTenantKey())) {
            TenantRpcContext.setTargetTenantKey(dynamicParamDto.getTenantKey());
        }
        if (dynamicParamDto.getUserId() != null) {
            TenantRpcContext.setTargetEmployeeId(String.valueOf(dynamicParamDto.getUserId()));
        }
        if (!isBlank(dynamicParamDto.getEteamsId())) {
            TenantRpcContext.setTargetEteamsId(dynamicParamDto.getEteamsId());
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
