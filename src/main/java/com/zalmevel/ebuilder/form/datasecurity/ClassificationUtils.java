/*
 * Builds a SQL condition that keeps rows whose classification is at least the given level, on
 * form_table_data for physical tables or on ebdf_data otherwise. It returns "" when no level is
 * given, and a non-numeric level throws NumberFormatException.
 */
package com.zalmevel.ebuilder.form.datasecurity;

import com.zalmevel.ebuilder.form.common.utils.StringUtils;

public final class ClassificationUtils {

    public static String appendClassificationSqlWhere(String secretLevel, boolean isPhysical) {

        if (!StringUtils.isEmpty(secretLevel)) {
            int level = Integer.parseInt(secretLevel.trim());
            if (isPhysical) {
                return " AND form_table_data.classification >= " + level;
            } else {
                return " AND ebdf_data.classification >= " + level;
            }
        } else {
            return "";
        }

    }

}
