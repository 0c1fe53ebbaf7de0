package com.zalmevel.ebuilder.coms.sdk.core.service.impl;

import com.zalmevel.common.mybatis.permission.model.PermissionShareBean;
import com.zalmevel.ebuilder.common.function.right.enums.DataTargetType;
import com.zalmevel.ebuilder.coms.sdk.core.service.CustomPermissionService;

import java.util.Objects;

import org.springframework.stereotype.Service;

/**
 * A button permission's share holds for the employee it names, and for everyone where its target type is ALL (11, stored
 * with target id 0, see DataRightServiceImpl); a missing share holds for nobody.
 */
@Service
public class CustomPermissionServiceImpl implements CustomPermissionService {

    @Override
    public boolean hasRight(PermissionShareBean share, Long employeeId) {
        if (share == null) {
            return false;
        }
        // Objects.equals, so null values do not throw. A null employeeId matches only a share
        // whose target id is also null.
        return Objects.equals(share.getTargetType(), DataTargetType.ALL.getCode()) || Objects.equals(share.getTargetId(), employeeId);
    }
}
