// Stand-in for the platform's deployment configuration: this program is one server that holds every service
// ("all in one"), so a service's group service is the service itself.
package com.zalmevel.framework.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

import java.util.Collections;
import java.util.List;

@Component
public class WeaverConfigUtils {

    /** Whether the program runs on the customer's own machines (setting weaver.private-deploy, default true). */
    @Value("${weaver.private-deploy:true}")
    private boolean privateDeploy;

    /** Whether this is a release (not a test) installation (setting weaver.release, default true). */
    @Value("${weaver.release:true}")
    private boolean release;

    public boolean isPrivateDeploy() {
        return privateDeploy;
    }

    public boolean isRelease() {
        return release;
    }

    public boolean isAllinone() {
        return true;
    }

    public String getGroupServiceName(String serviceName) {
        return serviceName;
    }

    /** The services merged into another one: none. */
    public List<String> getMergeServiceName() {
        return Collections.emptyList();
    }
}
