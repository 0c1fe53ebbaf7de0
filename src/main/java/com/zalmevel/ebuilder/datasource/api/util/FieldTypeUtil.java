package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.enums.FieldType;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Groups the component types of logic-table fields: option fields, browser fields (values are ids
 * of other records) and the plain kinds the query builders compare by.
 */
public final class FieldTypeUtil {

    /**
     * The four sets share no type. If a type is added to two of them, convertFieldType reports the
     * set it checks first.
     */
    private static final Set<FieldType> SELECT = new HashSet<>(Arrays.asList(FieldType.SELECT, FieldType.SelectMultiple,
            FieldType.RADIOBOX, FieldType.CHECKBOX, FieldType.COMBOSELECT, FieldType.CASCADER, FieldType.OPTION,
            FieldType.RADIOBOXIMG, FieldType.CHECKBOXIMG, FieldType.IMAGECHECKBOX, FieldType.IMAGERADIOBOX, FieldType.SWITCH));

    private static final Set<FieldType> BROWSER = new HashSet<>(Arrays.asList(FieldType.TREESELECT, FieldType.DEPARTMENT,
            FieldType.EMPLOYEE, FieldType.MAINLINE, FieldType.MAINLINETYPE, FieldType.TASK, FieldType.DOCUMENT, FieldType.WORKFLOW,
            FieldType.AGENDACOMPONENT, FieldType.FORMCOMPONENT, FieldType.CUSTOMERCOMPONENT, FieldType.CLUECOMPONENT,
            FieldType.ORDERCOMPONENT, FieldType.CONTACTCOMPONENT, FieldType.CHANCECOMPONENT, FieldType.PRODUCTIONCOMPONENT,
            FieldType.CONTRACTCOMPONENT, FieldType.ACTIVITYCOMPONENT, FieldType.COMPETITORCOMPONENT, FieldType.KPIFLOWCOMPONENT,
            FieldType.QUOTECOMPONENT, FieldType.ATTENDCOMPONENT, FieldType.MODULECOMPONENT, FieldType.ORKREPORTCOMPONENT,
            FieldType.MATRIXCOMPONENT, FieldType.EBUILDER, FieldType.ODOCRECEIVECOMPONENT, FieldType.SUBCOMPANY,
            FieldType.WORKREPORTCOMPONENT, FieldType.RELATEBROWSER, FieldType.RELATEINTEGRATE, FieldType.DATASOURCE,
            FieldType.TYPESBROWSER, FieldType.CUSTOM, FieldType.CASHBOOK, FieldType.WORKFLOWNODES, FieldType.WORKFLOWPATHBROWSER,
            FieldType.DOCFLODER, FieldType.EMPLOYEESCOPE, FieldType.EMPLOYEEORGANIZATION, FieldType.RELATEODOC,
            FieldType.EMPLOYEESHARE, FieldType.COUNTRY, FieldType.PROVINCE, FieldType.CITY, FieldType.DISTRICT,
            FieldType.SOURCECOUNTRY, FieldType.CUSTOMER_BROWSE, FieldType.BROWSER, FieldType.RELATETAG));

    private static final Set<FieldType> NUMBER = new HashSet<>(Arrays.asList(FieldType.NUMBER, FieldType.NUMBERCOMPONENT,
            FieldType.MONEY, FieldType.SCORE, FieldType.RATY, FieldType.SLIDERCOMPONENT, FieldType.PROGRESSBAR));

    private static final Set<FieldType> DATE = new HashSet<>(Arrays.asList(FieldType.DATE, FieldType.DATECOMPONENT,
            FieldType.TIMECOMPONENT, FieldType.DATEINTERVAL));

    private FieldTypeUtil() {
    }

    /**
     * A name that maps to no FieldType gives null, which is in no set, so the answer is false.
     */
    public static boolean judgeSelect(String type) {
        return SELECT.contains(FieldType.getFieldTypeByValue(type));
    }

    public static boolean judgeBrowser(String type) {
        return BROWSER.contains(FieldType.getFieldTypeByValue(type));
    }

    /**
     * A browser field whose values the browser service resolves (not one of the custom kind).
     */
    public static boolean judgeBrowserNotCustom(String groupId, LogicField field) {
        if (field == null || field.getFieldType() == null) {
            return false;
        }
        FieldType type = field.getFieldType();
        // CUSTOM is a member of BROWSER, so it has to be excluded explicitly.
        return BROWSER.contains(type) && type != FieldType.CUSTOM;
    }

    /**
     * Whether values of the type are ids that must be turned into names for display.
     */
    public static boolean checkTypeNeedParse(String type) {
        // Option values and browser values are both stored as ids. Number and date values are
        // shown as stored.
        return judgeBrowser(type) || judgeSelect(type);
    }

    /**
     * The kind a query compares by: Number, Date, Select, Browser or String.
     */
    public static String convertFieldType(String type) {
        // Checked in the order Number, Date, Select, Browser. An unknown name falls through to
        // "String".
        FieldType fieldType = FieldType.getFieldTypeByValue(type);
        if (NUMBER.contains(fieldType)) {
            return "Number";
        }
        if (DATE.contains(fieldType)) {
            return "Date";
        }
        if (SELECT.contains(fieldType)) {
            return "Select";
        }
        if (BROWSER.contains(fieldType)) {
            return "Browser";
        }
        return "String";
    }

    /**
     * The component type named by a key of a types-browser value; "" when it names none.
     */
    public static String getFieldType(String compKey) {
        FieldType fieldType = FieldType.getFieldTypeByValue(compKey);
        // Returns "" rather than null, so callers can concatenate or compare the result without a
        // null check.
        return fieldType == null ? "" : fieldType.value();
    }
}
