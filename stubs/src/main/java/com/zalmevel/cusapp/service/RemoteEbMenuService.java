// Stand-in for RemoteEbMenuService of the custom-app server (not in this repository); members as the parts use them.
package com.zalmevel.cusapp.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.cusapp.entity.AppMenuEntity;
import java.util.List;

public interface RemoteEbMenuService {
    WeaResult<AppMenuEntity> getMenuById(Long arg0);
    WeaResult<String> onlySaveBusinessMenuRelation(Long arg0, List<Long> arg1, String arg2, String arg3, Long arg4);
    WeaResult<String> batchDelBusinessMenuRelation(Long arg0, List<Long> arg1, String arg2, String arg3, Long arg4);
    WeaResult<String> resetSaveBusinessMenuRelation(Long arg0, List<Long> arg1, String arg2, String arg3, Long arg4);
    WeaResult<String> createRootMenu(String arg0, Long arg1, String arg2, String arg3);
}
