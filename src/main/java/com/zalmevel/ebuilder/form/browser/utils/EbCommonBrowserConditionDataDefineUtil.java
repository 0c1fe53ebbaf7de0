/*
 * Turns a browser request's parameter map into a MyBatis-Plus QueryWrapper that filters form
 * fields. It reads a name search, whether detail fields are wanted, HRM types, component keys to
 * include or exclude, and text-only or single-select-only flags. Each condition is added only when
 * its input is present or true.
 */
package com.zalmevel.ebuilder.form.browser.utils;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 字段浏览按钮的查询条件工具
 */
@Component
public class EbCommonBrowserConditionDataDefineUtil {

    @Autowired
    private EbCommonFieldBrowserUtil ebCommonfieldBrowserUtil;

    public QueryWrapper<String> getFieldBrowserFilterSql(Map<String, Object> params) {
        QueryWrapper<String> sqlQw = new QueryWrapper<>();

        String inComponentKeys = Util.null2String(params.get("inComponentKeys"));
        String filterComponentKeys = Util.null2String(params.get("filterComponentKeys"));
        boolean onlyTextField = Util.getBooleanValue(Util.null2String(params.get("onlyTextField")));
        boolean onlySingleSelect = Util.getBooleanValue(Util.null2String(params.get("onlySingleSelect")));
        String fieldName = "";// 组件名称
        if (params.get("searchValue") != null) {
            fieldName = params.get("searchValue") + "";
        }
        // A non-empty quickSearchDatas map overrides searchValue; if that map lacks fieldName, the
        // name filter becomes empty.
        HashMap<String, String> quickSearchMap = params.get("quickSearchDatas") == null ? new HashMap<>() : (HashMap<String, String>)params.get("quickSearchDatas");
        if (Util.isNotEmpty(quickSearchMap)) {
            fieldName = quickSearchMap.get("fieldName") == null ? "" : quickSearchMap.get("fieldName") + "";
        }
        String hrmType = "";
        if (params.get("hrmType") != null) {
            hrmType = params.get("hrmType") + "";
        }
        // The helper's result is split on commas for the type IN condition, and an empty result
        // adds no type filter.
        hrmType = ebCommonfieldBrowserUtil.getHrmTypeForsql(hrmType);
        boolean needDetailFields = Util.getBooleanValue(Util.null2String(params.get("needDetailFields")));
        String fromType = "";
        if (params.get("fromType") != null) {
            fromType = params.get("fromType") + "";
        }
        boolean isFromMessage = "message".equals(fromType);

        // Rows with a sub_form_id are excluded unless needDetailFields is true or fromType is
        // "message".
        boolean searchDetailField = needDetailFields || isFromMessage;

        // MyBatis-Plus skips a condition whose leading boolean is false, so absent parameters add
        // no SQL.
        sqlQw

            // 1。 查询
            .like(Util.isNotEmpty(fieldName), "show_name", SecurityUtil.ecodeForSql(fieldName))
            // 如果是主表弹框不需要明细字段
            .isNull(!searchDetailField, "sub_form_id")

            .in(Util.isNotEmpty(hrmType), "type", Arrays.asList(hrmType.split(",")));;

        // The checks are substring tests on the raw comma-separated string and run in order. With
        // "Text,Employee", only the Employee branch runs and id 1 is not added. A key such as
        // "TextArea" also matches the Text branch.
        if (inComponentKeys.contains("Employee")) {
            // 查询条件中有人力资源的字段 componentKey in (...) 或 type = Employee
            sqlQw.and(Util.isNotEmpty(inComponentKeys), orQw -> {
                orQw
                    .in("componentKey",  Arrays.asList(inComponentKeys.split(",")))
                    .or()
                    .eq("type", "Employee")
                ;
            });
        } else if (inComponentKeys.contains("DateComponent")) {
            // 查询条件中有日期时间的字段 componentKey in (...) 或 type = Date
            sqlQw.and(Util.isNotEmpty(inComponentKeys), orQw -> {
                orQw
                    .in("componentKey",  Arrays.asList(inComponentKeys.split(",")))
                    .or()
                    .eq("type", "Date")
                ;
            });
        } else if (inComponentKeys.contains("Text")) {
            // 查询条件包含文本字段时，同时包含 id 为 1 的字段
            sqlQw.and(Util.isNotEmpty(inComponentKeys), orQw -> {
                orQw
                    .in("componentKey",  Arrays.asList(inComponentKeys.split(",")))
                    .or()
                    .eq("id", 1L)
                ;
            });
        } else {
            // in
            sqlQw.in(Util.isNotEmpty(inComponentKeys), "componentKey", Arrays.asList(inComponentKeys.split(",")));
        }

        // The extra isNull keeps fields with no componentKey, which a NOT IN alone would drop.
        sqlQw
            .and(Util.isNotEmpty(filterComponentKeys), orQw -> {
                orQw
                    .notIn("componentKey", Arrays.asList(filterComponentKeys.split(",")))
                    .or()
                    .isNull("componentKey")
                ;
            })
            .and(onlyTextField, orQw -> {
                orQw
                    .eq("componentKey", "Text")
                    .or()
                    .eq("id", 1L)
                ;
            })
            .and(onlySingleSelect, orQw -> {
                orQw
                    .eq("multi_select", 0)
                ;
            })
        ;



        return sqlQw;
    }


}
