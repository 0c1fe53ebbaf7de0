// Stand-in for EsbApi of the ESB (integration bus) server (not in this repository); members as the parts use them.
package com.zalmevel.esb.api.rpc;

import com.zalmevel.esb.api.entity.EsbResponseEntity;
import java.util.List;
import java.util.Map;

public interface EsbApi {
    Map<String, String> applicationIsEmpty(List<Long> sceneIdList, Long appId, String tenantKey);
    Map<String, String> getApplicationByIds(List<Long> sceneIdList, Long appId, String tenantKey);
    EsbResponseEntity execute(String componentType, Long id, String data, Long employeeId);
    EsbResponseEntity ebSeqExecute(String componentType, Long id, String data, Long employeeId);
}
