/*
 * Implements the app-side flow service with a fixed answer: getWFCountByAppIds returns null for
 * any list of app ids, so callers get no WeaResult to unwrap.
 */
package com.zalmevel.ebuilder.flow;

import com.zalmevel.common.base.entity.result.WeaResult;

import java.util.List;
import java.util.Map;

public class DefaultEbuilderFlowForAppServiceImpl implements EbuilderFlowForAppService {
    @Override
    public WeaResult<Map<Long, Integer>> getWFCountByAppIds(List<Long> appIds) {
        // Null rather than an empty WeaResult, so callers must check for null before reading
        // counts.
        return null;
    }
}
