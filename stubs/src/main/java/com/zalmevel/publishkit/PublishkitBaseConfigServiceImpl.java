// Stand-in for the publish kit (independent deployment of published apps) (not in this repository); members as the parts use them.
package com.zalmevel.publishkit;

import com.zalmevel.publishkit.entity.PublishkitBaseConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/** Runtime app ids from the setting weaver.publishkit.runtimeAppIds (comma list; empty: none). */
@Service
public class PublishkitBaseConfigServiceImpl implements PublishkitBaseConfigService {

    @Value("${weaver.publishkit.runtimeAppIds:}")
    private String runtimeAppIds;

    @Override
    public PublishkitBaseConfig getPublishkitBaseConfig() {
        PublishkitBaseConfig config = new PublishkitBaseConfig();
        for (String id : runtimeAppIds.split(",")) {
            if (!id.trim().isEmpty()) {
                config.getPublishRuntimeAppIds().add(id.trim());
            }
        }
        return config;
    }
}
