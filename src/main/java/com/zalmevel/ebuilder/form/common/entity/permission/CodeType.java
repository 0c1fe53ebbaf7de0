package com.zalmevel.ebuilder.form.common.entity.permission;

/**
 * What a permission code applies to (forms, their data, matrices, SQL, import/export...).
 */
public enum CodeType {
    ebuilder_form,
    obj,
    obj_admin,
    obj_data,
    obj_data_admin,
    obj_data_creator,
    obj_matrix,
    matrix,
    custom_sql,
    data_imp_exp,
    data_imp,
    data_exp,
    data_imp_exp_matrix,
    data_monitor,
    govern;
}
