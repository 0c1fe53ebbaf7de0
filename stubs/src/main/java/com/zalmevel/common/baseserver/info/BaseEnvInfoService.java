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

    public List<String> listDisplayModules(String tenantKey) {
        return Collections.emptyList();
    }
}
