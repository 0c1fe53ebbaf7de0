package com.zalmevel.ebuilder.form.common.entity.thirdparty;

/**
 * Objects that carry a third-party app config; the name is the belong type, and each keeps its configs in
 * its own table. The id is the designer menu (MenuType name) under which the object is set: associations and
 * their groups and permissions under association, form permissions under auth, view permissions and the
 * views' filters and groups under view, button permissions under button.
 */
public enum ThirdPartyAppConfigType {
    /**
     * Ids are not unique (three types share association, three share view), so only the name or
     * the table name tells the types apart.
     */
    Association("ebdf_tpa_association", "association"),
    AssociationGroup("ebdf_tpa_association_group", "association"),
    AssociationPermission("ebdf_tpa_association_permission", "association"),
    FormPermission("ebdf_tpa_form_permission", "auth"),
    FormViewPermission("ebdf_tpa_form_view_permission", "view"),
    FormButtonPermission("ebdf_tpa_form_button_permission", "button"),
    ListFilter("ebdf_tpa_list_filter", "view"),
    ListGroup("ebdf_tpa_list_group", "view");

    private final String tableName;

    private final String id;

    ThirdPartyAppConfigType(String tableName, String id) {
        this.tableName = tableName;
        this.id = id;
    }

    /**
     * The menu type of the object.
     */
    public String getId() {
        return id;
    }

    /**
     * Each constant has a table of its own; no two share a table name.
     */
    public String getTableName() {
        return tableName;
    }
}
