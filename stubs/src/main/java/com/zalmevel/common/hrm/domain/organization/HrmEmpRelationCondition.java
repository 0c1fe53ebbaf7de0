// Stand-in for HrmEmpRelationCondition of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.organization;

import lombok.Data;

@Data
public class HrmEmpRelationCondition {
    private Boolean normalEmp;

    public static Object builder() {
        return null;
    }
}
