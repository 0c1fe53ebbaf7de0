/*
 * Job states running, success and fail, as kept in ImpExpLogPO.jobStatus.
 */
package com.zalmevel.ebuilder.form.core.dao.batch.enums;

public enum BatchJobStatusEnum {
    running, success, fail;
}
