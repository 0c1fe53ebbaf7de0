// Stand-in for the personal-workspace server's service (not in this repository); members as the parts use them.
package com.zalmevel.my.api.common.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.my.api.common.entity.RenderCountDTO;

/** Personal workspace: the user's counts of marked, watched, waiting and delayed items. */
public interface CommonRest {
    WeaResult<RenderCountDTO> watch(String tenantKey, Long employeeId);
}
