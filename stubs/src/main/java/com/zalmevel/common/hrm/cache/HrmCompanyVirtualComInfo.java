// Stand-in for HrmCompanyVirtualComInfo of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.cache;

import lombok.Data;

@Data
public class HrmCompanyVirtualComInfo {
    private String name;
    private Object id;
}
