// Stand-in for EntryType of the teams platform (CRM sharing) (not in this repository); members as the parts use them.
package com.zalmevel.teams.crm.share;

public enum EntryType {
    user, group, department
}
