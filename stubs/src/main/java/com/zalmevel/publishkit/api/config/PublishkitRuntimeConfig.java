// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.api.config;

import com.zalmevel.publishkit.api.entry.PublishGroupConfig;
import org.springframework.stereotype.Component;

/** Server groups of published apps. No app is published to a separate group here, so none has one. */
@Component
public class PublishkitRuntimeConfig {

    public PublishGroupConfig getGroupConfigByAppId(String appId) {
        return null;
    }
}
