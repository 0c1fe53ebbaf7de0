// Stand-in for the platform's batch-export server (Excel export jobs): file types.
package com.zalmevel.common.batch.consts;

public enum FileType {
    EXCEL, CSV, WORD, PDF, ZIP
}
