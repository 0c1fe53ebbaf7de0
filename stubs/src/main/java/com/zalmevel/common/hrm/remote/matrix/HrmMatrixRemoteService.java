// Stand-in for HrmMatrixRemoteService of the HRM server (organisation matrices) (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.remote.matrix;

import com.zalmevel.common.hrm.dto.matrix.HrmMatrixConditionConfigDto;
import com.zalmevel.common.hrm.dto.matrix.HrmMatrixValueConfigDto;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixConditionConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixListParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixRemoteConditionByValLineSplitParam;
import com.zalmevel.common.hrm.dto.matrix.param.HrmMatrixValueConfigListParam;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixRemoteConditionByValLineSplitResult;

import java.util.List;

public interface HrmMatrixRemoteService {
    List<HrmMatrixListResult> getMatrixList(String tenantKey, HrmMatrixListParam param);

    List<HrmMatrixConditionConfigDto> getMatrixConditionConfigList(String tenantKey, Long matrixId, HrmMatrixConditionConfigListParam param);

    List<HrmMatrixValueConfigDto> getMatrixValueConfigList(String tenantKey, Long employeeId, Long matrixId, HrmMatrixValueConfigListParam param);

    List<HrmMatrixRemoteConditionByValLineSplitResult> getConditionValByValueLineSplitBatch(String tenantKey, Long employeeId,
                                                                                         List<HrmMatrixRemoteConditionByValLineSplitParam> params);
}
