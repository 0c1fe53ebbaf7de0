// Stand-in for MarkSdkCommonUtils of the workflow server (document numbers) (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.util;

import com.zalmevel.workflow.mark.dto.MarkRecoredDto;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

import java.util.List;
import java.util.stream.Collectors;

@Component
public class MarkSdkCommonUtils {
    private final JdbcTemplate jdbc;

    public MarkSdkCommonUtils(JdbcTemplate jdbc) {
        this.jdbc = jdbc;
    }

    /** Moves the numbers given to old requests (records) to the new ones. */
    public void updateBatchRequestIdByOldRequestId(List<MarkRecoredDto> moves, String tenantKey) {
        if (moves == null || moves.isEmpty()) {
            return;
        }
        jdbc.batchUpdate("update wfp_mark_record set request_id = ? where request_id = ? and tenant_key = ?",
                moves.stream().map(m -> new Object[]{m.getNewRequestId(), m.getOldRequestId(), tenantKey}).collect(Collectors.toList()));
    }
}
