/*
 * Both methods return the query's table id as a string and give equal results for the same query.
 * A null query throws a NullPointerException.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.button;

import com.zalmevel.ebuilder.form.client.service.button.ButtonQuery;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

public class TableButtonService {
    public static String getSourceButtons(ButtonQuery buttonQuery){
        return StringUtils.toString(buttonQuery.getTableId());
    }

    public static String dataShowButtons(ButtonQuery buttonQuery){
        return StringUtils.toString(buttonQuery.getTableId());
    }
}
