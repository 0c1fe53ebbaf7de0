// Stand-in for SnapsEntity of the platform common library (common.component) (not in this repository); members as the parts use them.
package com.zalmevel.common.component.entity.search;

import lombok.Data;

@Data
public class SnapsEntity {
    private String content;
    private String conditionId;
    private Long id;
}
