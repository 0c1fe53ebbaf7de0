// Stand-in for RemoteEbToCusService of the custom-app server (not in this repository); members as the parts use them.
package com.zalmevel.cusapp.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import java.util.List;
import java.util.Map;

public interface RemoteEbToCusService {
    WeaResult<String> transferRemoteAppIdByPageIdList(Map<Long,List<String>> appToPageIdList, List<String> pageTypeList, String tenantKey);
}
