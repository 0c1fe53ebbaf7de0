/*
 * Adds year-over-year and month-over-month comparison values to the rows a SQL dataset returns.
 * handleSqlDatas4YoyAndMom scans the measures for YOY or MOM calculation fields and adds prefixed
 * copies of them to dataFields. It then infers the date granularity from the first row and calls
 * handleSqlDatas4YoyOrMom once per requested comparison. That method re-runs the dataset query
 * with its date parameters moved back one period, using getPattern and getPreData. It then writes
 * the earlier period's measures onto the rows under a yoy_ or mom_ prefix. Both passes change the
 * same originDatas and dimensionList, and the rows are re-sorted by dimension at the end.
 */
package com.zalmevel.ebuilder.coms.sdk.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.sdk.enums.DateType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlDatasetUtil {

    private static final Logger log = LoggerFactory.getLogger(SqlDatasetUtil.class);

    /**
     * Filled on first use by getDataSetService, and every dataset query in this class goes through
     * that accessor.
     */
    private static DataSetService dataSetService;

    /**
     * These patterns are searched with find(), so a parameter matches if any part of its text
     * looks like a date of that granularity; getPattern picks one of the three.
     */
    public static String DAY_PATTERN = "[0-9]{4}-[0-9]{2}-[0-9]{2}";

    public static String MONTH_PATTERN = "[0-9]{4}-[0-9]{2}";

    public static String YEAR_PATTERN = "[0-9]{4}";

    /**
     * 获取 DataSetService
     * @return
     */
    public static DataSetService getDataSetService() {
        // The service is looked up from the Spring context on the first call and reused after
        // that.
        if(dataSetService == null){
            dataSetService = EbuilderSpringUtils.getBean(DataSetService.class);
        }
        return dataSetService;
    }

    /**
     * 处理sql数据集的存在环比同比的情况
     *
     * @param originDatas   原始数据集
     * @param params        接口参数
     * @param measureFields 度量字段
     * @param dimensionFields   维度字段
     * @param dataFields    数据集中设置的度量字段
     */
    public static void handleSqlDatas4YoyAndMom(List<Map<String, Object>> originDatas, Map<String, Object> params,
        List<Map<String, Object>> measureFields, List<Map<String, Object>> dimensionFields, List<Map<String, Object>> dataFields) {

        boolean yoy = false;
        boolean mom = false;
        List<String> yoyMeasures = new ArrayList<>();
        List<String> momMeasures = new ArrayList<>();

        ListIterator<Map<String, Object>> listIterator = measureFields.listIterator();
        // Only the first dimension is used, as the date axis, so an empty dimensionFields list
        // throws here; its orderType sets the final sort direction.
        String dimensionKey = Util.null2String(dimensionFields.get(0).get("fieldName"));
        boolean desc = "DESC".equals(Util.null2String(dimensionFields.get(0).get("orderType")));

        while (listIterator.hasNext()) {
            Map<String, Object> measure = listIterator.next();
            List<Map<String, Object>> calculationFields = measure.containsKey("calculationFields")
                ? (List<Map<String, Object>>)measure.get("calculationFields")
                : new ArrayList<>();

            for (Map<String, Object> calculationField : calculationFields) {
                String countType = Util.null2String(calculationField.get("countType"));

                // A measure is registered at most once per comparison kind, even if it carries
                // several YOY entries. The copy is made through a JSON round trip, so renaming it
                // leaves the original measure untouched, and calculationFields is removed from it.
                if ("YOY".equals(countType)) {
                    yoy = true;

                    // 去重
                    String fieldName = Util.null2String(measure.get("fieldName"));
                    if(yoyMeasures.contains(fieldName)){
                        continue;
                    }
                    yoyMeasures.add(fieldName);

                    Map<String, Object> yoyMeasure = JSONUtil.parse(JSONUtil.stringify(measure), Map.class);
                    yoyMeasure.put("fieldAlias", "yoy_" + Util.null2String(yoyMeasure.get("fieldAlias")));
                    yoyMeasure.put("fieldName", "yoy_" + Util.null2String(yoyMeasure.get("fieldName")));
                    yoyMeasure.remove("calculationFields");
                    // For example, a measure named sales is added to dataFields as yoy_sales,
                    // which matches the keys written into each row later.
                    dataFields.add(yoyMeasure);
                }

                if ("MOM".equals(countType)) {
                    mom = true;

                    String fieldName = Util.null2String(measure.get("fieldName"));
                    if(momMeasures.contains(fieldName)){
                        continue;
                    }
                    momMeasures.add(fieldName);

                    Map<String, Object> momMeasure = JSONUtil.parse(JSONUtil.stringify(measure), Map.class);
                    momMeasure.put("fieldAlias", "mom_" + Util.null2String(momMeasure.get("fieldAlias")));
                    momMeasure.put("fieldName", "mom_" + Util.null2String(momMeasure.get("fieldName")));
                    momMeasure.remove("calculationFields");
                    dataFields.add(momMeasure);
                }
            }
        }

        if (yoy || mom) {
            List<String> dimensionList = originDatas.stream().map(
                originData->Util.null2String(originData.get(dimensionKey))
            ).collect(Collectors.toList());

            // The granularity comes from the length of the first row's dimension value: 10 or more
            // characters means day (2023-05-01), exactly 7 means month (2023-05), and anything
            // else, or no rows at all, means year.
            DateType dateType = DateType.year;
            if (!Util.isEmpty(dimensionList)) {
                String dimension = dimensionList.get(0);
                if (dimension.length() >= 10) {
                    dateType = DateType.day;
                } else if (dimension.length() == 7) {
                    dateType = DateType.month;
                }
            }

            if (yoy) {
                // The same dimensionList object goes to both calls, and each call adds to it and
                // removes from it, so the MOM pass starts from whatever the YOY pass left behind.
                handleSqlDatas4YoyOrMom(originDatas, yoyMeasures, dimensionList, params, dimensionKey, false, dateType);
            }

            if (mom) {
                handleSqlDatas4YoyOrMom(originDatas, momMeasures, dimensionList, params, dimensionKey, true, dateType);
            }

            // 重新排序
            Collections.sort(originDatas, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                    String date1 = Util.null2String(o1.get(dimensionKey));
                    String date2 = Util.null2String(o2.get(dimensionKey));
                    return desc ? DateUtil.compDate(date1, date2) : DateUtil.compDate(date2, date1);
                }
            });
        }
    }

    /**
     * 处理sql数据集的存在环比同比的情况
     * @param originDatas   原始数据集
     * @param measures  度量
     * @param dimensionList 维度
     * @param params    接口参数
     * @param dimensionKey  维度key(fieldAlias)
     * @param isMom    false同比, true环比
     * @param dateType  维度时间粒度
     */
    public static void handleSqlDatas4YoyOrMom(List<Map<String, Object>> originDatas, List<String> measures, List<String> dimensionList,
                                               Map<String, Object> params, String dimensionKey, boolean isMom, DateType dateType) {

        // 修改参数查询上一期
        JSONObject newParams = JSONUtil.parse(JSONUtil.stringify(params), JSONObject.class);
        // YOY always shifts by one year whatever the granularity, while MOM shifts by one unit of
        // the detected granularity.
        DateType calculationDateType = isMom ? dateType : DateType.year;

        // The parameters are copied first, so the caller's map stays unchanged. Any parameter
        // whose text contains a date is moved back one period; for example, YOY at month
        // granularity turns 2023-05 into 2022-05.
        for (String key : newParams.keySet()) {
            String value = Util.null2String(newParams.get(key));
            String pattern = getPattern(dateType);
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(value);

            if (m.find()) {
                newParams.put(key, getPreData(value, calculationDateType, 1));
            }
        }
        List<Map<String, Object>> datas = getDataSetService().getSqlDatas(newParams);

        // 去重，因为 key 相同value是不同的数据
        Map<String, Map<String, Object>> dataMap = Optional.ofNullable(datas.stream().collect(Collectors.toMap(
                    data -> Util.null2String(data.get(dimensionKey)),
                    yoyData -> yoyData,
                    (e1, e2) -> e1))
                        ).orElse(new HashMap<>(1));

        List<String> dimensionKeyList = Optional.ofNullable(datas.stream().map(data -> Util.null2String(data.get(dimensionKey)))
                    .collect(Collectors.toList())).orElse(new ArrayList<>());

        // Each earlier-period dimension is shifted forward to the date it serves as a comparison
        // for, and added if absent. After the row loop below removes the dimensions that already
        // have rows, the ones left are periods that have comparison data but no current row.
        for (String dimension : dimensionKeyList) {
            String preData = getPreData(dimension, calculationDateType, -1);
            if (!dimensionList.contains(preData)) {
                dimensionList.add(preData);
            }
        }

        String prefix = isMom ? "mom_" : "yoy_";
        // Each existing row gets prefix plus measure, read from the earlier-period row at its
        // dimension moved back one period. For example, a MOM row for 2023-01 reads from 2022-12,
        // and "0" is passed as the fallback when no such row exists.
        for (Map<String, Object> originData : originDatas) {
            String dimensionValue = Util.null2String(originData.get(dimensionKey));
            dimensionList.remove(dimensionValue);
            // 获取数据对应的同比环比数据
            String dimension = getPreData(dimensionValue, calculationDateType, 1);
            Map<String, Object> dimensionData = dataMap.containsKey(dimension) ? dataMap.get(dimension) : new HashMap<>();

            for (String measure : measures) {
                // 添加参与同比环比计算的度量值
                originData.put(prefix + measure, Util.null2String(dimensionData.get(measure), "0"));
            }
        }

        // dimensionList不为空, 获取对应的同比环比数据
        for (String dimension : dimensionList) {
            // Each leftover dimension becomes a new row holding only the dimension and its
            // comparison values. Example: the only current row is 2023-03, and earlier rows
            // 2023-01 and 2023-02 shift forward to 2023-02 and 2023-03; 2023-03 is removed, so a
            // 2023-02 row is added with mom_ values taken from 2023-01.
            Map<String, Object> originData = new HashMap<>();
            originData.put(dimensionKey, dimension);
            String dimensionValue = getPreData(dimension, calculationDateType, 1);
            Map<String, Object> dimensionData = dataMap.containsKey(dimensionValue) ? dataMap.get(dimensionValue) : new HashMap<>();
            for (String measure : measures) {
                // 添加参与同比环比计算的度量值
                originData.put(prefix + measure, Util.null2String(dimensionData.get(measure), "0"));
            }
            // 添加查询数据集中不包含的维度数据
            originDatas.add(originData);
        }
    }

    /**
     * 获取同环比数据
     * @param value 原始时间类型的值
     * @param dateType  dateType
     * @param num   间隔
     */
    public static String getPreData(String value, DateType dateType, int num) {
        try {
            // With num 1 the value moves one period back, and with -1 one period forward; any text
            // after the date part is kept. For years, the first four characters as a number minus
            // num are used, so 2023-05-01 becomes 2022-05-01.
            if (dateType == DateType.year) {
                value = Util.getIntValue(value.substring(0, 4)) - num + value.substring(4);
            } else if (dateType == DateType.month) {
                // For months, the month in characters 5 to 7 minus num is used, with 0 wrapping to
                // December of the previous year and 13 to January of the next; for example,
                // 2023-01 with num 1 becomes 2022-12, and months 1 to 9 are zero-padded again.
                int month = Util.getIntValue(value.substring(5, 7)) - num;
                if (month == 0) {
                    value = (Util.getIntValue(value.substring(0, 4)) - 1) + "-12" + value.substring(7);
                } else if (month == 13) {
                    value = (Util.getIntValue(value.substring(0, 4)) + 1) + "-01" + value.substring(7);
                } else if (month > 0 && month < 10) {
                    value = value.substring(0, 5) + "0" + month + value.substring(7);
                } else {
                    value = value.substring(0, 5) + month + value.substring(7);
                }
            } else if (dateType == DateType.day) {
                // For days, the value is parsed as a date and DateUtil.getDate is given -num, then
                // everything after the tenth character is added back.
                String preDay = DateUtil.getDate(DateUtil.parseToDate(value), -num);
                value = preDay + value.substring(10);
            }
        } catch (Exception e) {
            log.error("err", e);
        }

        return value;
    }

    /**
     * Any dateType other than day or month, including null, falls back to the year pattern.
     */
    public static String getPattern(DateType dateType) {
        if (dateType == DateType.day) {
            return DAY_PATTERN;
        } else if (dateType == DateType.month) {
            return MONTH_PATTERN;
        } else {
            return YEAR_PATTERN;
        }
    }
}
