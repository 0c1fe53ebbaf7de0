// Stand-in for HrmCommonBsetService of the platform common library (common.hrm) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.service.hrmconfigset;

public interface HrmCommonBsetService {
    Boolean slaveInMasterData(String tenantKey, Long employeeId);
}
