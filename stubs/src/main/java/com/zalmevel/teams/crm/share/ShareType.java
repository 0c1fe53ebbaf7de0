// Stand-in for ShareType of the teams platform (CRM sharing) (not in this repository); members as the parts use them.
package com.zalmevel.teams.crm.share;

public enum ShareType {
    sharer, owner
}
