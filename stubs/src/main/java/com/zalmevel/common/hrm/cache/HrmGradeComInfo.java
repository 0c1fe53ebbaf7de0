// Stand-in for HrmGradeComInfo of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.cache;

import lombok.Data;

import java.io.Serializable;

/** Cached view of one grade (job level). */
@Data
public class HrmGradeComInfo implements Serializable {
    private Long id;
    private String name;
}
