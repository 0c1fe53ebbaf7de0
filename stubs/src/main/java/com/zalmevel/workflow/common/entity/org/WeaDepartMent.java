// Stand-in for WeaDepartMent of the workflow server (not in this repository); members as the parts use them.
package com.zalmevel.workflow.common.entity.org;

import lombok.Data;

@Data
public class WeaDepartMent {
    private long departMentId;
    private String departMentName;
}
