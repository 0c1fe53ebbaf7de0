// Stand-in for MarkSdkCommonUtils of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.mark.dto.MarkRecoredDto;
import java.util.List;

public class MarkSdkCommonUtils {
    public void updateBatchRequestIdByOldRequestId(List<MarkRecoredDto> arg0, String arg1) {
        
    }
}
