/*
 * Stand-in for the platform export-import (ei) library: EIFuncSwitchServiceImpl, written from its callers in this repository.
 */
package com.zalmevel.common.ei.service.impl;

import com.zalmevel.common.ei.bean.EIFuncSwitchInfo;
import com.zalmevel.common.ei.enums.FunctionEnum;
import com.zalmevel.common.ei.service.EIFuncSwitchService;
import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;

import java.util.Arrays;
import java.util.Map;

/**
 * Function switches read from the settings: ei.func-switch.&lt;name&gt; = open | close (close when unset) and
 * ei.func-switch.&lt;name&gt;.white-lists = tenants it is open for regardless (comma separated).
 */
@Service
public class EIFuncSwitchServiceImpl implements EIFuncSwitchService {

    private final Environment environment;

    public EIFuncSwitchServiceImpl(Environment environment) {
        this.environment = environment;
    }

    @Override
    public EIFuncSwitchInfo queryFunctionSwitch(FunctionEnum function, String moduleName, String tenantKey, Map<String, Object> params) {
        EIFuncSwitchInfo info = new EIFuncSwitchInfo();
        info.setFunctionName(function.getName());
        info.setModuleName(moduleName);
        info.setFunctionStatus(environment.getProperty("ei.func-switch." + function.getName(), "close"));
        info.setWhiteLists(environment.getProperty("ei.func-switch." + function.getName() + ".white-lists", ""));
        return info;
    }

    @Override
    public boolean checkFunctionSwitch(FunctionEnum function, String moduleName, String tenantKey, Map<String, Object> params) {
        EIFuncSwitchInfo info = queryFunctionSwitch(function, moduleName, tenantKey, params);
        return "open".equals(info.getFunctionStatus())
                || (StringUtils.isNotBlank(tenantKey) && Arrays.asList(info.getWhiteLists().split(",")).contains(tenantKey));
    }
}
