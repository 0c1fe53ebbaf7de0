/*
 * Renames each system field in the list, matched by its id as a string, to that field's name for
 * the user's employee id and tenant; other fields keep their show name.
 */
package com.zalmevel.ebuilder.form.sdk.field.utils;

import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

/**
 * Puts the names of the system fields in the user's language.
 */
public class FieldI18NUtil {

    public static void dealFieldI18n(List<Field> fields, SimpleEmployee user) {
        // A null list or user changes nothing.
        if (fields == null || user == null) {
            return;
        }
        for (Field field : fields) {
            String id = String.valueOf(field.getId());
            if (SystemFieldEnum.checkSystemField(id)) {
                field.setShowName(SystemFieldEnum.getI18Name(id, user.getEmployeeId(), user.getTenantKey()));
            }
        }
    }
}
