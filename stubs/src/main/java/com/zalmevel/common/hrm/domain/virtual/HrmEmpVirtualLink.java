// Stand-in for HrmEmpVirtualLink of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.domain.virtual;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A superior (pid) / subordinate (cid) link between two employees inside a virtual organisation. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class HrmEmpVirtualLink {
    private Long virtualId;
    private Long pid;
    private Long cid;
}
