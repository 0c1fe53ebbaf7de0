/*
 * Decides whether a field belongs to a category (browser, select, date, number, employee,
 * department) by looking its type names up in fixed name sets, ignoring case. The two-argument
 * checks succeed when either the field type or the component type matches.
 */
package com.zalmevel.ebuilder.common.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Classifies a field by its field type / component type names.
 */
public class FieldUtil {

    /**
     * Names overlap between sets: Employee and Department are both browser types and their own
     * categories, so one field can pass several checks.
     */
    private static final Set<String> BROWSER = lowerCaseSet("Browser", "Employee", "Department", "SubCompany", "Company",
            "EmployeeScope", "EmployeeOrganization", "Position", "Role", "Group", "RelateBrowser", "Customer",
            "Contact", "Project", "Document", "Workflow", "Task", "Channel", "Grade", "ComBrowser", "MultiBrowser");
    private static final Set<String> SELECT = lowerCaseSet("Select", "RadioBox", "CheckBox", "MultiSelect", "Radio",
            "Checkbox", "Level", "Switch", "SelectBox");
    private static final Set<String> DATE = lowerCaseSet("Date", "DateTime", "DateComponent", "Time", "TimeComponent",
            "DateRange", "Datetime", "CreateTime", "UpdateTime", "ModifyTime");
    private static final Set<String> NUMBER = lowerCaseSet("Number", "NumberComponent", "Money", "Percent", "Integer",
            "Decimal", "Float", "Double", "Long", "Amount", "Score", "Rate", "Formula");
    private static final Set<String> EMPLOYEE = lowerCaseSet("Employee", "EmployeeScope", "Creator", "Modifier",
            "EmployeeOrganization", "HrmResource");
    private static final Set<String> DEPARTMENT = lowerCaseSet("Department", "DepartmentScope", "Dept");

    private FieldUtil() {
    }

    /**
     * Entries are stored lower-cased, so differently cased spellings such as CheckBox and Checkbox
     * collapse into one entry.
     */
    private static Set<String> lowerCaseSet(String... names) {
        Set<String> set = new HashSet<>();
        Arrays.stream(names).forEach(n -> set.add(n.toLowerCase()));
        return set;
    }

    private static boolean in(Set<String> set, String... types) {
        for (String t : types) {
            // Null types are skipped and the input is lower-cased, so judgeDate("DATETIME", null)
            // is true while judgeDate(null, null) is false.
            if (t != null && set.contains(t.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    public static boolean judgeBrowser(String fieldType, String compType) {
        return in(BROWSER, fieldType, compType);
    }

    public static boolean judgeSelect(String fieldType, String compType) {
        return in(SELECT, fieldType, compType);
    }

    public static boolean judgeDate(String fieldType, String compType) {
        return in(DATE, fieldType, compType);
    }

    public static boolean judgeNumber(String fieldType, String compType) {
        return in(NUMBER, fieldType, compType);
    }

    /**
     * Only the field type is consulted here; judgeEmployee("creator") is true, though Creator is
     * not in the browser set.
     */
    public static boolean judgeEmployee(String fieldType) {
        return in(EMPLOYEE, fieldType);
    }

    public static boolean judgeDepartment(String fieldType) {
        return in(DEPARTMENT, fieldType);
    }
}
