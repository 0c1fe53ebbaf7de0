// Stand-in for BatchCallbackMessage of the platform common library (common.batch) (not in this repository); members as the parts use them.
package com.zalmevel.common.batch.entity;

import lombok.Data;
import java.util.Map;

@Data
public class BatchCallbackMessage {
    private String bizId;
    private String fileId;
    private Map<String,Object> customParams;
}
