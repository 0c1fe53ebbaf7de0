// Stand-in for RemoteConfigurationService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.service.configuration;

public interface RemoteConfigurationService {
    Object getWaterMarkConfigs(String arg0);
}
