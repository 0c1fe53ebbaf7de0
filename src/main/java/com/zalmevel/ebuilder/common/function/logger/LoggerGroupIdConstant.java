/*
 * Defines the group id strings that label operation-log entries by the kind of object they belong
 * to. values() returns all five in a fixed order. getHtmlLabelName turns a group id into a
 * localized display name through SystemEnv, with built-in default text for each id.
 */
package com.zalmevel.ebuilder.common.function.logger;

import com.zalmevel.common.i18n.label.SystemEnv;

import java.util.ArrayList;
import java.util.List;

public class LoggerGroupIdConstant {

    public static String EB_TABLE = "EB_TABLE";//表格
    public static String EB_PAGE = "EB_PAGE";//页面
    public static String EB_COMPOSITION_PAGE = "EB_COMPOSITION_PAGE";//组合页面
    public static String EB_EDC = "EB_EDC";//多级填报
    public static String EB_REPORT = "EB_REPORT";//报表

    public static List<String> values() {
        // The list is rebuilt on every call, so callers can change it without affecting the
        // constants.
        List<String> list = new ArrayList<>(5);
        list.add(EB_TABLE);
        list.add(EB_PAGE);
        list.add(EB_COMPOSITION_PAGE);
        list.add(EB_EDC);
        list.add(EB_REPORT);
        return list;
    }

    public static String getHtmlLabelName(String groupId) {
        if(EB_TABLE.equals(groupId)) {
            return SystemEnv.getHtmlLabelName(55625L,"表格");
        }
        if(EB_PAGE.equals(groupId)) {
            return SystemEnv.getHtmlLabelName(54024L,"页面");
        }
        if(EB_COMPOSITION_PAGE.equals(groupId)) {
            return SystemEnv.getHtmlLabelName(91473L,"组合页面");
        }
        if(EB_EDC.equals(groupId)) {
            return SystemEnv.getHtmlLabelName(116133L,"多级填报");
        }
        if(EB_REPORT.equals(groupId)) {
            return SystemEnv.getHtmlLabelName(54204L,"报表");
        }
        // Any other value, including null, is returned unchanged, so unknown group ids are shown
        // as their raw text.
        return groupId;
    }
}
