// Stand-in for RemoteConfigurationService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.service.configuration;

import java.util.Map;

public interface RemoteConfigurationService {
    Map<String,String> getWaterMarkConfigs(String tenantKey);
}
