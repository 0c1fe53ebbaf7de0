/*
 * Lists system placeholder variables, each flagged as an organization variable or not, and
 * converts between a constant and its brace-wrapped text. value() wraps the constant's name in
 * braces, and fromValue reverses that while tolerating surrounding spaces, missing braces and any
 * letter case.
 */
package com.zalmevel.ebuilder.common.enums;

/**
 * System variables usable in texts and conditions; the text form is {name}. Organization variables
 * (user, department, company, position, role, ...) stand for ids of the organization.
 */
public enum VariableEnum {
    /**
     * The boolean argument is the organization flag that isOrganization() returns.
     */
    allUserIdByPosition(true),
    allUserIdByUserSubCompanyId(true),
    allUserIdByUserSubCompanyId1(true),
    allUserIdsByUserCompanyId(true),
    allUserIdsByUserCompanyId1(true),
    allsubcompanyid0(true),
    allsubcompanyid1(true),
    allsubcompanyid2(true),
    allsubcompanyid3(true),
    allsubdepartmentid0(true),
    allsubdepartmentid1(true),
    allsubdepartmentid2(true),
    allsubdepartmentid3(true),
    allsubordinate(true),
    allsupcompanyid0(true),
    allsupcompanyid1(true),
    allsupcompanyid2(true),
    allsupcompanyid3(true),
    allsupdepartmentid0(true),
    allsupdepartmentid1(true),
    allsupdepartmentid2(true),
    allsupdepartmentid3(true),
    date(false),
    dateweek(false),
    day(false),
    day1(true),
    departmentid(true),
    departmentname(true),
    extrauserid(true),
    firstdayinthismonth(false),
    firstlevelsubcompanyid(true),
    firstlevelsubcompanyname(true),
    fri(false),
    half(false),
    hour(false),
    jobid(true),
    jobname(true),
    jobtitle(true),
    jobtitlename(true),
    lastdayinthismonth(false),
    lastmonth(false),
    lastname(false),
    lastquarter(false),
    lastweek(false),
    lastyear(false),
    loginAccount(false),
    loginid(false),
    manager(true),
    minute(false),
    mobile(false),
    mon(false),
    month(false),
    month1(true),
    quarter(false),
    roleid(true),
    rolename(true),
    sat(false),
    second(false),
    subcompanyid(true),
    subcompanyname(true),
    subordinate(true),
    sun(false),
    thismonth(false),
    thisquarter(false),
    thisweek(false),
    thisyear(false),
    thu(false),
    time(false),
    topsubcompanynodeid(true),
    tue(false),
    userid(true),
    userip(false),
    username(false),
    wed(false),
    week(false),
    weekinmonth(false),
    weekinyear(false),
    workcode(false),
    year(false),
    yearhalf(false),
    yearquarter(false);

    /**
     * Set once per constant from its declaration: true for organization-id variables such as
     * userid, and false for date and text ones such as year.
     */
    private final boolean organization;

    VariableEnum(boolean organization) {
        this.organization = organization;
    }

    /** The placeholder text, e.g. "{userid}". */
    public String value() {
        return "{" + name() + "}";
    }

    public boolean isOrganization() {
        return organization;
    }

    /** The variable of a placeholder text ("{userid}" or "userid", any case); null for none. */
    public static VariableEnum fromValue(String value) {
        if (value == null) {
            return null;
        }
        // Trimmed first, so " {userid} " resolves just as "{userid}" does.
        String v = value.trim();
        // Strips only one outer pair of braces, and only when both ends have one; "{userid" keeps
        // its brace and then matches nothing.
        if (v.startsWith("{") && v.endsWith("}")) {
            v = v.substring(1, v.length() - 1);
        }
        // A linear, case-insensitive search over all constants; for example, "{UserId}" gives
        // userid.
        for (VariableEnum e : values()) {
            if (e.name().equalsIgnoreCase(v)) {
                return e;
            }
        }
        // Unknown names such as "{foo}" end up here.
        return null;
    }
}
