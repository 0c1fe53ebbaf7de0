// Stand-in for FormFieldDataFormatEnum of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.ebuilder.component;

import java.util.Locale;

/**
 * The data format of a form field's value, as other modules read it: text, number, date, time,
 * date and time, option, browser (records of another module) or file.
 */
public enum FormFieldDataFormatEnum {
    string, number, date, time, datetime, option, browser, file;

    /** The data format of the values of a component (by its key, e.g. "NumberComponent" is number). */
    public static FormFieldDataFormatEnum getFormat(String componentKey) {
        String key = componentKey == null ? "" : componentKey.toLowerCase(Locale.ROOT);
        if (key.contains("number") || key.equals("money") || key.equals("raty") || key.contains("percent")) {
            return number;
        }
        if (key.equals("datetimecomponent") || key.equals("datetime")) {
            return datetime;
        }
        if (key.startsWith("date")) {
            return date;
        }
        if (key.startsWith("time")) {
            return time;
        }
        if (key.contains("file") || key.contains("image") && !key.contains("box")) {
            return file;
        }
        if (key.contains("select") || key.contains("radio") || key.contains("checkbox") || key.equals("cascader")
                || key.equals("matrixcomponent")) {
            return option;
        }
        if (key.equals("employee") || key.equals("department") || key.equals("subcompany") || key.equals("ebuilder")
                || key.contains("browser") || key.equals("relatedocument") || key.equals("relateworkflow")) {
            return browser;
        }
        return string;
    }
}
