// Stand-in for HrmEmpLink of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.entity.employee;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A superior (pid) / subordinate (cid) link between two employees. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HrmEmpLink {
    private Long pid;
    private Long cid;
}
