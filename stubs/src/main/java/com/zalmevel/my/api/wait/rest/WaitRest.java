// Stand-in for WaitRest of the "my" personal-center server (tags, waits, watches) (not in this repository); members as the parts use them.
package com.zalmevel.my.api.wait.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.my.api.wait.entity.BaseWaitProcessDTO;
import com.zalmevel.my.api.wait.entity.BatchWaitEntityDTO;
import com.zalmevel.my.api.wait.entity.QueryWaitDTO;
import com.zalmevel.my.api.wait.entity.WaitModuleDTO;
import java.util.List;

public interface WaitRest {
    WeaResult<List<Long>> isWaitEntity(BatchWaitEntityDTO dto);
    WeaResult<List<BaseWaitProcessDTO>> getWaitDetails(BatchWaitEntityDTO dto);
    WeaResult<List<BaseWaitProcessDTO>> getWaitList(QueryWaitDTO dto);
    WeaResult<Boolean> createOrUpdateWaitModule(WaitModuleDTO module);
}
