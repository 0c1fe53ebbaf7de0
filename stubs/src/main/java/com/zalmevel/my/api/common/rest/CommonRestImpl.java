// Stand-in for the personal-workspace server's service (not in this repository); members as the parts use them.
package com.zalmevel.my.api.common.rest;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.my.api.common.entity.RenderCountDTO;
import org.springframework.stereotype.Service;

/** The personal workspace is not part of this program: a user has no marked, watched, waiting or delayed items. */
@Service
public class CommonRestImpl implements CommonRest {

    @Override
    public WeaResult<RenderCountDTO> watch(String tenantKey, Long employeeId) {
        return WeaResult.success(new RenderCountDTO());
    }
}
