/*
 * Turns date placeholders such as {today} or {lastmonth} in a text into concrete dates. replace
 * finds each {word} token, matches it against the enum constants' variables and substitutes the
 * string that getValue builds. getValue returns one date or a comma-joined start,end pair from
 * DateUtil, and the comparison function name selects the form. For NEQ each range is widened by
 * one day on both sides; for EQ the single-day constants become a same-day pair; any other
 * function name keeps the base value.
 */
package com.zalmevel.ebuilder.form.base.utils.tree;

import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.Util;

import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum DateConstant{
	
    /**
     * 今天
     */
    TODAY("{today}"),
    /**
     * 昨天
     */
    YESTERDAY("{yesterday}"),
    /**
     * 明天
     */
    TOMORROW("{tomorrow}"),
    /**
     * 本周
     */
    CURR_WEEK("{currweek}"),
    /**
     * 上周
     */
    LAST_WEEK("{lastweek}"),
    /**
     * 下周
     */
    NEXT_WEEK("{nextweek}"),
    /**
     * 本月
     */
    CURR_MONTH("{currmonth}"),
    /**
     * 上月
     */
    LAST_MONTH("{lastmonth}"),
    /**
     * 本季度
     */
    CURR_SEASON("{currseason}"),
    /**
     * 本年
     */
    CURR_YEAR("{curryear}"),
    /**
     * 去年
     */
    LAST_YEAR("{lastyear}"),
    /**
     * 下个月
     */
    NEXT_MONTH("{nextmonth}"),
    /**
     * 下一年
     */
    NEXT_YEAR("{nextyear}");

    /**
     * The placeholder token, braces included; replace compares against it exactly.
     */
    private String variable;

    DateConstant(String variable) {
        this.variable = variable;
    }

    public String variable() {
        return this.variable;
    }

    public static String replace(String text, String funcName) {
        // A text lacking either brace cannot hold a token, so it is returned unchanged before any
        // regex work.
        if (Util.isEmpty(text) || !text.contains("{") || !text.contains("}")) {
            return text;
        }

        // \w+ matches only letters, digits and underscore, so {curr week} is never found; the
        // lookup below uses equals, so {Today} is found but left unchanged.
        Pattern pattern = Pattern.compile("\\{\\w+\\}", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        Matcher matcher = pattern.matcher(text);

        String value;
        String var;
        DateConstant[] dateFormats = DateConstant.values();
        // A token that matches no constant, such as {foo}, leaves value empty and stays in the
        // text.
        while (matcher.find()) {
            var = matcher.group(0);
            value = "";
            for (DateConstant dateConstant : dateFormats) {
                if (dateConstant.variable().equals(var)) {
                    value = dateConstant.getValue(funcName);
                    // The matcher keeps scanning the original string, so rewriting text does not
                    // disturb matching; a repeated token is replaced everywhere on its first hit,
                    // and later hits change nothing.
                    text = text.replace(var, value);
                    break;
                }
            }
        }
        return text;
    }

    /**
     * funcName is compared with FuncType values ignoring case, so "NEQ" and "neq" act alike; a
     * null funcName simply keeps the base value.
     */
    public String getValue(String funcName) {
        String value = "";
        switch (this) {
            case TODAY:
                value = DateUtil.getCurrDate();

       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.getYesterday() + "," + DateUtil.getTomorrow();
       		    }else if(FuncType.EQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.getCurrDate() + "," + DateUtil.getCurrDate();
       		    }
                return value;
            case YESTERDAY:
                value = DateUtil.getYesterday();

       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.getTDate(-2) + "," + DateUtil.getCurrDate();
       		    }else if(FuncType.EQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.getYesterday() + "," + DateUtil.getYesterday();
       		    }
                return value;
            case TOMORROW:
                value = DateUtil.getTomorrow();

       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.getCurrDate() + "," + DateUtil.getTDate(2);
       		    }else if(FuncType.EQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.getTomorrow() + "," + DateUtil.getTomorrow();
       		    }
                return value;
            case CURR_WEEK:
                value = DateUtil.getFirstDayOfWeek() + "," + DateUtil.getLastDayOfWeek();

       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(DateUtil.getFirstDayOfWeek(), -1) + "," + DateUtil.addDate(DateUtil.getLastDayOfWeek(), 1);
       		    }
                return value;
            case LAST_WEEK:
                value = DateUtil.getLastWeek();
                //不等于,表示范围，需要扩大1天
                if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                	// getLastWeek yields a start,end string; splitting it lets each end move by
                	// one day, and arr[1] relies on the comma being there.
                	String[] arr = value.split(",");
                	value = DateUtil.addDate(arr[0], -1) + "," + DateUtil.addDate(arr[1], 1);
                }
                return value;
            case NEXT_WEEK:
                value = DateUtil.getNextWeek();
                //不等于,表示范围，需要扩大1天
                if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
                	String[] arr = value.split(",");
                	value = DateUtil.addDate(arr[0], -1) + "," + DateUtil.addDate(arr[1], 1);
                }
                return value;
            case CURR_MONTH:
                value = DateUtil.getDate(DateUtil.getFirstDayOfMonth()) + "," + DateUtil.getDate(DateUtil.getLastDayOfMonth());

       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(DateUtil.getDate(DateUtil.getFirstDayOfMonth()), -1) + "," + DateUtil.addDate(DateUtil.getDate(DateUtil.getLastDayOfMonth()), 1);
       		    }
                return value;
            case LAST_MONTH:
                // Calendar.add clamps the day of month, so on the 31st of a month the result is
                // the last day of the previous month, still inside that month, which is all the
                // first- and last-day helpers need.
                Calendar last = Calendar.getInstance();
                last.add(Calendar.MONTH, -1); //得到前一个月
                Date preDate = last.getTime();

                value = DateUtil.getDate(DateUtil.getFirstDayOfMonth(preDate)) + "," + DateUtil.getDate(DateUtil.getLastDayOfMonth(preDate));

       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(DateUtil.getDate(DateUtil.getFirstDayOfMonth(preDate)), -1) + ","
       		    	 + DateUtil.addDate(DateUtil.getDate(DateUtil.getLastDayOfMonth(preDate)), 1);
       		    }
                return value;
            case CURR_SEASON:
                Calendar today = Calendar.getInstance();
                int month = today.get(Calendar.MONTH) + 1;
                // Calendar.MONTH counts from 0, hence the +1 above; (month - 1) / 3 + 1 maps
                // months 1-3 to 1 and 10-12 to 4, so month 8 gives 7 / 3 + 1 = 3.
                int season = (month - 1) / 3 + 1; //1.2.3季度;4代表第4季度
                value = DateUtil.getSeasonStart(season) + "," + DateUtil.getSeasonEnd(season);


       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(DateUtil.getSeasonStart(season), -1) + ","
       		    	+ DateUtil.addDate(DateUtil.getSeasonEnd(season), 1);
       		    }
                return value;
            case CURR_YEAR:
                String year = DateUtil.getCurrentYear();
                // Year bounds are built as literal year-01-01 and year-12-31 strings rather than
                // taken from a helper.
                value = year + "-01-01" + "," + year + "-12-31";
       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(year + "-01-01", -1) + ","
       		    	+ DateUtil.addDate(year + "-12-31", 1);
       		    }
                return value;
            case LAST_YEAR:
                // The year text is parsed, decremented and turned back into text, so year N
                // becomes N-1; NEXT_YEAR below adds 1 the same way.
                year = Util.getIntValue(DateUtil.getCurrentYear()) - 1 + "";
                value = year + "-01-01" + "," + year + "-12-31";
       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(year + "-01-01", -1) + ","
       		    	+ DateUtil.addDate(year + "-12-31", 1);
       		    }
                return value;
            case NEXT_MONTH:
                // Same clamping as LAST_MONTH: adding one month on the 31st still lands inside the
                // next month.
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, 1); //得到后一个月
                Date nextDate = calendar.getTime();

                value = DateUtil.getDate(DateUtil.getFirstDayOfMonth(nextDate)) + "," + DateUtil.getDate(DateUtil.getLastDayOfMonth(nextDate));

       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(DateUtil.getDate(DateUtil.getFirstDayOfMonth(nextDate)), -1) + "," 
       		    	+ DateUtil.addDate(DateUtil.getDate(DateUtil.getLastDayOfMonth(nextDate)), 1);
       		    }
                return value;
            case NEXT_YEAR:
                year = Util.getIntValue(DateUtil.getCurrentYear()) + 1 + "";
                value = year + "-01-01" + "," + year + "-12-31";
       		 	//不等于,表示范围，需要扩大1天
       		    if(FuncType.NEQ.value().equalsIgnoreCase(funcName)) {
       		    	value = DateUtil.addDate(year + "-01-01", -1) + ","
       		    	+ DateUtil.addDate(year + "-12-31", 1);
       		    }
                return value;
        }

        // Every case returns inside the switch, so this line is reached only if the switch matches
        // no case.
        return "";
    }
    
    
}
