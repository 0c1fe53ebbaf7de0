/*
 * Decides whether a binding rule applies by checking constraint text against exported rows held in
 * dataMap, keyed by the table name used in the constraint. isExecuteResult picks a separator, and
 * checkMultiAssociationData splits the text into table.column=value units and counts how many are
 * satisfied. doJudgeDataValueContain tests one unit by scanning that table's rows for the wanted
 * values. The class keeps no state, and each call works only on its arguments.
 */
package com.zalmevel.ebuilder.common.installer.binding.handle.table.util;

import cn.hutool.core.util.ArrayUtil;

import com.zalmevel.common.ei.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;

public class EiBindingTableCommonUtil {

    /**
     * 关联字段的关系
     *
     * @param dataMap
     * @param simpleHandleConstraints
     * @return
     */
    public static boolean isExecuteResult(Map<String, List<Map<String, Object>>> dataMap , String simpleHandleConstraints) {
        // Any "&&" in the text makes "&&" the split unit even when "||" is also present. "||" is
        // used only when there is no "&&", and text with neither is handled as a single "&&" unit.
        boolean executeResult;
        //如果全部符合
        if (StringUtils.containsIgnoreCase(simpleHandleConstraints, "&&")) {
            executeResult = EiBindingTableCommonUtil.checkMultiAssociationData(simpleHandleConstraints, dataMap, "&&");
        } else if (StringUtils.containsIgnoreCase(simpleHandleConstraints, "||")) {
            executeResult = EiBindingTableCommonUtil.checkMultiAssociationData(simpleHandleConstraints, dataMap, "||");
        } else {
            executeResult = EiBindingTableCommonUtil.checkMultiAssociationData(simpleHandleConstraints, dataMap, "&&");
        }
        return executeResult;
    }

    public static void main(String[] args) {
        Map<String, List<Map<String, Object>>> dataMap = new HashMap<>();
        Map<String, Object> data = new HashMap<>();
        List<Map<String, Object>> list1 = new ArrayList<>();
        data.put("id", 1081124366018805766L);
        list1.add(data);
        Map<String, Object> data2 = new HashMap<>();
        List<Map<String, Object>> list2 = new ArrayList<>();
        data2.put("id", 1081124447690293251L);
        list1.add(data2);
        list1.addAll(list2);
        dataMap.put("esb_constant", list1);
        isExecuteResult(dataMap, "esb_constant.id=1081124366018805766|1081124447690293251");
    }

    /**
     * 校验关联表的值（设置过滤规则时，有多个关联数据时需要进行校验）
     *
     * @param simpleHandleConstraints 格式：esb_constant.id=1081124366018805766||1081124447690293251&&esb_config.id=12345
     * @param dataMap
     * @param splitUnit               分隔符（&&、||）
     * @return
     */
    public static boolean checkMultiAssociationData(String simpleHandleConstraints, Map<String, List<Map<String, Object>>> dataMap, String splitUnit) {
        // Pattern.quote is needed because split takes a regex, and an unquoted "||" would be an
        // empty alternation that matches at every position.
        String[] units = simpleHandleConstraints.split(Pattern.quote(splitUnit));
        if (ArrayUtil.isEmpty(units)) {
            return false;
        }
        int numberHits = 0;
        for (String unit : units) {
            // Each unit is read as table.column=value: the text before "=" is split on dots into
            // table name and column name, and the text after it holds the wanted values.
            String[] splitEqual = unit.split("=");
            String relationTarget = splitEqual[0];
            String relationTargetValue = splitEqual[1];
            String[] splitPoint = relationTarget.split("\\.");
            String targetTable = splitPoint[0];
            String targetColumn = splitPoint[1];
            boolean result;
            List<String> targetValue = new ArrayList<>();
            // A value containing "|" lists alternatives, lowercased, and the unit holds if any row
            // matches one of them (mode "|"). Otherwise the value is split on "&&", and every
            // listed value must be found (mode "&"). Example: esb_constant.id=5|7 with one row
            // whose id is 7 is a hit.
            if (relationTargetValue.contains("|")) {
                targetValue = Arrays.stream(relationTargetValue.split("\\|")).map(String::toLowerCase).collect(Collectors.toList());
                result = doJudgeDataValueContain(targetTable, targetColumn, targetValue, dataMap, "|");
            } else {
                targetValue = Arrays.stream(relationTargetValue.split("&&")).map(String::toLowerCase).collect(Collectors.toList());
                result = doJudgeDataValueContain(targetTable, targetColumn, targetValue, dataMap, "&");
            }
            if (result) {
                numberHits++;
            }
        }
        // The result is true only when every unit counts as a hit, whichever separator produced
        // the units. For example, "a.id=1&&b.id=2" needs both an a row with id 1 and a b row with
        // id 2.
        if (numberHits == units.length) {
            return true;
        }
        return false;
    }

    private static boolean doJudgeDataValueContain(String targetTable, String targetColumn, List<String> targetValue, Map<String, List<Map<String, Object>>> dataMap, String mode) {
        // An empty dataMap, or a table with no rows, makes the unit fail in either mode.
        if (MapUtils.isEmpty(dataMap)) {
            return false;
        }
        List<Map<String, Object>> targetDataList = dataMap.get(targetTable);
        if (CollectionUtils.isEmpty(targetDataList)) {
            return false;
        }
        if (StringUtils.equalsIgnoreCase("|", mode)) {
            for (Map<String, Object> map : targetDataList) {
                // Row values go through Util.null2String and are compared as is against the
                // lowercased wanted values, so only exact text matches count.
                String target = Util.null2String(map.get(targetColumn));
                if (targetValue.contains(target)) {
                    return true;
                }
            }
        } else {
            // In "&" mode the distinct matched values are collected, and the unit holds when that
            // set is as large as the wanted list. For example, wanted [1, 2] with rows having ids
            // 2 and 1 gives the set {2, 1} and a hit. The loop stops once the match count reaches
            // the number of wanted values.
            int checkCount = 0;
            Set<String> containSet = new HashSet<>();
            for (Map<String, Object> map : targetDataList) {
                String target = Util.null2String(map.get(targetColumn));
                if (targetValue.contains(target)) {
                    containSet.add(target);
                    checkCount++;
                    if (checkCount == targetValue.size()) {
                        break;
                    }
                }
            }
            if (containSet.size() == targetValue.size()) {
                return true;
            } else {
                return false;
            }
        }
        // Reached only in "|" mode when no row matched.
        return false;
    }
}
