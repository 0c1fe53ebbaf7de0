// Stand-in for RelevanceEnum of the print server (not in this repository); members as the parts use them.
package com.zalmevel.print.mvc.constant;

/** Relevance (linked records) fields that a print template can show. */
public enum RelevanceEnum {
    LINK_FORM("link_form", "linked forms"),
    LINK_CONTACT("link_contact", "linked contacts"),
    LINK_DOCUMENT("link_document", "linked documents"),
    LINK_WORKFLOW("link_workflow", "linked workflows");

    private final String key;
    private final String title;

    RelevanceEnum(String key, String title) {
        this.key = key;
        this.title = title;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }
}
