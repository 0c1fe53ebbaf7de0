/*
 * Stand-in for the HRM server (employee/department/position directory): QueryExtraBaseInfoResult, written from its callers in this repository.
 */
package com.zalmevel.common.hrm.dto.result.extra;

import lombok.Data;

import java.io.Serializable;

/**
 * One extra (part-time) post of an employee: department and position.
 */
@Data
public class QueryExtraBaseInfoResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long employeeId;
    private Long departmentId;
    private Long positionId;
    /** The id of the part-time identity (the employee record of the extra post). */
    private Long extraInfoId;
}
