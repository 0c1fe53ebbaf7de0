// Stand-in for HrmCompanyVirtualComInfo of the HRM server (not in this repository); members as the parts use them.
package com.zalmevel.common.hrm.cache;

import lombok.Data;

import java.io.Serializable;

/** Cached view of one virtual organisation (dimension). */
@Data
public class HrmCompanyVirtualComInfo implements Serializable {
    private Long id;
    private String name;
}
