// Stand-in for the i18n server's label service (not in this repository); members as the parts use them.
package com.zalmevel.i18n.api.rest;

import java.util.Map;

/** Multi-language labels. */
public interface LabelUtilService {
    /** Sets the default text of each label id, for the module and tenant; true when done. */
    boolean syncMultilangLabelDefaultValue(Map<Long, String> labels, String module, String tenantKey, Long employeeId);
}
