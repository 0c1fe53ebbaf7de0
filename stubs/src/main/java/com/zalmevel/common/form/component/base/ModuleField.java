// Stand-in for ModuleField of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.component.base;

import com.alibaba.fastjson.JSONObject;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * A component of a form layout that stands for a system or hidden field (a field of the module, not of the form).
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class ModuleField extends Component {

    private static final long serialVersionUID = 1L;

    private String refObj;
    private String fileldRelModule;
    private String fieldSourceId;
    private String fieldSourceType;
    private String objShowName;
    private String optionType;
    private Boolean conditionMultiSelect;
    private String usableCompareTypes;
    private String subFieldIds;
    private JSONObject config;
    private String dataKey;
    private String columnName;
}
