// Stand-in for RemoteAuthApiInfoOpenService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.service.authapi;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.entityType.ApiClassificationEnum;
import com.zalmevel.teams.entityType.SimpleOpenApiInfo;
import java.util.List;

public interface RemoteAuthApiInfoOpenService {
    WeaResult<SimpleOpenApiInfo> createOutSideOpenApi(Long employeeId, String tenantkey, String apiName, String apiPath, String apiVersion, ApiClassificationEnum apiClassificationEnum, String apiStatus, Integer hide);
    WeaResult<String> deleteOpenApi(Long employeeId, String tenantKey, String apiPath, ApiClassificationEnum apiClassificationEnum);
    WeaResult<String> batchCreateOutSideOpenApi(Long employeeId, String tenantKey, List<SimpleOpenApiInfo> apiInfos, ApiClassificationEnum apiClassificationEnum, Integer hide);
    WeaResult<String> renameApi(Long employeeId, String tenantKey, String apiPath, ApiClassificationEnum apiClassificationEnum, String newName);
}
