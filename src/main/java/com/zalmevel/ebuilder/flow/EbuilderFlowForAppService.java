/*
 * Declares a lookup of workflow counts per app id, returned inside a WeaResult as a map from app
 * id to count.
 */
package com.zalmevel.ebuilder.flow;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.util.List;
import java.util.Map;

public interface EbuilderFlowForAppService {

    /**
     * 通过业务id查询流程数
     * @param appIds
     */
    WeaResult<Map<Long, Integer>> getWFCountByAppIds(List<Long> appIds);
}
