package com.zalmevel.ebuilder.form.base;

import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * A form as making one leaves it, for the tests that start behind the licensed form count (which refuses a new form
 * here): its form in the form engine (FormUtil.saveForm) and its ebdf_obj row.
 */
public final class MadeForms {

    private MadeForms() {
    }

    /**
     * Returns objId as a string, the form the routes take it in.
     */
    public static String make(FormUtil formUtil, JdbcTemplate jdbc, String tenant, long appId, long objId, String name) {
        Obj obj = new Obj();
        obj.setId(objId);
        obj.setShowName(name);
        obj.setIsAdvance(false);
        // The form engine makes the form first; its id is what links the ebdf_obj row to it.
        Form form = formUtil.saveForm(obj, new SimpleEmployee(tenant));
        // The row ties objId to the engine's form through form_id, in the given tenant and app,
        // with delete_type 0.
        jdbc.update("insert into ebdf_obj (id, app_id, name, obj_name, show_name, tenant_key, form_id, table_type, delete_type)"
                + " values (?, ?, ?, ?, ?, ?, ?, 'common', 0)", objId, appId, name, name, name, tenant, form.getId());
        return String.valueOf(objId);
    }
}
