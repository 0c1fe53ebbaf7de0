// Stand-in for RelevanceEnum of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.constant;

public enum RelevanceEnum {
    LINK_CONTACT, LINK_FORM;
}
