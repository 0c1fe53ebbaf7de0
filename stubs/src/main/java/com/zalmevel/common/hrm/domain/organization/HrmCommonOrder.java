// Stand-in for HrmCommonOrder of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.organization;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class HrmCommonOrder {
    private String name;
    private HrmCommonOrderDescType descType;
}
