/*
 * Computes year-on-year and period-on-period growth for grouped statistics. buildYomoMap gathers
 * the measures whose flags ask for growth into "statsMap", keyed by alias or field id.
 * handleQueryYoyMom copies those flags back onto a query's measures. handleMomAndYoy and
 * handleMomAndYoyNew then add the key_mom and key_yoy columns to the result rows. Each growth
 * value is (current − base) / |base|, rounded to four places.
 */
package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Year-on-year (yoy) and period-on-period (mom) growth of the measures of a grouped query. The
 * query carries "statsMap": measure key to "yoy", "mom" or "yoy,mom"; each row then gets
 * key_yoy / key_mom as the growth rate against the same period a year before / the previous row.
 */
public final class MoyoUtil {

    private MoyoUtil() {
    }

    public static Map<String, Object> buildYomoMap(List<GroupStatFieldDto> groupStatFields, ConditionTreeDto conditionTree) {
        Map<String, Object> statsMap = new LinkedHashMap<>();
        if (groupStatFields != null) {
            for (GroupStatFieldDto f : groupStatFields) {
                List<String> kinds = new ArrayList<>();
                if (f.isYoy()) {
                    kinds.add("yoy");
                }
                if (f.isMom()) {
                    kinds.add("mom");
                }
                if (!kinds.isEmpty()) {
                    // A measure with both flags gets the value "yoy,mom". A measure with neither
                    // flag is left out, so with no flags at all the statsMap is empty and isYomo
                    // returns false.
                    statsMap.put(key(f), String.join(",", kinds));
                }
            }
        }
        Map<String, Object> yomo = new HashMap<>();
        yomo.put("statsMap", statsMap);
        return yomo;
    }

    @SuppressWarnings("unchecked")
    public static boolean isYomo(Map<String, Object> yomoParam) {
        if (yomoParam == null || !(yomoParam.get("statsMap") instanceof Map)) {
            return false;
        }
        return !((Map<String, Object>) yomoParam.get("statsMap")).isEmpty();
    }

    /**
     * Marks the measures of the query that growth is asked for.
     */
    @SuppressWarnings("unchecked")
    public static void handleQueryYoyMom(QueryDto queryDto, Map<String, Object> yomoMap) {
        Map<String, Object> statsMap = (Map<String, Object>) yomoMap.get("statsMap");
        if (statsMap == null || queryDto.getGroupStatFields() == null) {
            return;
        }
        for (GroupStatFieldDto f : queryDto.getGroupStatFields()) {
            // The check is a substring test on the joined value, so "yoy,mom" sets both flags.
            String kinds = String.valueOf(statsMap.getOrDefault(key(f), ""));
            if (kinds.contains("yoy")) {
                f.setYoy(true);
            }
            if (kinds.contains("mom")) {
                f.setMom(true);
            }
        }
    }

    /**
     * Adds the growth columns to the rows, ordered as given; dateMap names the date group field
     * (its first key) whose values identify the periods.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, Object>> handleMomAndYoy(QueryDto queryDto, List<Map<String, Object>> rows,
                                                           Map<String, List<String>> dateMap, Map<String, Object> yomoParam) {
        if (rows == null || !isYomo(yomoParam)) {
            return rows;
        }
        Map<String, Object> statsMap = (Map<String, Object>) yomoParam.get("statsMap");
        // Only the first key of dateMap is used, as the date group field; its list value is never
        // read.
        String dateKey = dateMap == null || dateMap.isEmpty() ? null : dateMap.keySet().iterator().next();
        Map<String, Map<String, Object>> byPeriod = new HashMap<>();
        if (dateKey != null) {
            for (Map<String, Object> row : rows) {
                // Rows are indexed by the string form of their period. If two rows share a period,
                // the later row replaces the earlier one in the index.
                byPeriod.put(String.valueOf(row.get(dateKey)), row);
            }
        }
        Map<String, Object> previous = null;
        for (Map<String, Object> row : rows) {
            for (Map.Entry<String, Object> e : statsMap.entrySet()) {
                String field = e.getKey();
                String kinds = String.valueOf(e.getValue());
                if (kinds.contains("mom")) {
                    // Period-on-period growth compares each row with the row just before it in
                    // list order, whatever that row's period is. The first row always gets null.
                    row.put(field + "_mom", previous == null ? null : growth(row.get(field), previous.get(field)));
                }
                // Without a date field no _yoy column is written.
                if (kinds.contains("yoy") && dateKey != null) {
                    // For example, the period "2023-05" looks up the row for "2022-05". If that
                    // row is absent, or the period does not start with a year, the value is null.
                    Map<String, Object> lastYear = byPeriod.get(yearBefore(String.valueOf(row.get(dateKey))));
                    row.put(field + "_yoy", lastYear == null ? null : growth(row.get(field), lastYear.get(field)));
                }
            }
            previous = row;
        }
        return rows;
    }

    /**
     * As handleMomAndYoy for every list of rows the grouped result holds.
     */
    @SuppressWarnings("unchecked")
    public static void handleMomAndYoyNew(QueryDto queryDto, Map<String, Object> statGroupResult, Map<String, Object> yomoParam) {
        if (statGroupResult == null) {
            return;
        }
        Map<String, List<String>> dateMap = new LinkedHashMap<>();
        if (queryDto.getGroupFields() != null && !queryDto.getGroupFields().isEmpty()) {
            // The first group field is taken as the field whose values name the periods.
            dateMap.put(queryDto.getGroupFields().get(0).getFieldId(), new ArrayList<>());
        }
        for (Object value : statGroupResult.values()) {
            // Only non-empty lists whose first element is a map are treated as rows.
            if (value instanceof List && !((List<?>) value).isEmpty() && ((List<?>) value).get(0) instanceof Map) {
                handleMomAndYoy(queryDto, (List<Map<String, Object>>) value, dateMap, yomoParam);
            }
        }
    }

    private static String key(GroupStatFieldDto f) {
        // The same key is used to read each row's value in handleMomAndYoy.
        return f.getFieldAlias() == null || f.getFieldAlias().isEmpty() ? f.getFieldId() : f.getFieldAlias();
    }

    private static String yearBefore(String period) {
        // The first four characters must all be digits. Otherwise the method returns null, so the
        // lookup by period finds no row.
        if (period.length() >= 4 && period.substring(0, 4).chars().allMatch(Character::isDigit)) {
            return (Integer.parseInt(period.substring(0, 4)) - 1) + period.substring(4);
        }
        return null;
    }

    private static BigDecimal growth(Object current, Object before) {
        try {
            BigDecimal cur = new BigDecimal(String.valueOf(current));
            BigDecimal old = new BigDecimal(String.valueOf(before));
            // A zero base has no rate, so the result is null instead of a division by zero.
            if (old.signum() == 0) {
                return null;
            }
            // For example, 120 against 100 gives 20/100 = 0.2000. −25 against −50 gives 25/50 =
            // 0.5000, because dividing by |base| keeps a rise positive.
            return cur.subtract(old).divide(old.abs(), 4, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
