/*
 * Replaces brace-delimited placeholders in a text with values for a user and their organisation,
 * the current date and time, and parameters from the caller, the HTTP request and thread-bound
 * holders. Each build method resets the working text through init. It then runs one or more of the
 * org, date and page passes, all of which funnel into replace, and get returns the result. The
 * text being rewritten lives in two instance StringBuilders, so one instance should serve one
 * build at a time. Values are supplied through ValueGetter lambdas that run only when their
 * placeholder is found.
 */
package com.zalmevel.ebuilder.common.variable;

import com.zalmevel.common.elog.threadlocal.ElogThreadLocal;
import com.zalmevel.common.i18n.tool.config.date.format.DateRangeConstant;
import com.zalmevel.common.i18n.tool.config.date.format.DateRangeTransformer;
import com.zalmevel.ebuilder.common.enums.VariableEnum;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.IpUtil;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.teams.security.context.TenantContext;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.vo.UserWrapper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 系统变量值替换类
 * 组织信息变量、日期变量、页面变量可以单独配置使用
 **/
public class DynamicParamsBuilder {
    private static final Logger log = LoggerFactory.getLogger(DynamicParamsBuilder.class);

    /**
     * Working text that receives every substitution and is returned by get.
     */
    private StringBuilder builder;
    /**
     * Lower-cased copy of the starting text, kept the same length as builder. replace searches it
     * first and writes each value into both at the same span, so the indexes stay aligned.
     * Inserted values are not lower-cased.
     */
    private StringBuilder lowerCaseBuilder;

    /**
     * Replaces every occurrence of from, left to right. A lowercase from such as "{name}" also
     * matches "{Name}" through the lower-cased copy. A from with capitals finds nothing there and
     * falls back to an exact-case search in builder. The getter runs once per occurrence, and
     * never when from is absent.
     */
    public DynamicParamsBuilder replace(String from, ValueGetter getter) {
        int formIndex = 0;
        boolean hasNext = true;
        while (hasNext) {
            int start = lowerCaseBuilder.indexOf(from, formIndex);
            if (start == -1) {
                start = builder.indexOf(from, formIndex);
            }

            if (start > -1) {
                int end = start + from.length();
                try {
                    String value = getter.get();
                    // Both builders take the same value over the same span, which keeps their
                    // indexes in step for the next search.
                    builder.replace(start, end, value);
                    lowerCaseBuilder.replace(start, end, value);
                    // Resuming after the inserted value means it is never rescanned, so a value
                    // containing from cannot loop. For example, from "{a}" with value "{a}x" on
                    // "{a}{a}": the first match gives "{a}x{a}" and end 4, the next search starts
                    // at 4, and the result is "{a}x{a}x".
                    end = start + value.length();
                } catch (Exception e) {
                    // This runs if the getter throws, or returns null so that
                    // StringBuilder.replace throws. The error is only logged, neither builder
                    // changes, end stays just past the placeholder, and the placeholder text is
                    // kept.
                    log.error("err", e);
                }
                formIndex = end;
            } else {
                hasNext = false;
            }
        }
        return this;
    }

    /**
     * Returns the text with all substitutions made so far; the passes also read it to decide
     * whether any braces remain.
     */
    public String get() {
        return builder.toString();
    }

    /**
     * Must run before any replace, and a null content fails on toLowerCase. Every build method
     * calls it, so reusing an instance drops earlier results.
     */
    public DynamicParamsBuilder init(String content) {
        this.builder = new StringBuilder(content);
        this.lowerCaseBuilder = new StringBuilder(content.toLowerCase());
        return this;
    }

    /**
     * 组织和登录用户属性,不包括浏览按钮传参
     * @param content
     * @param params
     * @return
     */
    public DynamicParamsBuilder build(String content, Map params) {
        // Substitutes the given map first, then runs the full org, date and page passes for the
        // current user and tenant on the result.
        this.init(content);

        Set<String> keys = params.keySet();
        keys.stream().forEach(key -> {
            // Keys are lower-cased so each matches its placeholder in any case; for example, key
            // "Name" matches "{NAME}". The raw map's keys are treated as strings.
            replace("{" + key.toLowerCase() + "}", () -> {
                return Util.null2String(params.get(key));
            });
        });


        // Goes through build(String), which calls init again on the partly replaced text. Map
        // values are already in place, and placeholders inside them are resolved too, because this
        // is a fresh pass over the whole text.
        this.build(this.get());
        return this;
    }

    /**
     * 组织和登录用户属性,不包括浏览按钮传参
     * @param content
     * @return
     */
    public DynamicParamsBuilder build(String content) {
        // Takes the employee from UserContext and the tenant from TenantContext.
        return build(content, UserContext.getUserId(), TenantContext.getCurrentTenantKey());
    }

    /**
     * 组织和登录用户属性,不包括浏览按钮传参
     * @param content   包含动态变量值的字符串
     * @param employeeId    员工id
     * @param tenantKey     租户key
     * @return
     */
    public DynamicParamsBuilder build(String content, Long employeeId, String tenantKey) {
        // Empty page and system maps, so only user, date and request-bound values are substituted.
        return build(content, Collections.EMPTY_MAP, Collections.EMPTY_MAP, employeeId, tenantKey);
    }

    public DynamicParamsBuilder build4OrgVariable(String content,
                                                  Map<String, String> sysParams,
                                                  Long employeeId, String tenantKey) {
        // Runs the org pass only: user placeholders and sysParams, with no date or page values.
        this.init(content);
        this.replaceOrgVariable(sysParams, employeeId, tenantKey);
        return this;
    }

    /**
     * 日期属性
     * @param content  包含动态变量值的字符串
     * @return
     */
    public DynamicParamsBuilder build4DateVariable(String content) {
        // Runs the date pass only, including the offset forms such as "{date:+1}".
        this.init(content);
        this.replaceDateVariable();
        return this;
    }

    /**
     * 页面属性
     * @param content   包含动态变量值的字符串
     * @param params 页面参数
     * @return
     */
    public DynamicParamsBuilder build4PageVariable(String content, Map<String, String> params) {
        // Runs the page pass only: the params map followed by request-bound sources.
        this.init(content);
        this.replacePageVariable(params);
        return this;
    }

    /**
     * 执行变量替换
     *
     * @param content  包含动态变量值的字符串
     * @param params 页面参数
     * @param sysParams 系统参数
     * @param employeeId    员工id
     * @param tenantKey     租户key
     * @return
     */
    public DynamicParamsBuilder build(String content, Map<String, String> params,
                                      Map<String, String> sysParams, Long employeeId, String tenantKey) {
        // Order matters because a replaced placeholder is gone. For the same placeholder text,
        // user values and sysParams win over date values, and date values win over page and
        // request values.
        this.init(content);
        this.replaceOrgVariable(sysParams, employeeId, tenantKey);
        this.replaceDateVariable();
        this.replacePageVariable(params);
        return this;
    }

    /**
     * 页面变量值替换
     *
     * @param params
     */
    private void replacePageVariable(Map<String, String> params) {
        // Skips the pass when the text lacks either brace.
        if (!needParse(this.get())) {
            return;
        }

        if (params != null) {
            params.forEach((k, v) -> {
                // Keys are used as given, so an uppercase key matches only a placeholder of the
                // same case, while a lowercase key matches any case.
                replace(String.format("{%s}", k), () -> v);
            });
        }

        //页面参数替换
        ServletRequestAttributes sra = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        // RequestContextHolder gives null when no request is bound to the thread; that skips the
        // request parameters and the user IP.
        if (sra != null) {
            HttpServletRequest request = sra.getRequest();
            Enumeration<String> pNames = request.getParameterNames();
            while (pNames.hasMoreElements()) {
                String pName = pNames.nextElement();
                // getParameter returns the first value of a multi-valued parameter.
                String pValue = request.getParameter(pName);
                replace(String.format("{%s}", pName), () -> pValue);
            }

            // The user IP comes from IpUtil on the same request.
            replace(VariableEnum.userip.value(), () -> IpUtil.getRealIp(request));
        }

        //记录日志时的请求数据
        Map<String, Object> requestBody = ElogThreadLocal.getRequestBody();
        // Request body values are applied after the HTTP parameters, so a key present in both
        // takes the HTTP parameter value.
        if (requestBody != null) {
            requestBody.forEach((key, value) -> replace(String.format("{%s}", key), () -> Util.null2String(value)));
        }

        //浏览按钮传参
        Map<String, String> requestParams = RequestParamsHolder.getRequestParams();
        // Browse-button parameters come last and fill only the placeholders that the earlier
        // sources left.
        if (requestParams != null) {
            for (String key : requestParams.keySet()) {
                replace(String.format("{%s}", key), () -> requestParams.get(key));
            }
        }
    }

    /**
     * 日期变量值替换
     */
    private void replaceDateVariable() {
        // Same brace check as the other passes.
        if (!needParse(this.get())) {
            return;
        }

        // One transformer serves all the range lambdas below, and it is queried only when a
        // matching placeholder is found.
        DateRangeTransformer dateRangeTransformer = new DateRangeTransformer();

        replace(VariableEnum.date.value(), () -> DateUtil.getCurrDate());
        replace(VariableEnum.time.value(), () -> DateUtil.getCurrTime());
        replace(VariableEnum.year.value(), () -> DateUtil.getCurrentYear());
        // Drops the first five characters of getCurrentMonth().
        replace(VariableEnum.month.value(), () -> DateUtil.getCurrentMonth().substring(5));
        //本季度
        replace(VariableEnum.yearquarter.value(), () -> DateUtil.curQuarterMove(0));
        //当前季度
        replace(VariableEnum.quarter.value(), () -> {
            // Same range as yearquarter, split on the comma, with the first five characters cut
            // from each end.
            String dataRange = DateUtil.curQuarterMove(0);
            String[] array = dataRange.split(",");
            return array[0].substring(5) + "," + array[1].substring(5);
        });
        //季度
        replace(VariableEnum.thisquarter.value(), () -> DateUtil.getCurrQuarter());
        //本月第一天
        replace(VariableEnum.firstdayinthismonth.value(), () -> DateUtil.getFirstDayOfMonthStr());
        //本月最后一天
        replace(VariableEnum.lastdayinthismonth.value(), () -> DateUtil.getLastDayOfMonthStr());
        //本半年
        replace(VariableEnum.yearhalf.value(), () -> DateUtil.currHalfYearMove(0));
        //当前半年
        replace(VariableEnum.half.value(), () -> {
            // Same range as yearhalf, split on the comma, with the first five characters cut from
            // each end.
            String dataRange = DateUtil.currHalfYearMove(0);
            String[] array = dataRange.split(",");
            return array[0].substring(5) + "," + array[1].substring(5);
        });
        //当前周
        replace(VariableEnum.week.value(), () -> {
            // Keeps characters 5 to 10 of each end of this week's range, while thisweek below
            // keeps characters 0 to 10.
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.THISWEEK);
            return currWeekDateRange[0].substring(5, 10) + "," + currWeekDateRange[1].substring(5, 10);
        });
        //本周
        replace(VariableEnum.thisweek.value(), () -> {
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.THISWEEK);
            return currWeekDateRange[0].substring(0, 10) + "," + currWeekDateRange[1].substring(0, 10);
        });
        //本月
        replace(VariableEnum.thismonth.value(), () -> {
            // This and the ranges that follow share one shape: the first ten characters of the
            // start and the end, joined by a comma.
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.THISMONTH);
            return currWeekDateRange[0].substring(0, 10) + "," + currWeekDateRange[1].substring(0, 10);
        });
        //今年
        replace(VariableEnum.thisyear.value(), () -> {
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.THISYEAR);
            return currWeekDateRange[0].substring(0, 10) + "," + currWeekDateRange[1].substring(0, 10);
        });
        //上周
        replace(VariableEnum.lastweek.value(), () -> {
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.LASTWEEK);
            return currWeekDateRange[0].substring(0, 10) + "," + currWeekDateRange[1].substring(0, 10);
        });
        //上月
        replace(VariableEnum.lastmonth.value(), () -> {
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.LASTMONTH);
            return currWeekDateRange[0].substring(0, 10) + "," + currWeekDateRange[1].substring(0, 10);
        });
        //上季度
        replace(VariableEnum.lastquarter.value(), () -> {
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.LASTQUARTER);
            return currWeekDateRange[0].substring(0, 10) + "," + currWeekDateRange[1].substring(0, 10);
        });
        //去年
        replace(VariableEnum.lastyear.value(), () -> {
            String[] currWeekDateRange = dateRangeTransformer.getDateRange(DateRangeConstant.LASTYEAR);
            return currWeekDateRange[0].substring(0, 10) + "," + currWeekDateRange[1].substring(0, 10);
        });

        // day, hour, minute and second are fixed character slices of the current date or time
        // strings.
        replace(VariableEnum.day.value(), () -> DateUtil.getCurrDate().substring(8));
        // month1 and day1 convert the two-character slice to an int, which drops a leading zero;
        // for example, "05" becomes "5".
        replace(VariableEnum.month1.value(), () -> Util.getIntValue(DateUtil.getCurrentMonth().substring(5)) + "");
        replace(VariableEnum.day1.value(), () -> Util.getIntValue(DateUtil.getCurrentDate().substring(8)) + "");
        replace(VariableEnum.hour.value(), () -> DateUtil.getCurrTime().substring(0, 2));
        replace(VariableEnum.minute.value(), () -> DateUtil.getCurrTime().substring(3, 5));
        replace(VariableEnum.second.value(), () -> DateUtil.getCurrTime().substring(6));

        // mon through sun step 0 to 6 days from DateUtil.getFirstDayOfWeek().
        replace(VariableEnum.mon.value(), () -> DateUtil.getFirstDayOfWeek());
        replace(VariableEnum.tue.value(), () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 1));
        replace(VariableEnum.wed.value(), () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 2));
        replace(VariableEnum.thu.value(), () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 3));
        replace(VariableEnum.fri.value(), () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 4));
        replace(VariableEnum.sat.value(), () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 5));
        replace(VariableEnum.sun.value(), () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 6));

        //当前星期
        replace(VariableEnum.dateweek.value(), () -> {
            // Takes the current weekday value straight from DateUtil.
            return DateUtil.getDayOfWeek();
        });

        //当前月的第几周
        replace(VariableEnum.weekinmonth.value(), () -> {
            // The week number within the month passes through Util.null2String before insertion.
            return Util.null2String(DateUtil.getWeekInMonth());
        });

        //当前年的第几周
        replace(VariableEnum.weekinyear.value(), () -> {
            // The week number within the year passes through Util.null2String in the same way.
            return Util.null2String(DateUtil.getWeekInYear());
        });

        // Checked again because the fixed replacements above may have consumed every brace, which
        // makes the regex scan unnecessary.
        if (!needParse(this.get())) {
            return;
        }
        //带偏移量的日期变量，如 {date:+1}
        String reg = "\\{([a-zA-Z]*):(\\+|-)([0-9]*)\\}";
        // Matches letters, a colon, one sign and digits inside braces, for example "{date:+1}" or
        // "{recentdays:-7}". The slicing below relies on each match including its braces. The
        // digits may be empty, as in "{date:+}".
        List<String> matchList = Util.matchAll(this.get(), reg, 0, -1);
        if (matchList.size() > 0) {
            for (String match : matchList) {
                // type is the text between '{' and ':', and numStr runs from after ':' up to the
                // closing brace. For example, "{date:+1}" gives type "date" and numStr "+1".
                String type = match.substring(1, match.indexOf(":"));
                String numStr = match.substring(match.indexOf(":") + 1, match.length() - 1);
                int num;
                // A leading '+' is removed before conversion while '-' is kept, so "+1" gives 1
                // and "-3" gives -3.
                if (numStr.startsWith("+")) {
                    num = Util.getIntValue(numStr.substring(1), 0);
                } else {
                    num = Util.getIntValue(numStr, 0);
                }

                // type is matched case-sensitively, so unknown types such as "{Date:+1}" or
                // "{foo:-2}" stay in the text. A repeated match is harmless, because the first
                // replace already consumed every occurrence.
                switch (type) {
                    case "date":
                        // Moves the current date by num days.
                        replace(match, () -> DateUtil.dayMove(DateUtil.getCurrentDate(), num));
                        break;

                    case "recentdays":
                        replace(match, () -> {
                            String currentDate = DateUtil.getCurrentDate();
                            // Ranges are inclusive and always contain today. +7 runs from today to
                            // today+6, -7 from today-6 to today, and 0 is today alone.
                            if (num == 0) {
                                return currentDate + "," + currentDate;
                            }
                            String offsetData = DateUtil.dayMove(currentDate, num);
                            return num > 0 ? (currentDate + "," + DateUtil.dayMove(offsetData, -1)) :
                                    DateUtil.dayMove(offsetData, 1) + "," + currentDate;
                        });
                        break;

                    case "yearmonth":
                        // The two-argument monthMove moves the current date by num months.
                        replace(match, () -> DateUtil.monthMove(DateUtil.getCurrentDate(), num));
                        break;

                    case "recentmonths":
                        replace(match, () -> {
                            String currentDate = DateUtil.getCurrentDate();
                            if (num == 0) {
                                return currentDate + "," + currentDate;
                            }
                            // Same shape in months: +1 ends the day before the same date next
                            // month, and -1 starts the day after the same date last month.
                            String offsetData = DateUtil.monthMove(currentDate, num, "yyyy-MM-dd");
                            return num > 0 ? (currentDate + "," + DateUtil.dayMove(offsetData, -1)) :
                                    DateUtil.dayMove(offsetData, 1) + "," + currentDate;
                        });
                        break;

                    case "recentyears":
                        replace(match, () -> {
                            String currentDate = DateUtil.getCurrentDate();
                            if (num == 0) {
                                return currentDate + "," + currentDate;
                            }
                            // Years are counted as num*12 months and then handled like
                            // recentmonths.
                            String offsetData = DateUtil.monthMove(currentDate, num * 12, "yyyy-MM-dd");
                            return num > 0 ? (currentDate + "," + DateUtil.dayMove(offsetData, -1)) :
                                    DateUtil.dayMove(offsetData, 1) + "," + currentDate;
                        });
                        break;

                    case "yearquarter":
                        // Shifts the quarter range by num quarters; 0 matches the plain
                        // yearquarter value.
                        replace(match, () -> DateUtil.curQuarterMove(num));
                        break;

                    case "yearhalf":
                        // Shifts the half-year range by num halves in the same way.
                        replace(match, () -> DateUtil.currHalfYearMove(num));
                        break;

                    case "year":
                        // Adds num years to a fresh Calendar and keeps only the year number; for
                        // example, -1 gives the previous year.
                        replace(match, () -> Util.null2String(DateUtil.addYear(Calendar.getInstance(),num).get(Calendar.YEAR)));
                        break;

                    case "mon":
                        // Weekday offsets count days, not weeks. "{mon:+7}" is the same weekday
                        // next week, while "{tue:+1}" lands on this week's wed day.
                        replace(match, () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), num));
                        break;
                    case "tue":
                        replace(match, () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 1 + num));
                        break;
                    case "wed":
                        replace(match, () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 2 + num));
                        break;
                    case "thu":
                        replace(match, () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 3 + num));
                        break;
                    case "fri":
                        replace(match, () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 4 + num));
                        break;
                    case "sat":
                        replace(match, () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 5 + num));
                        break;
                    case "sun":
                        replace(match, () -> DateUtil.dayMove(DateUtil.getFirstDayOfWeek(), 6 + num));
                        break;
                }
            }
        }
    }

    /**
     * 组织和用户属性值替换
     *
     * @param sysParams
     */
    private void replaceOrgVariable(Map<String, String> sysParams, Long employeeId, String tenantKey) {
        // Same brace check as the other passes.
        if (!needParse(this.get())) {
            return;
        }
        UserWrapper user = UserContext.getUser(employeeId);
        // When Util.isEmpty reports no user for employeeId, the placeholders listed here are
        // blanked. topsubcompanynodeid and the allUserId placeholders, which appear only in the
        // other branch, are left as they are.
        if (Util.isEmpty(user)) {
            replace(VariableEnum.userid.value(), () -> "");
            replace(VariableEnum.lastname.value(), () -> "");
            replace(VariableEnum.username.value(), () -> "");
            replace(VariableEnum.workcode.value(), () -> "");
            replace(VariableEnum.loginid.value(), () -> "");
            replace(VariableEnum.mobile.value(), () -> "");
            replace(VariableEnum.loginAccount.value(), () -> "");
            replace(VariableEnum.subcompanyid.value(), () -> "");
            replace(VariableEnum.subcompanyname.value(), () -> "");
            replace(VariableEnum.departmentid.value(), () -> "");
            replace(VariableEnum.allsubdepartmentid0.value(), () -> "");
            replace(VariableEnum.allsubdepartmentid1.value(), () -> "");
            replace(VariableEnum.allsubdepartmentid2.value(), () -> "");
            replace(VariableEnum.allsubdepartmentid3.value(), () -> "");
            replace(VariableEnum.allsubcompanyid0.value(), () -> "");
            replace(VariableEnum.allsubcompanyid1.value(), () -> "");
            replace(VariableEnum.allsubcompanyid2.value(), () -> "");
            replace(VariableEnum.allsubcompanyid3.value(), () -> "");
            replace(VariableEnum.allsupdepartmentid0.value(), () -> "");
            replace(VariableEnum.allsupdepartmentid1.value(), () -> "");
            replace(VariableEnum.allsupdepartmentid2.value(), () -> "");
            replace(VariableEnum.allsupdepartmentid3.value(), () -> "");
            replace(VariableEnum.allsupcompanyid0.value(), () -> "");
            replace(VariableEnum.allsupcompanyid1.value(), () -> "");
            replace(VariableEnum.allsupcompanyid2.value(), () -> "");
            replace(VariableEnum.allsupcompanyid3.value(), () -> "");
            replace(VariableEnum.departmentname.value(), () -> "");
            replace(VariableEnum.jobtitle.value(), () -> "");
            replace(VariableEnum.jobtitlename.value(), () -> "");
            replace(VariableEnum.manager.value(), () -> "");
            replace(VariableEnum.subordinate.value(), () -> "");
            replace(VariableEnum.allsubordinate.value(), () -> "");
            replace(VariableEnum.jobid.value(), () -> "");
            replace(VariableEnum.jobname.value(), () -> "");
            replace(VariableEnum.roleid.value(), () -> "");
            replace(VariableEnum.rolename.value(), () -> "");
            replace(VariableEnum.extrauserid.value(), () -> "");
            replace(VariableEnum.firstlevelsubcompanyid.value(), () -> "");
            replace(VariableEnum.firstlevelsubcompanyname.value(), () -> "");
        } else {
            // Lookups below run inside getters, so UserContext queries happen only for
            // placeholders present in the text, once per occurrence.
            String userid = String.valueOf(user.getId());
            replace(VariableEnum.userid.value(), () -> userid);
            replace(VariableEnum.lastname.value(), () -> Util.null2String(user.getLastName()));
            replace(VariableEnum.username.value(), () -> Util.null2String(user.getLastName()));
            replace(VariableEnum.workcode.value(), () -> Util.null2String(user.getWorkCode()));
            // loginid, jobtitle and jobtitlename are blanked even when the user is known.
            replace(VariableEnum.loginid.value(), () -> "");
            // These method references skip null2String, so a null mobile or login account makes
            // StringBuilder.replace throw. replace logs the error and keeps the placeholder.
            replace(VariableEnum.mobile.value(), user::getMobile);
            replace(VariableEnum.loginAccount.value(), user::getLoginAccount);
            replace(VariableEnum.subcompanyid.value(), () -> Util.null2String(user.getSubCompanyId()));
            replace(VariableEnum.subcompanyname.value(), () -> Util.null2String(user.getSubCompanyName()));
            replace(VariableEnum.departmentid.value(), () -> Util.null2String(user.getDepartmentId()));
            // Suffixes 0 to 3 pair with the boolean arguments (false,true), (true,true),
            // (false,false) and (true,false) for the department and super lookups.
            replace(VariableEnum.allsubdepartmentid0.value(), () -> UserContext.findChildDepartmentByDepartId(user.getDepartmentId(), false, true, tenantKey));
            replace(VariableEnum.allsubdepartmentid1.value(), () -> UserContext.findChildDepartmentByDepartId(user.getDepartmentId(), true, true, tenantKey));
            replace(VariableEnum.allsubdepartmentid2.value(), () -> UserContext.findChildDepartmentByDepartId(user.getDepartmentId(), false, false, tenantKey));
            replace(VariableEnum.allsubdepartmentid3.value(), () -> UserContext.findChildDepartmentByDepartId(user.getDepartmentId(), true, false, tenantKey));
            // The sub-company variants follow the same suffix order, but 0 and 1 call the
            // two-argument overload.
            replace(VariableEnum.allsubcompanyid0.value(), () -> UserContext.getAllSubCompanyIds(user.getSubCompanyId(), false, tenantKey));
            replace(VariableEnum.allsubcompanyid1.value(), () -> UserContext.getAllSubCompanyIds(user.getSubCompanyId(), true, tenantKey));
            replace(VariableEnum.allsubcompanyid2.value(), () -> UserContext.getAllSubCompanyIds(user.getSubCompanyId(), false, false, tenantKey));
            replace(VariableEnum.allsubcompanyid3.value(), () -> UserContext.getAllSubCompanyIds(user.getSubCompanyId(), true, false, tenantKey));
            replace(VariableEnum.allsupdepartmentid0.value(), () -> UserContext.getSupersDepartmentIds(user.getDepartmentId(), false, true, tenantKey));
            replace(VariableEnum.allsupdepartmentid1.value(), () -> UserContext.getSupersDepartmentIds(user.getDepartmentId(), true, true, tenantKey));
            replace(VariableEnum.allsupdepartmentid2.value(), () -> UserContext.getSupersDepartmentIds(user.getDepartmentId(), false, false, tenantKey));
            replace(VariableEnum.allsupdepartmentid3.value(), () -> UserContext.getSupersDepartmentIds(user.getDepartmentId(), true, false, tenantKey));
            replace(VariableEnum.allsupcompanyid0.value(), () -> UserContext.getSupersSubCompanyIds(user.getSubCompanyId(), false, true, tenantKey));
            replace(VariableEnum.allsupcompanyid1.value(), () -> UserContext.getSupersSubCompanyIds(user.getSubCompanyId(), true, true, tenantKey));
            replace(VariableEnum.allsupcompanyid2.value(), () -> UserContext.getSupersSubCompanyIds(user.getSubCompanyId(), false, false, tenantKey));
            replace(VariableEnum.allsupcompanyid3.value(), () -> UserContext.getSupersSubCompanyIds(user.getSubCompanyId(), true, false, tenantKey));
            replace(VariableEnum.topsubcompanynodeid.value(), () -> UserContext.getAfterRootSubCompanyIds(user.getSubCompanyId(), tenantKey));
            replace(VariableEnum.departmentname.value(), () -> Util.null2String(user.getDepartmentName()));
            replace(VariableEnum.jobtitle.value(), () -> "");
            replace(VariableEnum.jobtitlename.value(), () -> "");
            replace(VariableEnum.manager.value(), () -> Util.null2String(user.getManager()));
            // No employee or tenant is passed here, unlike the other lookups, so employeeId does
            // not take part.
            replace(VariableEnum.subordinate.value(), () -> UserContext.getSubordinate());
            replace(VariableEnum.allsubordinate.value(), () -> UserContext.getAllSubordinate());
            // The department id is wrapped in a one-element list for getAllUserIdByCompanyids.
            replace(VariableEnum.allUserIdsByUserCompanyId.value(), () -> UserContext.getAllUserIdByCompanyids(Arrays.asList(user.getDepartmentId()), false, tenantKey));
            replace(VariableEnum.allUserIdsByUserCompanyId1.value(), () -> UserContext.getAllUserIdByCompanyids(Arrays.asList(user.getDepartmentId()), true, tenantKey));
            replace(VariableEnum.allUserIdByUserSubCompanyId.value(), () -> UserContext.getAllUserIdBySubcompanyids(user.getSubCompanyId(), false, tenantKey));
            replace(VariableEnum.allUserIdByUserSubCompanyId1.value(), () -> UserContext.getAllUserIdBySubcompanyids(user.getSubCompanyId(), true, tenantKey));
            replace(VariableEnum.allUserIdByPosition.value(), () -> UserContext.getAllUserIdByPosition(user.getUser().getPositionId(), tenantKey));
            replace(VariableEnum.jobid.value(), () -> Util.null2String(user.getUser().getPositionId()));
            replace(VariableEnum.jobname.value(), () -> user.getPositionName());
            // Role ids, role names and extra ids are looked up by employeeId rather than through
            // the user object.
            replace(VariableEnum.roleid.value(), () -> UserContext.getUserRoleIds(employeeId, tenantKey));
            replace(VariableEnum.rolename.value(), () -> UserContext.getUserRoleNames(employeeId, tenantKey));
            replace(VariableEnum.extrauserid.value(), () -> UserContext.getUserExtraIds(employeeId, tenantKey));
            // getFirstLevelSubCompany is called separately for the id and the name, so a text
            // holding both placeholders queries twice.
            replace(VariableEnum.firstlevelsubcompanyid.value(), () -> Util.null2String(UserContext.getFirstLevelSubCompany(user.getSubCompanyId(), tenantKey).getId()));
            replace(VariableEnum.firstlevelsubcompanyname.value(), () -> Util.null2String(UserContext.getFirstLevelSubCompany(user.getSubCompanyId(), tenantKey).getName()));
        }

        //替换额外属性
        if (sysParams != null) {
            // sysParams run after the user placeholders, so a key whose placeholder was already
            // filled above never takes its sysParams value.
            sysParams.forEach((k, v) -> {
                replace(String.format("{%s}", k), () -> v);
            });
        }
    }

    private boolean needParse(String text) {
        // A cheap pre-check that is true for a text holding at least one '{' and one '}' in any
        // order; "}{" passes, while "{a" does not.
        return Util.isNotEmpty(text) && text.contains("{") && text.contains("}");
    }

    public static String parse(String text) {
        // Shortcut that builds for the current user and tenant with no page or system maps and
        // returns the text.
        return new DynamicParamsBuilder().build(text).get();
    }

    /**
     * Supplies a replacement value lazily. replace calls it once per found occurrence and catches
     * any exception it throws.
     */
    public interface ValueGetter {
        String get() throws Exception;
    }
}
