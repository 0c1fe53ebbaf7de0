package com.zalmevel.ebuilder.coms.sdk.core.constants;

import com.zalmevel.ebuilder.common.enums.VariableEnum;
import com.zalmevel.ebuilder.coms.sdk.enums.FuncType;

import java.util.HashMap;
import java.util.Map;

/**
 * Organisation variables that the data service can compare natively: instead of expanding for
 * example "all my sub-departments" into a list of ids, a department / subcompany / employee field is
 * compared with the user's own department (subcompany, id) through the hierarchy conditions of the
 * data service (sub, sup, directsub, immediatesup and their "not" forms).
 */
public final class HrmCompareTypeOptimizedMapping {

    /**
     * The keys are VariableEnum constant names, and each maps to a hierarchy condition of the data
     * service.
     */
    private static final Map<String, String> HIERARCHY = new HashMap<>();

    static {
        HIERARCHY.put("allsubdepartmentid", "sub");
        HIERARCHY.put("allsupdepartmentid", "sup");
        HIERARCHY.put("allsubcompanyid", "sub");
        HIERARCHY.put("allsupcompanyid", "sup");
        HIERARCHY.put("subordinate", "directsub");
        HIERARCHY.put("manager", "immediatesup");
    }

    private HrmCompareTypeOptimizedMapping() {
    }

    /**
     * The hierarchy condition for a compare function on a variable; null when the variable has none
     * (then the variable is expanded as usual). Positive functions (equal, in, contains, in
     * aggregate) give the condition, negative ones its "not" form.
     */
    public static String getMapping(String func, VariableEnum variable) {
        if (func == null || variable == null) {
            return null;
        }
        // Looked up by the enum constant name, so renaming a constant drops its mapping.
        String hierarchy = HIERARCHY.get(variable.name());
        if (hierarchy == null) {
            return null;
        }
        for (FuncType type : FuncType.values()) {
            // func is matched against each FuncType value without regard to case.
            if (type.value().equalsIgnoreCase(func)) {
                switch (type) {
                    case EQ:
                    case IN:
                    case CONTAINS:
                    case AGGREGATE:
                        return hierarchy;
                    case NEQ:
                    case NOTIN:
                    case UNCONTAINS:
                    case UNAGGREGATE:
                        // For example, NOTIN on allsubdepartmentid gives "notsub".
                        return "not" + hierarchy;
                    default:
                        // Other compare functions have no hierarchy condition, so the variable is
                        // expanded as usual.
                        return null;
                }
            }
        }
        // A func that names no FuncType gives null.
        return null;
    }
}
