// Stand-in for MarkRecordDao of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.mark.dao;

public interface MarkRecordDao {
}
