// Stand-in for the platform's i18n date tools: names of relative date ranges.
package com.zalmevel.common.i18n.tool.config.date.format;

public class DateRangeConstant {

    public static final String THISWEEK = "THISWEEK";
    public static final String LASTWEEK = "LASTWEEK";
    public static final String THISMONTH = "THISMONTH";
    public static final String LASTMONTH = "LASTMONTH";
    public static final String THISQUARTER = "THISQUARTER";
    public static final String LASTQUARTER = "LASTQUARTER";
    public static final String THISYEAR = "THISYEAR";
    public static final String LASTYEAR = "LASTYEAR";

    private DateRangeConstant() {
    }
}
