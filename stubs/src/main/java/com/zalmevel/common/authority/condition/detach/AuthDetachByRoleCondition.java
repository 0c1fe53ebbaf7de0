// Stand-in for the platform's authority server: a "data within the user's role scope" condition on a field.
package com.zalmevel.common.authority.condition.detach;

import com.zalmevel.common.hrm.costant.enums.HrmBrowserTypeEnums;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class AuthDetachByRoleCondition implements Serializable {

    private String tenantKey;
    private Long employeeId;
    private String alias;
    private String fieldName;
    /** true: the field must be in the scope; false: not in it */
    private boolean inOrNot;
    private List<Long> roleId;
    private List<Long> permissionSetId;
    private HrmBrowserTypeEnums browserType;
}
