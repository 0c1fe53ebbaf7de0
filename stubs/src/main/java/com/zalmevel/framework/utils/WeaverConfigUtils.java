// Stand-in for the platform's deployment configuration: this program is one server that holds every service
// ("all in one"), so a service's group service is the service itself.
package com.zalmevel.framework.utils;

import org.springframework.stereotype.Component;

import java.util.Collections;
import java.util.List;

@Component
public class WeaverConfigUtils {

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
