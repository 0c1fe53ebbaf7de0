// Stand-in for HrmOrganizationExtendDto of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.dto.department;

import lombok.Data;
import java.util.List;
import java.util.Map;

@Data
public class HrmOrganizationExtendDto {
    private List<Long> ids;
    private String tenantKey;
    private Map extendMap;
}
