// Stand-in for the publish kit (independent deployment of published apps): an app refresh record (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.entity;

import lombok.Data;

import java.util.List;

@Data
public class AppFreshRecord {
    private Long appId;
    private String tenantKey;
    private List<AppFreshCheckDetail> freshCheckDetailList;
    /** The employee who started the refresh. */
    private Long creator;
}
