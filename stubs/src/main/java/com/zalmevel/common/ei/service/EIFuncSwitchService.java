/*
 * Stand-in for the platform export-import (ei) library: EIFuncSwitchService, written from its callers in this repository.
 */
package com.zalmevel.common.ei.service;

import com.zalmevel.common.ei.bean.EIFuncSwitchInfo;
import com.zalmevel.common.ei.enums.FunctionEnum;

import java.util.Map;

/**
 * Function switches of export-import, per module and tenant.
 */
public interface EIFuncSwitchService {

    boolean checkFunctionSwitch(FunctionEnum function, String moduleName, String tenantKey, Map<String, Object> params);

    EIFuncSwitchInfo queryFunctionSwitch(FunctionEnum function, String moduleName, String tenantKey, Map<String, Object> params);
}
