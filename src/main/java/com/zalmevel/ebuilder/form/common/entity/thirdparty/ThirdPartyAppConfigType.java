package com.zalmevel.ebuilder.form.common.entity.thirdparty;

/**
 * Objects that carry a third-party app config; the name is the belong type, and each keeps its configs in
 * its own table.
 */
public enum ThirdPartyAppConfigType {
    Association("ebdf_tpa_association"),
    AssociationGroup("ebdf_tpa_association_group"),
    AssociationPermission("ebdf_tpa_association_permission"),
    FormPermission("ebdf_tpa_form_permission"),
    FormViewPermission("ebdf_tpa_form_view_permission"),
    FormButtonPermission("ebdf_tpa_form_button_permission"),
    ListFilter("ebdf_tpa_list_filter"),
    ListGroup("ebdf_tpa_list_group");

    private final String tableName;

    ThirdPartyAppConfigType(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The menu type of the object (the name starting in lower case).
     */
    public String getId() {
        return Character.toLowerCase(name().charAt(0)) + name().substring(1);
    }

    public String getTableName() {
        return tableName;
    }
}
