// Stand-in for the publish kit (independent deployment of published apps): a failed reference found while refreshing an app (not in this repository); members as the parts use them.
package com.zalmevel.publishkit.entity;

import lombok.Data;

@Data
public class AppFreshCheckDetail {
    private String failedTableName;
    private String failedId;
    private String failedColumnName;
    private String failedValue;
}
