// Stand-in for WfFormDataRequestParamDto of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.dto.formrelate;

import lombok.Data;

@Data
public class WfFormDataRequestParamDto {
    private Long requestId;
    private Long oldDataId;
    private Long newDataId;
}
