// Stand-in for the platform's batch-export server (Excel export jobs): how the batch server builds the file.
package com.zalmevel.common.batch.consts;

public enum HandlerFileMethod {
    HANDLER_EXCEL_CUSTOMER_DATA
}
