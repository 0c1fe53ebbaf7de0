// Stand-in for HrmSeclevelRange of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.seclevel;

import lombok.Data;

@Data
public class HrmSeclevelRange {
}
