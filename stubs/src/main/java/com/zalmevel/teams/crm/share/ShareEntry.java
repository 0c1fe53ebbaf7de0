// Stand-in for ShareEntry of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.crm.share;

import lombok.Data;
import com.zalmevel.teams.domain.EntityType;

@Data
public class ShareEntry {
    private Integer mask;
    private EntityType module;
    private Long entityId;
    private EntryType entryType;
    private Long sid;
    private String tenantKey;
    private Long id;
    private ShareType shareType;
}
