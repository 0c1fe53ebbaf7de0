/*
 * Collects string constants for the form cache module key and for the set-top condition text and
 * SQL entries, including an entry for the negated SQL.
 */
package com.zalmevel.ebuilder.form.base.contants;

public interface FormCacheConstant {

    String FORM_MODUL_KEY = "EB_FORM";

    String FORM_SET_TOP_CONDITION_TEXT = "conditionText";

    String FORM_SET_TOP_CONDITION_SQL = "conditionSql";

    String FORM_NEGATE_SET_TOP_CONDITION_SQL = "negateConditionSql";

}
