// Stand-in for RemoteAuthApiInfoOpenService of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.domain.service.authapi;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.teams.entityType.ApiClassificationEnum;
import com.zalmevel.teams.entityType.SimpleOpenApiInfo;
import java.util.List;

public interface RemoteAuthApiInfoOpenService {
    WeaResult<SimpleOpenApiInfo> createOutSideOpenApi(Long arg0, String arg1, String arg2, String arg3, String arg4, ApiClassificationEnum arg5, String arg6, Integer arg7);
    WeaResult<String> deleteOpenApi(Long arg0, String arg1, String arg2, ApiClassificationEnum arg3);
    WeaResult<String> batchCreateOutSideOpenApi(Long arg0, String arg1, List<SimpleOpenApiInfo> arg2, ApiClassificationEnum arg3, Integer arg4);
    WeaResult<String> renameApi(Long arg0, String arg1, String arg2, ApiClassificationEnum arg3, String arg4);
}
