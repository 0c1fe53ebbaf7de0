// Stand-in for ShareType of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.crm.share;

public class ShareType {
    public static final String sharer = "sharer";
}
