/*
 * Holds one page of employee results with its page number, size, total and page count; the
 * employee list starts empty rather than null.
 */
package com.zalmevel.ebuilder.coms.dev.base.entity;

import com.zalmevel.teams.domain.user.SimpleEmployee;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/** One page of employees of an employee-group component. */
@Data
public class HrmEmpGroupResVO {

    private long pageNo;

    private long pageSize;

    private long total;

    private long pages;

    private List<SimpleEmployee> employeeList = new ArrayList<>();
}
