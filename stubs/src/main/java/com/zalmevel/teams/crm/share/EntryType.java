// Stand-in for EntryType of the teams platform (not in this repository); members as the parts use them.
package com.zalmevel.teams.crm.share;

public class EntryType {
    public static final String group = "group";
    public static final String user = "user";
}
