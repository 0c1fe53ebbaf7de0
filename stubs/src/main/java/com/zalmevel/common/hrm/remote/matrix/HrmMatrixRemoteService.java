// Stand-in for HrmMatrixRemoteService of the platform common library (common.hrm) (not in this repository); members as the parts use them.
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
    List<HrmMatrixListResult> getMatrixList(String arg0, HrmMatrixListParam arg1);
    List<HrmMatrixConditionConfigDto> getMatrixConditionConfigList(String arg0, Long arg1, HrmMatrixConditionConfigListParam arg2);
    List<HrmMatrixValueConfigDto> getMatrixValueConfigList(String arg0, Long arg1, Long arg2, HrmMatrixValueConfigListParam arg3);
    List<HrmMatrixRemoteConditionByValLineSplitResult> getConditionValByValueLineSplitBatch(String arg0, Long arg1, List<HrmMatrixRemoteConditionByValLineSplitParam> arg2);
}
