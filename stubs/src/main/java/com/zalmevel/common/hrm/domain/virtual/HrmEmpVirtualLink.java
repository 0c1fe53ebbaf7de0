// Stand-in for HrmEmpVirtualLink of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.virtual;

import lombok.Data;

@Data
public class HrmEmpVirtualLink {
}
