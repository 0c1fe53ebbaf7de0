// Stand-in for the platform's batch-export server client. That server (which builds and stores the export files)
// is not part of this program: jobs are logged and refused.
package com.zalmevel.common.batch.sender;

import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class BatchExportSender {

    private static final Logger LOG = LoggerFactory.getLogger(BatchExportSender.class);

    /** Answers whether the batch server accepted the job: never, here. */
    public boolean sendShardBatchExport(BatchDocumentMessage message) {
        LOG.warn("batch export server not available; job {} of {} not sent", message.getBatchTaskId(), message.getModule());
        return false;
    }
}
