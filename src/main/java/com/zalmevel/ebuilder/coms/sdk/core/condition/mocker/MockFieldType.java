/*
 * Lists the field kinds a condition can be checked against and maps an exact constant name back to
 * its constant, using a table filled once when the enum class loads.
 */
package com.zalmevel.ebuilder.coms.sdk.core.condition.mocker;

import java.util.HashMap;
import java.util.Map;

public enum MockFieldType {
    String,
    Employee,
    Switch,
    Date,
    Select,
    SelectMultiple,
    Number,
    FileComponent,
    ImageComponent,
    RadioBox,
    CheckBox,
    ImageRadioBox,
    ImageCheckBox,
    TreeSelect,
    Department,
    Subcompany,

    ODocReceiveComponent,

    EmployeeScope,
    EmployeeShare,

    Mainline,
    Task,
    Document,
    Workflow,
    RelateBrowser,
    Ebuilder;

    private static final Map<String, MockFieldType> mappings = new HashMap<>();

    static {
        for (MockFieldType value : MockFieldType.values()) {
            mappings.put(value.name(), value);
        }
    }

    /**
     * The match is case-sensitive, so "number" gives null; an unknown name or null also gives
     * null.
     */
    public static MockFieldType resolve(String value) {
        return mappings.get(value);
    }
}
