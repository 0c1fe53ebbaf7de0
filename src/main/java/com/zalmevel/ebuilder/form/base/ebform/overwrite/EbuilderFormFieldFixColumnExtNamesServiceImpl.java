/*
 * Extends the base list of fixed column names with the system columns this form module uses. The
 * method takes the list returned by the superclass and appends a fixed set of lower-case,
 * upper-case and camel-case names. It then appends an underscore-free copy of every name that has
 * an underscore after its first character.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite;

import com.zalmevel.common.form.fieldmanage.utils.FieldFixColumnExtNamesService;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service("ebuilderform_FieldFixColumnExtNamesService")
public class EbuilderFormFieldFixColumnExtNamesServiceImpl extends FieldFixColumnExtNamesService {
    @Override
    public List<String> getFieldFixColumnExtNames() {
        // The superclass list is changed in place and then returned, so its own entries also go
        // through the underscore step below.
        List<String> list = super.getFieldFixColumnExtNames();
        list.addAll(Arrays.asList(new String[]{"id",
                "mxid",
                "tenant_key",
                "obj_id",
                "name",
                "form_data_id",
                "form_table_id",
                "is_flow",
                "flow_id",
                "data_status",
                "current_step",
                "flow_status",
                "creator",
                "create_time",
                "update_time",
                "delete_type",
                "is_top",
                "classification",
                "classification_expire",
                "updater",
                "dn_first",
                "multi_path_id",
                "multi_task_id",
                "flow_system_number",
                "source_from",
                "FORM_DATA_ID",
                "DATA_INDEX",
                "CREATE_TIME",
                "UPDATE_TIME",
                "TENANT_KEY",
                "IS_DELETE",
                "resourceUsed",
                "isFollow",
                "resourceused",
                "isfollow",
                "is_top",
                "eb_workflow_id",
                "add_batch_id",
                "update_batch_id"
        }));

        // 含下划线的字段名同时登记去掉下划线的形式
        List<String> otherList = list.stream().filter(e -> e.indexOf("_") > 0).map(e -> {
            // indexOf > 0 skips a name whose only underscore is its first character, and replace
            // drops every underscore; for example "tenant_key" adds "tenantkey" and "FORM_DATA_ID"
            // adds "FORMDATAID".
            return e.replace("_", "");
        }).collect(Collectors.toList());
        list.addAll(otherList);
        return list;
    }
}
