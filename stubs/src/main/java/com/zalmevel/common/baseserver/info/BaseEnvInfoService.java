// Stand-in for the platform's base server: facts of the deployment. Setting ebuilder.deploy-env ("private" unless
// set); the modules shown to a tenant: all (an empty list restricts nothing).
package com.zalmevel.common.baseserver.info;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

import java.util.Collections;
import java.util.List;

@Service
public class BaseEnvInfoService {

    @Value("${ebuilder.deploy-env:private}")
    private String deployEnv;

    public String getDeployEnv() {
        return deployEnv;
    }

    /** Whether the module is shown to the tenant: when no list of shown modules restricts it, or the list holds it. */
    public boolean checkDisplayModule(String module, String tenantKey) {
        List<String> modules = listDisplayModules(tenantKey);
        return modules.isEmpty() || modules.contains(module);
    }

    public List<String> listDisplayModules(String tenantKey) {
        return Collections.emptyList();
    }
}
