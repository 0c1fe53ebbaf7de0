// Stand-in for RemoteBasicCommonService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.common;

public interface RemoteBasicCommonService {
    String querySysConfigByKey(String key);
}
