// Stand-in for the workflow server's data type (not in this repository); members as the parts use them.
package com.zalmevel.workflow.core.api.rest.flow.entity.operate;

import lombok.Data;

@Data
public class WfcRequestOperateParamDataEntity {
    private Long requestId;
}
