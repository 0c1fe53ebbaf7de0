/*
 * Collects shared constants for operator roles, search parameter keys, set-top SQL column
 * fragments, table prefixes and aliases, and graded protection settings.
 */
package com.zalmevel.ebuilder.form.base.contants;

public interface SystemCommonConstants {

    String OTHER_OPERATOR_INFO = "otherOperator";

    String MAIN_OPERATOR = "MAIN";

    String SUB_OPERATOR = "SUB";

    String OTHER_OPERATOR = "OTHER";

    String REQUIRED_MATCH = "requiredMatch";

    String SEARCH_PARAMS = "searchParams";

    /**
     * The fragments start with a space so they can be appended right after a preceding keyword or
     * comma. Rule set-top selects the literal '1', the un-set-top case selects '0', and manual
     * set-top reads the stored is_top column of either table.
     */
    String RULE_SEARCH_SET_TOP_COLUMN = " '1' AS is_top";

    String SEARCH_UN_SET_TOP_COLUMN = " '0' AS is_top";

    String MANUAL_SEARCH_TOP_COLUMN = " ebdf_data.is_top";

    String PHYSICAL_MANUAL_SEARCH_TOP_COLUMN = " form_table_data.is_top";

    /**
     * These keep a leading space and a trailing dot for prefixing a column name; for example,
     * SHARETABLE + "is_top" gives " ebdf_data.is_top". The _ALIAS constants below are the bare
     * names.
     */
    String PHYSICALTABLE = " form_table_data.";
    String SHARETABLE = " ebdf_data.";

    String PERMISSION_WORKFLOW = "workflow";

    String PERMISSION_OBJ="obj";
    String SHARETABLE_ALIAS="ebdf_data";
    String PHYSICALTABLE_ALIAS ="form_table_data";

    String MODULE="ebuilder";
    String EMPTY_STRING="";

    /**
     * 启用密级保护
     */
    Integer GRADED_PROTECTION_STATUS = 1;
    /**
     * 密级字段
     */
    String CLASSFICATIONLEVEL = "classificationLevel";
    /**
     * 保密期限
     */
    String CLASSIFICATION_EXPIRE = "classificationExpire";
}
