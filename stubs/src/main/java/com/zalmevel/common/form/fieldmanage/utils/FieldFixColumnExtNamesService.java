// Stand-in for FieldFixColumnExtNamesService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.fieldmanage.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Column names that every form data table holds and that a field may not take; modules extend the list. */
public class FieldFixColumnExtNamesService {
    public List<String> getFieldFixColumnExtNames() {
        return new ArrayList<>(Arrays.asList("id", "form_data_id", "tenant_key", "creator", "create_time", "update_time",
                "modifier", "delete_type", "data_status", "flow_status"));
    }
}
