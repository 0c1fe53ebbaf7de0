package com.zalmevel.ebuilder.coms.dev.nchart.service.impl;

import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.MapUtils;
import com.zalmevel.ebuilder.common.util.NestedStopWatch;
import com.zalmevel.ebuilder.common.util.NumberUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.common.util.concurrent.CompletableFutureFactory;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartData;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartDataItem;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartDataParamsDto;
import com.zalmevel.ebuilder.coms.dev.nchart.dto.ChartResultDto;
import com.zalmevel.ebuilder.coms.dev.nchart.service.BasicChartService;
import com.zalmevel.ebuilder.coms.dev.nchart.service.ChartService;
import com.zalmevel.ebuilder.coms.dev.nchart.time.RangeDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.SmartDate;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.ComparisonPeriod;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.DateFormatterType;
import com.zalmevel.ebuilder.coms.dev.nchart.time.enums.PeriodBase;
import com.zalmevel.ebuilder.coms.dev.nchart.util.EbBigDecimal;
import com.zalmevel.ebuilder.coms.dev.nchart.util.RangeDateUtil;
import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterListFilter;
import com.zalmevel.ebuilder.coms.sdk.enums.DateGroupType;
import com.zalmevel.ebuilder.coms.sdk.service.impl.BaseServiceImpl;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.DynamicParamDto;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ChartServiceImpl extends BaseServiceImpl implements ChartService {
    private static final Logger log = LoggerFactory.getLogger(ChartServiceImpl.class);

    @Autowired
    private BasicChartService basicChartService;

    @Override
    public List<Map<String, Object>> getChartData(ChartDataParamsDto chartDataParamsDto) {
        return getChartDataWithCount(chartDataParamsDto).getDatas();
    }

    @Override
    public ChartResultDto getChartDataWithCount(ChartDataParamsDto chartDataParamsDto) {
        // 添加数据集自定义参数
        if (Util.isNotEmpty(chartDataParamsDto.getDsQueryCustomParams())) {
            DynamicParamDto dynamicParamDto = Util.getValue(chartDataParamsDto.getDynamicParamDto(), new DynamicParamDto());
            Map<String, Object> customParams = Util.getValue(dynamicParamDto.getCustomParams(), new HashMap<>());
            customParams.put("dsQueryCustomParams", chartDataParamsDto.getDsQueryCustomParams());
            dynamicParamDto.setCustomParams(customParams);
            chartDataParamsDto.setDynamicParamDto(dynamicParamDto);
        }
        if (chartDataParamsDto.getConfig() == null) {
            // A missing config is loaded from the page and component so the measure merge below
            // has a config to work on.
            chartDataParamsDto.setConfig(getComponentConfig(chartDataParamsDto.getPageId(), chartDataParamsDto.getCompId()));
        }
        List<Map<Object, Object>> fieldList = MapUtils.getListMapObject(MapUtils.getMapObject(chartDataParamsDto.getConfig(), "dataListDisplay"), "fieldList", Collections.emptyList());
        List<Map<Object, Object>> fieldsMeasures = fieldList.stream().filter(f -> BooleanUtils.isNotTrue(MapUtils.getBoolean(f, "isDefault"))).map(f -> MapUtils.getMapObject(f, "field")).collect(Collectors.toList());
        Map<String, Object> addToolTip = MapUtils.getMapObject(chartDataParamsDto.getConfig(), "addToolTip", Collections.emptyMap());
        List<Map<Object, Object>> addFields = MapUtils.getListMapObject(addToolTip, "addFields", Collections.emptyList());
        fieldsMeasures.addAll(addFields);
        // Display and tooltip fields are appended to the config's measures so they are queried
        // too; this changes the request config.
        List<Map<Object, Object>> measures = MapUtils.getListMapObject(chartDataParamsDto.getConfig(), "measures", new ArrayList<>());
        measures.addAll(fieldsMeasures);
        chartDataParamsDto.getConfig().put("measures", measures);

        NestedStopWatch stopWatch = chartDataParamsDto.getNestedStopWatch();

        Map<String, Object> config = chartDataParamsDto.getConfig();
        String tp = MapUtils.getString(MapUtils.getMapObject(config, "dataset"), "type");
        SourceType sourceType = SourceType.getSourceTypeByValue(tp);

        CompletableFutureFactory<ChartDataItem> executor = CompletableFutureFactory.newCompletableFuture()
                .initContext(true);

        List<Map<String, Object>> originalDimensions = MapUtils.getListMapObject(config, "dimensions");
        List<Map<String, Object>> originalMeasures = MapUtils.getListMapObject(config, "measures");
        // 有无同环比指标
        if (hasYomoMeasures(originalMeasures)) {
            // step 1 分解子任务，并发查询
            String filterList = chartDataParamsDto.getFilterList();
            // 按照规则将一个指标拆分成多个指标维度
            NestedStopWatch.start(stopWatch, "分解任务");
            ChartData chartData = decomposeTasks(filterList, new ArrayList<>(originalDimensions), new ArrayList<>(originalMeasures),
                    chartDataParamsDto);
            NestedStopWatch.stop(stopWatch);

            // 拆分出的同环比项
            List<ChartDataItem> items = chartData.getItems();

            NestedStopWatch.start(stopWatch, "获取扩展数据");
            // 开始查询数据，并发查询
            for (ChartDataItem item : items) {
                // 需要额外查询数据的同环比项
                if (item.isNeedQueryData()) {
                    // The parameters are deep-copied through JSON so each async query can change
                    // its config and filters without touching the main request.
                    ChartDataParamsDto newParams = JSONUtil.parse(JSONUtil.stringify(chartDataParamsDto), ChartDataParamsDto.class);
                    // 维度和指标替换为当前同比配置
                    Map<String, Object> newConfig = newParams.getConfig();
                    newConfig.put("dimensions", item.getDimensions());
                    newConfig.put("measures", item.getMeasures());

                    ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
                    // 必须要设为parent
                    conditionTreeDto.setIsParent(true);
                    // 默认全部匹配
                    conditionTreeDto.setRelationship("1");
                    // 添加同比筛选
                    conditionTreeDto.setConditionList(item.getConditionTreeFilters());

                    // 添加基础筛选
                    if (newParams.getConditionTreeDtoFilter() != null) {
                        // The base filter is added after the comparison filters under the same
                        // all-match parent, so both must hold.
                        conditionTreeDto.getConditionList().add(newParams.getConditionTreeDtoFilter());
                    }

                    if (item.getFilterList() != null && item.isDynamicMatch()) {
                        newParams.setFilterList(JSONUtil.stringify(item.getFilterList()));
                    }

                    newParams.setConditionTreeDtoFilter(conditionTreeDto);

                    NestedStopWatch.Task runningTask = NestedStopWatch.getRunningTask(stopWatch);

                    executor.supplyAsync(c -> {
                        Integer asyncTask = NestedStopWatch.startAsyncTask(stopWatch, "获取数据：" + item.getMeasureAlias(), runningTask);
                        // The copied stopwatch is cleared so the async query does not record into
                        // the shared watch on its own; timing goes through the async task handles.
                        newParams.setNestedStopWatch(null);
                        List<Map<String, Object>> data = basicChartService.getData(newParams);
                        item.setData(data);
                        NestedStopWatch.stopAsyncTask(stopWatch, asyncTask);
                        return item;
                    });
                }
            }
            NestedStopWatch.stop(stopWatch);

            NestedStopWatch.start(stopWatch, "获取主数据");
            // 获取主数据
            List<Map<String, Object>> mainData = basicChartService.getData(chartDataParamsDto);
            NestedStopWatch.stop(stopWatch);
            chartData.setBaseData(mainData);
            // With no comparison items, the main data is returned with no count.
            if (items.size() == 0) {
                // 没有同环比项，直接返回主数据
                return new ChartResultDto(chartData.getBaseData());
            }

            NestedStopWatch.start(stopWatch, "计算主数据");
            for (ChartDataItem item : items) {
                // 日期字段，可以计算
                if (!item.isNeedQueryData()) {
                    if (log.isDebugEnabled()) {
                        log.debug("自定义同环比，即将合并同比配置和数据:{}", JSONUtil.stringify(item));
                    }
                    // Items that need no query are worked out from the main data before waiting,
                    // and they write their columns straight into the main rows.
                    processHasDateFieldGroupData(originalDimensions, mainData, item);
                }
            }
            NestedStopWatch.stop(stopWatch);

            // 等待结果合并
            try {
                NestedStopWatch.start(stopWatch, "等待扩展数据结果");
                // This blocks until every extra query is done; any failed task fails the whole
                // request.
                List<ChartDataItem> chartDataItems = executor.get();
                if (executor.hasException()) {
                    throw new BusinessException(SystemEnv.getHtmlLabelName(299119L, "获取同比数据异常"));
                } else {
                    NestedStopWatch.stop(stopWatch);

                    NestedStopWatch.start(stopWatch, "计算扩展数据");
                    processNoDateFieldGroupData(originalDimensions, mainData, chartDataItems, sourceType);
                    NestedStopWatch.stop(stopWatch);
                }
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return new ChartResultDto(chartData.getBaseData());
        } else {
            return basicChartService.getDataWithCount(chartDataParamsDto);
        }
    }

    private boolean hasYomoMeasures(List<Map<String, Object>> measureFields) {
        measureFields = Util.getValue(measureFields, new ArrayList<>());
        // A measure counts as a comparison measure if the key is present at all, even with an
        // empty list.
        return measureFields.stream().anyMatch(m -> (m.get("yomoCalculationFields") != null));
    }

    private void processHasDateFieldGroupData(List<Map<String, Object>> originalDimensions,
                                              List<Map<String, Object>> mainData,
                                              ChartDataItem item) {
        // A Set of shortKeys has no defined order, but the same set is walked when building and
        // when looking up keys in this call, so both sides concatenate in the same order.
        Set<String> shortKeys = originalDimensions.stream().map(x -> MapUtils.getString(x, "shortKey")).collect(Collectors.toSet());
        // 准备对应数据map
        Map<String, String> dataMap = mainData.stream()
                .filter(d -> Util.isNotEmpty(d.get(item.getGroupAlias())))
                .collect(Collectors.toMap(d -> groupToString(shortKeys, d, null, null),
                        v -> Util.null2String(MapUtils.getString(v, item.getMeasureAlias()))));

        if (log.isDebugEnabled()) {
            log.debug("自定义同环比，快速计算，dataMap：{}", JSONUtil.stringify(dataMap));
        }
        for (Map<String, Object> mainDatum : mainData) {
            // 当前日期
            String currDate = MapUtils.getString(mainDatum, item.getGroupAlias());
            // 计算上一个日期
            if (Util.isEmpty(currDate)) {
                continue;
            }
            DateGroupType dateGroupType = item.getDateGroupType();
            // For a day group the year-over-year date keeps the day of month, so a current date of
            // 2024-03-31 checked against a month back gives 2024-02-31, which finds no row and
            // counts as an empty previous value.
            String yoyDate = parsePreDate(item.getIsYoy(), item.getCustomType(), dateGroupType, currDate, item.getPeriod());
            // 根据当前和上一个日期获取数据
            String currKey = groupToString(shortKeys, mainDatum, item.getGroupAlias(), currDate);
            String preKey = groupToString(shortKeys, mainDatum, item.getGroupAlias(), yoyDate);

            BigDecimal currData = EbBigDecimal.newBigDecimal(dataMap.get(currKey));
            BigDecimal preData = EbBigDecimal.newBigDecimal(dataMap.get(preKey));
            // 数值都为空，则设为空
            boolean allEmpty = Util.isEmpty(dataMap.get(currKey)) && Util.isEmpty(dataMap.get(preKey));

            if (log.isDebugEnabled()) {
                log.debug("自定义同环比，快速计算，yoyDate：{}, currKey:{}, preKey:{}", yoyDate, currKey, preKey);
            }

            // 上一个周期数值
            mainDatum.put(item.getMeasureAlias() + "_pre", allEmpty ? "" : Util.null2String(preData));
            // 增长值
            BigDecimal increaseValue = currData.subtract(preData);
            mainDatum.put(item.getMeasureAlias() + "_value", allEmpty ? "" : increaseValue.toString());
            // 增长率
            try {
                // The divide runs to 10 places and is then rounded to 5, so a growth from 3 to 4
                // gives 0.33333; a zero previous value throws and is caught below.
                String increaseRate = increaseValue.divide(preData, 10, RoundingMode.HALF_UP)
                        .setScale(5, RoundingMode.HALF_UP).toString();
                mainDatum.put(item.getMeasureAlias() + "_percent", allEmpty ? "" : Util.null2String(increaseRate));
            } catch (ArithmeticException e) {
                // A zero base gives a rate of "1" (100%) whatever the current value, and this rule
                // holds even when both values are empty, since the catch ignores allEmpty; any
                // other ArithmeticException leaves "_percent" unset.
                if (Util.null2String(e.getMessage()).contains("by zero")) {
                    mainDatum.put(item.getMeasureAlias() + "_percent", "1");
                }
            }
        }
    }

    private static String groupToString(Collection<String> shortKeys, Map<String, Object> d, String replaceKey, String replaceValue) {
        StringBuilder sb = new StringBuilder();
        for (String shortKey : shortKeys) {
            // When a row carries a "<shortKey>_id" value, that id is used in place of the display
            // value, so keys stay stable when display names repeat.
            if (d.containsKey(shortKey + "_id")) {
                shortKey += "_id";
            }
            Object value = d.get(shortKey);
            // The comparison is made after the "_id" suffix may have been added, so replaceKey
            // must match the final name for the date value to be swapped in.
            if (shortKey.equals(replaceKey)) {
                value = replaceValue;
            }
            // Values are joined with a control-character separator and null prints as "null", so
            // ("1","23") and ("12","3") build different keys.
            sb.append(value).append('\u0001');
        }
        return sb.toString();
    }

    private String parsePreDateNoTimeDimension(boolean isYoy,
                                               PeriodBase periodBase,
                                               DateGroupType dateGroupType,
                                               String date,
                                               SourceType sourceType,
                                               ComparisonPeriod period, int customPeriodTimes) {
        // 表单周：格式为 2024 44
        switch (periodBase) {

            case year:
                if (isYoy) {
                    return SmartDate.parse(date).plusYear(-1).toString();
                } else {
                    return SmartDate.parse(date).plusYear(-customPeriodTimes).toString();
                }
            case month:
                if (isYoy) {
                    return SmartDate.parse(date).plusYear(-1).toString();
                } else {
                    return SmartDate.parse(date).plusMonth(-customPeriodTimes).toString();
                }
            case day:
                // 计算上一个周期
                if (isYoy || customPeriodTimes <= 0) {
                    return parsePreDate(isYoy, periodBase, dateGroupType, date, period);
                }
                // 按照自定义单位时间计算上一个周期
                return SmartDate.parse(date).getDate().plusDays(-customPeriodTimes).toString();
            case week:
                // Week keys are split into year and week; the separator must match the one used to
                // build the key, or split[1] will be missing.
                String splitChar = sourceType == SourceType.FORM ? " " : "-";
                String[] split = date.split(splitChar);
                int year = Util.getIntValue(split[0]);
                int weeks = Util.getIntValue(split[1]);

                if (isYoy) {
                    year -= 1;
                } else {
                    weeks -= customPeriodTimes;
                    // 向上一年遍历到最后一个周
                    if (weeks < 1) {
                        year -= 1;
                        // When stepping back past week 1, the week count of the year before is
                        // needed, so a shift of 3 weeks from week 2 of 2021 gives week 52 of 2020
                        // plus (-1), which is week 51, as 2020 has 53 weeks.
                        int totalWeeksOfYear = LocalDate.of(year, 12, 31)
                                .get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                        // 12月31日已属于下一年的周时，取12月24日所在周
                        if (LocalDate.of(year, 12, 31)
                                .get(IsoFields.WEEK_BASED_YEAR) != year) {
                            totalWeeksOfYear = LocalDate.of(year, 12, 24)
                                    .get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
                        }
                        weeks = totalWeeksOfYear + weeks;
                    }
                }
                // Week numbers are zero-padded to two digits so they match the grouped keys, for
                // example "2023-09".
                return String.format("%s%s%02d", year, splitChar, weeks);
            case season:
                // "2024 1" or "2024-1"; a step back from season 1 wraps to season 4 of the year before.
                String seasonSplit = sourceType == SourceType.FORM ? " " : "-";
                String[] seasonParts = date.split(seasonSplit);
                int seasons = Util.getIntValue(seasonParts[0]) * 4 + Util.getIntValue(seasonParts[1]) - 1 - (isYoy ? 4 : customPeriodTimes);
                return Math.floorDiv(seasons, 4) + seasonSplit + (Math.floorMod(seasons, 4) + 1);
            default:
                throw new BusinessException("Not support.");
        }
    }

    private String parsePreDate(boolean isYoy,
                                PeriodBase periodBase,
                                DateGroupType dateGroupType,
                                String date,
                                ComparisonPeriod period) {
        if (isYoy) {
            boolean isDayGroup = dateGroupType == DateGroupType.DAY;
            // For a year base only the leading year part is decreased, so "2024-03-15" becomes
            // "2023-03-15" and "2024" becomes "2023".
            if (periodBase == PeriodBase.year) {
                String[] split = date.split("-");
                String year = split[0];
                split[0] = String.valueOf(Util.getIntValue(year) - 1);
                return String.join("-", split);
            } else if (isDayGroup) {
                // 季度同比
                if (periodBase == PeriodBase.season
                        || ((period == ComparisonPeriod.season) && (periodBase == PeriodBase.day))) {
                    // 上一个季度
                    SmartDate smartDate = SmartDate.parse(date).plusMonth(-3);
                    YearMonth yearMonth = smartDate.getYearMonth();
                    return String.format("%s-%02d-%02d", yearMonth.getYear(), yearMonth.getMonth().getValue(),
                            Integer.parseInt(date.split("-")[2]));
                } else if (periodBase == PeriodBase.month
                        || ((period == ComparisonPeriod.month) && (periodBase == PeriodBase.day))) {
                    SmartDate smartDate = SmartDate.parse(date).plusMonth(-1);
                    YearMonth yearMonth = smartDate.getYearMonth();
                    return String.format("%s-%02d-%02d", yearMonth.getYear(), yearMonth.getMonth().getValue(),
                            Integer.parseInt(date.split("-")[2]));
                } else if (periodBase == PeriodBase.week
                        || ((period == ComparisonPeriod.week) && (periodBase == PeriodBase.day))) {
                    SmartDate smartDate = SmartDate.parse(date).plusDay(-7);
                    return smartDate.toString();
                } else if (periodBase == PeriodBase.day) {
                    SmartDate smartDate = SmartDate.parse(date).plusYear(-1);
                    YearMonth yearMonth = smartDate.getYearMonth();
                    return String.format("%s-%02d-%02d", yearMonth.getYear(), yearMonth.getMonth().getValue(),
                            Integer.parseInt(date.split("-")[2]));
                }
            }
        } else {
            // For a non-YOY comparison the step is one unit of the date grouping; single-value
            // groups step down by number, so month "01" becomes "00" with no wrap to the year
            // before.
            switch (dateGroupType) {

                case DAY -> {
                    return SmartDate.parse(date).plusDay(-1).toString();
                }
                case MONTH -> {
                    return SmartDate.parse(date).plusMonth(-1).toString();
                }
                case YEAR -> {
                    return SmartDate.parse(date).plusYear(-1).toString();
                }
                case singleMonth, singleWeeks, singleDay -> {
                    return String.format("%02d", (Util.getIntValue(date) - 1));
                }
                case singleWeek, singleSeason -> {
                    return "" + (Util.getIntValue(date) - 1);
                }
            }
        }
        // This is reached for YOY with a non-day grouping and a period base other than year, or
        // for a grouping not listed in the switch.
        throw new BusinessException("Not support.");
    }

    private ChartData decomposeTasks(String filterList, List<Map<String, Object>> dimensionFields, List<Map<String, Object>> measureFields,
                                     ChartDataParamsDto chartDataParamsDto) {
        ChartData chartData = new ChartData();

        // 先找到所有日期字段
        List<Map<String, Object>> dimensionDateFields = new ArrayList<>();
        // 找到特殊日期字段：季度单选/月度单选
        List<Map<String, Object>> specialDimensions = new ArrayList<>();
        Set<String> specialDimensionNames = new HashSet<>();
        for (Map<String, Object> dimensionField : dimensionFields) {
            String dateGroupType = MapUtils.getString(dimensionField, "dateGroupType");
            if ("singleSeason".equals(dateGroupType)
                    || "singleMonth".equals(dateGroupType)) {
                specialDimensions.add(dimensionField);
                specialDimensionNames.add(MapUtils.getString(dimensionField, "name"));
            } else if ("Date".equals(MapUtils.getString(dimensionField, "type"))) {
                dimensionDateFields.add(dimensionField);
            }
        }
        int i = 1;
        for (Map<String, Object> measureField : measureFields) {
            List<Map<String, Object>> calculationFields = MapUtils.getListMapObject(measureField, "yomoCalculationFields");
            if (Util.isEmpty(calculationFields)) {
                // 没有同环比字段
                continue;
            }

            // 只取第一个同环比配置
            Map<String, Object> calculationField = calculationFields.get(0);
            // 是否仅当前日期周期累计
            boolean onlyAccumulatedDays = MapUtils.getBooleanValue(calculationField, "hasSameCount", false);
            // 转换为计算字段需要
            String countType = MapUtils.getString(calculationField, "countType");
            Map<String, Object> timeField = MapUtils.getMapObject(calculationField, "timeField");
            // When the time field is a single-season or single-month dimension, the count type is
            // left as set, so the yoyCustom path and its extra query still run.
            boolean yoyCustomFieldIsSpecialField = specialDimensionNames.contains(Util.null2String(MapUtils.getString(timeField, "name")));
            String timeFieldName = Util.null2String(MapUtils.getString(timeField, "fieldName"));
            boolean timeFieldIsDateDimension = Util.isEmpty(timeFieldName)
                    || dimensionDateFields.stream().anyMatch(d -> timeFieldName.equals(MapUtils.getString(d, "name")));
            if (!yoyCustomFieldIsSpecialField && timeFieldIsDateDimension) {
                // When the time field is unset or is one of the date dimensions, yoyCustom is turned
                // into a fast yoy or qoq type that is worked out from the main data with no extra query.
                countType = transType(dimensionDateFields, calculationField, countType);
            }
            if ("yoyRatio".equals(countType) || "yoyValue".equals(countType)) {
                // 同比(值|率)，无需额外查询数据。需要判断这个维度是不是日期维度
                ChartDataItem chartDataItem = new ChartDataItem();
                chartDataItem.setNeedQueryData(false);
                chartDataItem.setIsYoy(true);
                chartDataItem.setCustomType(PeriodBase.from(MapUtils.getString(calculationField, "yoyCycle")));
                // 指标替换为当前指标
                chartDataItem.setMeasures(measureFields);
                String directDateFieldName = MapUtils.getString(timeField, "fieldName");
                // With no time field set, the first date dimension is used; this throws
                // IndexOutOfBoundsException if there is no date dimension.
                directDateFieldName = Util.isNotEmpty(directDateFieldName) ? directDateFieldName : MapUtils.getString(dimensionDateFields.get(0), "name");
                chartDataItem.setMeasureAlias(MapUtils.getString(measureField, "shortKey"));
                // 设置需要获取的日期信息，后面根据这个字段获取同环比数据
                setDateGroupInfo(dimensionFields, chartDataItem, directDateFieldName);
                chartData.getItems().add(chartDataItem);
            } else if ("qoqValue".equals(countType) || "qoqRatio".equals(countType)) {
                ChartDataItem chartDataItem = new ChartDataItem();
                chartDataItem.setNeedQueryData(false);
                chartDataItem.setIsYoy(false);
                // 都按照本年算
                chartDataItem.setCustomType(PeriodBase.year);
                chartDataItem.setPeriod(ComparisonPeriod.year);
                // 指标替换为当前指标
                chartDataItem.setMeasures(measureFields);
                chartDataItem.setMeasureAlias(MapUtils.getString(measureField, "shortKey"));
                // step 2 设置前端需要的日期分组字段信息
                // 配置没有传日期字段，直接使用第一个日期字段
                String directDateFieldName = MapUtils.getString(timeField, "fieldName");
                directDateFieldName = Util.isNotEmpty(directDateFieldName) ? directDateFieldName : MapUtils.getString(dimensionDateFields.get(0), "name");
                // 设置需要获取的日期信息，后面根据这个字段获取同环比数据
                setDateGroupInfo(dimensionFields, chartDataItem, directDateFieldName);
                chartData.getItems().add(chartDataItem);
            } else if ("yoyCustom".equals(countType)) {
                ChartDataItem chartDataItem = new ChartDataItem();
                String comparisonPeriodStr = MapUtils.getString(calculationField, "compareCycle");
                ComparisonPeriod comparisonPeriod = ComparisonPeriod.from(comparisonPeriodStr);
                chartDataItem.setPeriod(comparisonPeriod);
                // 无论是哪种时间范围，都需要根据时间范围过滤构建同比数据
                chartDataItem.setNeedQueryData(true);

                // 周期基数的常量值 or 当前值
                Map<String, Object> baseLine = MapUtils.getMapObject(calculationField, "baseLine");

                // 同比时间基准
                String periodBaseStr = MapUtils.getString(baseLine, "cycle");
                // 基准类型：current 为当前日期，否则使用配置的日期
                String type = MapUtils.getString(baseLine, "type");
                PeriodBase periodBase = PeriodBase.from(periodBaseStr);

                // 是否动态基数（否则是常量值）
                boolean isDynamicBase = !"constantValue".equals(MapUtils.getString(baseLine, "base"));

                // 自定义同比手动设置的日期（需要根据是当前值，还是常量值）
                String directDate = MapUtils.getString(baseLine, "value");
                if ("current".equals(type)) {
                    // 当前日期
                    directDate = getDefaultPeriodBaseDate(periodBase, directDate);
                } else {
                    // A configured date without a day gets the current day of the month (capped at
                    // the month's last day), and also the current month if none is given, so "2023"
                    // becomes 2023 with today's month and day.
                    SmartDate parse = SmartDate.parse(directDate);
                    if (!parse.hasDay()) {
                        LocalDate now = LocalDate.now();
                        YearMonth baseMonth = YearMonth.of(parse.getYear().getValue(),
                                parse.hasMonth() ? parse.getYearMonth().getMonth().getValue() : now.getMonthValue());
                        directDate = baseMonth.atDay(Math.min(now.getDayOfMonth(), baseMonth.lengthOfMonth())).toString();
                    }
                }
                // 原始基准日期
                chartDataItem.setDirectBaseDate(directDate);

                // 数据集时间字段，需要驼峰
                String fieldName = MapUtils.getString(timeField, "fieldName");
                // 是否是季度单选、月度单选的日期的同环比
                Map<String, Object> specialDateDimension = null;
                if (specialDimensions.size() > 0) {
                    specialDateDimension = specialDimensions.stream()
                            .filter(specialDimension -> Objects.equals(fieldName, MapUtils.getString(specialDimension, "name")))
                            .findAny().orElse(null);
                }
                if (specialDateDimension != null) {
                    // 如果是特殊日期(季度单选，月度单选)
                    DateGroupType newDateGroupType = null;
                    String dateGroupType = MapUtils.getString(specialDateDimension, "dateGroupType");
                    if ("singleSeason".equals(dateGroupType)) {
                        newDateGroupType = DateGroupType.SEASON;
                    } else if ("singleMonth".equals(dateGroupType)) {
                        newDateGroupType = DateGroupType.MONTH;
                    }
                    // 直接改为对应的基准粒度，如 季度、月度，就可以实现支持日期的同环比自定义
                    if (newDateGroupType != null) {
                        switch (newDateGroupType) {
                            case MONTH -> {
                                periodBase = PeriodBase.month;
                            }
                            case SEASON -> {
                                periodBase = PeriodBase.season;
                            }
                        }
                    }
                }
                Map<String, Object> midDimension = new HashMap<>(timeField);
                // The counter is pre-incremented, so the first alias ends in "_2"; each yoyCustom
                // measure gets its own group alias column.
                String shortKey = MapUtils.getString(measureField, "shortKey") + "_" + ++i;
                chartDataItem.setGroupAlias(shortKey);
                chartDataItem.setMeasureAlias(MapUtils.getString(measureField, "shortKey"));
                midDimension.put("shortKey", shortKey);
                midDimension.put("orderType", "DEFAULT");

                RangeDate directRangeDate = null;
                if (isDynamicBase) {
                    // 获取最新筛选时间
                    List<FilterListFilter> listFilters = JSONUtil.parse(filterList, new TypeReference<List<FilterListFilter>>() {
                    });
                    // 找到与同比日期相同的筛选基数
                    List<FilterListFilter> dynamicDateRangeList = listFilters.stream().filter(listFilter -> listFilter.getFilterFields().get(0)
                            .getFieldName().equals(fieldName))
                            .collect(Collectors.toList());
                    List<RangeDate> unMergedRanges = new ArrayList<>();
                    for (FilterListFilter filterListFilter : dynamicDateRangeList) {
                        if (Util.isEmpty(filterListFilter.getObjValue())) {
                            continue;
                        }
                        String conditionValue = filterListFilter.getObjValue().toString();
                        // Open ranges are closed off: a missing start becomes 1970-01-01 and a
                        // missing end becomes now plus 500 years, in the field's own date format.
                        if (conditionValue.startsWith(",")) {
                            // 缺少开始日期，补全开始日期
                            conditionValue = LocalDateTime.of(1970, 1, 1, 0, 0, 0, 0)
                                    .format(DateFormatterType.fromFormatType(filterListFilter.getFilterFields().get(0).getFormatType()).getFormatter()) + conditionValue;
                        } else if (conditionValue.endsWith(",")) {
                            conditionValue = conditionValue + LocalDateTime.now()
                                    .plusYears(500)
                                    .format(DateFormatterType.fromFormatType(filterListFilter.getFilterFields().get(0).getFormatType()).getFormatter());
                        } else if (!conditionValue.contains(",")) {
                            conditionValue = conditionValue + "," + LocalDateTime.now()
                                    .plusYears(500)
                                    .format(DateFormatterType.fromFormatType(filterListFilter.getFilterFields().get(0).getFormatType()).getFormatter());
                        }
                        unMergedRanges.add(new RangeDate(conditionValue));
                    }
                    List<RangeDate> merge = RangeDateUtil.merge(unMergedRanges);
                    // Only a single merged range can be matched; other filters on this field are
                    // removed, so the range moves into the condition tree built for the item.
                    if (merge.size() == 1) {
                        // 合并后只有一个筛选范围，可以使用同环比
                        listFilters.removeIf(listFilter -> listFilter.getFilterFields().get(0).getFieldName().equals(fieldName));
                        chartDataItem.setFilterList(listFilters);
                        directRangeDate = merge.get(0);
                        chartDataItem.setDynamicMatch(true);
                        chartDataItem.setDirectBaseDate(directRangeDate.toString());
                        // 筛选范围包含的周期数
                        chartDataItem.setCustomPeriodTimes(directRangeDate.getDynamicPeriodCount());
                    } else {
                        // Zero or several merged ranges fall back to the period around the base
                        // date.
                        directRangeDate = RangeDate.currentPeriod(periodBase, onlyAccumulatedDays, SmartDate.parse(directDate));
                    }
                } else {
                    // A special-date dimension always queries the whole year, since its
                    // single-season or single-month values repeat each year.
                    directRangeDate = RangeDate.currentPeriod(specialDateDimension == null ? periodBase : PeriodBase.year,
                            onlyAccumulatedDays,
                            SmartDate.parse(directDate));
                }
                // 动态匹配时使用筛选范围的基准粒度
                if (chartDataItem.isDynamicMatch()) {
                    // This must run before the condition tree is built and the dateGroupType is
                    // set, so both use the base taken from the range.
                    periodBase = directRangeDate.getDynamicBase();
                }
                // 组装查询的筛选条件
                ConditionTreeDto currentAndPrevDateCondition = periodBase
                        .toConditionTreeDto(comparisonPeriod, fieldName,
                                DateFormatterType.fromFormatType(MapUtils.getString(timeField, "formatType")),
                                onlyAccumulatedDays,
                                directRangeDate);

                List<Map<String, Object>> dimensions = new ArrayList<>(dimensionFields);
                // 必须在筛选条件设置了，确定了最后一个基数时间组之后，再设置
                midDimension.put("dateGroupType", periodBase.toDateGroupType().value());

                if (specialDateDimension != null) {
                    // 注意下fieldName与shortKey
                    List<Map<String, Object>> newDimensions = dimensions.stream().map(d -> {
                        if (Objects.equals(d.get("name"), midDimension.get("name"))) {
                            chartDataItem.setSpecialDate(true);
                            chartDataItem.setSpecialDateGroupShortKey(Util.null2String(d.get("shortKey")));
                            return midDimension;
                        } else {
                            return d;
                        }
                    }).collect(Collectors.toList());
                    dimensions = newDimensions;

                    // This changes the shared parameters, so the main query is also limited to the
                    // current and previous date window.
                    ConditionTreeDto conditionTreeDtoFilter = chartDataParamsDto.getConditionTreeDtoFilter();
                    if (conditionTreeDtoFilter != null) {
                        ConditionTreeDto parent = new ConditionTreeDto();
                        parent.setIsParent(true);
                        parent.setRelationship("1");
                        parent.setFilterConditionType(-1);
                        List<ConditionTreeDto> conditionList = new ArrayList<>();
                        conditionList.add(conditionTreeDtoFilter);
                        // 自定义的时间
                        conditionList.add(currentAndPrevDateCondition);
                        parent.setConditionList(conditionList);
                        chartDataParamsDto.setConditionTreeDtoFilter(parent);
                    } else {
                        ConditionTreeDto parent = new ConditionTreeDto();
                        parent.setIsParent(true);
                        parent.setRelationship("1");
                        parent.setFilterConditionType(-1);
                        parent.setConditionList(Lists.newArrayList(currentAndPrevDateCondition));
                        chartDataParamsDto.setConditionTreeDtoFilter(parent);
                    }
                } else {
                    dimensions.add(midDimension);
                }

                chartDataItem.setDimensions(dimensions);
                // mom 环比，算作非同比
                chartDataItem.setIsYoy(comparisonPeriod != ComparisonPeriod.mom);
                chartDataItem.setCustomType(periodBase);
                chartDataItem.setDateGroupType(periodBase.toDateGroupType());
                // 基础日期和同环比日期的筛选条件
                chartDataItem.setConditionTreeFilters(Lists.newArrayList(currentAndPrevDateCondition));
                // 指标替换为当前指标
                chartDataItem.setMeasures(Lists.newArrayList(measureField));
                chartData.getItems().add(chartDataItem);
            }
        }
        return chartData;
    }

    private static String transType(List<Map<String, Object>> dimensionDateFields, Map<String, Object> calculationField, String countType) {
        if (dimensionDateFields.size() > 0) {
            if ("yoyCustom".equals(countType)) {
                boolean yoy = !"mom".equalsIgnoreCase(MapUtils.getString(calculationField, "compareCycle"));
                boolean rate = "growthRate".equals(MapUtils.getString(calculationField, "calculationType"));
                if (yoy) {
                    if (rate) {
                        // 同比率
                        countType = "yoyRatio";
                    } else {
                        // 同比值
                        countType = "yoyValue";
                    }
                } else {
                    if (rate) {
                        // 环比率
                        countType = "qoqRatio";
                    } else {
                        countType = "qoqValue";
                    }
                }
                // 补充 yoyCycle，供后续按同比周期计算
                PeriodBase yoyCycle = PeriodBase.from(MapUtils.getString(calculationField, "compareCycle"));
                // The compare cycle is stored as yoyCycle for the fast path, which reads its
                // period base from that key.
                calculationField.put("yoyCycle", yoyCycle.name());
            }
        }
        return countType;
    }


    /**
     * 获取每一个基准的默认日期
     *
     * @param periodBase  单元周期
     * @param specialDate 配置的日期
     * @return 单元日期
     */
    private static String getDefaultPeriodBaseDate(PeriodBase periodBase, String specialDate) {
        LocalDate localDate = LocalDate.now();
        // Season and other bases keep the configured date; only these four switch to today.
        switch (periodBase) {
            // 这些基准使用当天日期
            case year:
            case month:
            case day:
            case week:
                specialDate = localDate.toString();
                break;
        }
        return specialDate;
    }

    private static void setDateGroupInfo(List<Map<String, Object>> dimensionFields, ChartDataItem chartDataItem, String directDateFieldName) {
        Map<String, Object> dateField =
                dimensionFields.stream()
                        .filter(d -> "Date".equals(MapUtils.getString(d, "type")) && directDateFieldName.equals(MapUtils.getString(d, "name")))
                        .findFirst()
                        .get();
        DateGroupType dateGroupType = DateGroupType.fromValue(MapUtils.getString(dateField, "dateGroupType"));
        chartDataItem.setDateGroupType(dateGroupType);
        chartDataItem.setGroupAlias(MapUtils.getString(dateField, "shortKey"));
    }

    private void processNoDateFieldGroupData(List<Map<String, Object>> originalDimensions,
                                             List<Map<String, Object>> mainData,
                                             List<ChartDataItem> chartDataItems,
                                             SourceType sourceType) {
        for (ChartDataItem item : chartDataItems) {
            if (log.isDebugEnabled()) {
                log.debug("自定义同环比，无日期维度，同比配置和数据：{}", JSONUtil.stringify(item));
            }
            PeriodBase customType = item.getCustomType();
            // 同比数据
            List<Map<String, Object>> data = item.getData();
            // Keys are sorted by length so the order is fixed for both the map built here and
            // every lookup below; the group alias is added last.
            List<String> originalShortKeys = originalDimensions.stream()
                    .map(x -> MapUtils.getString(x, "shortKey"))
                    // 按长度排序
                    .sorted(Comparator.comparingInt(String::length))
                    .collect(Collectors.toList());
            List<String> extShortKeys = new ArrayList<>(originalShortKeys);
            extShortKeys.add(item.getGroupAlias());
            // 移除季度单选、月度单选维度
            extShortKeys.removeIf(key -> Objects.equals(item.getSpecialDateGroupShortKey(), key));
            // 准备对应数据map
            Map<String, String> dataMap = data.stream().collect(Collectors.toMap(d -> groupToString(extShortKeys, d, null, null),
                    v -> Util.null2String(MapUtils.getString(v, item.getMeasureAlias()))));

            if (item.isDynamicMatch()) {
                // 自定义时间筛选，需要对齐日期
                String directBaseDate = item.getDirectBaseDate();
                RangeDate rangeDate = new RangeDate(directBaseDate);
                directBaseDate = rangeDate.getStart().toString();
                item.setDirectBaseDate(directBaseDate);
                List<String> allCurrentKey = new ArrayList<>();
                List<String> allPrevKey = new ArrayList<>();
                SmartDate start = rangeDate.getStart();
                // Each pass moves one period forward from the range start; for a month base
                // starting 2024-01-15 with 3 periods the current keys are 2024-01, 2024-02 and
                // 2024-03.
                for (int i = 0; i < item.getCustomPeriodTimes(); i++) {
                    String currKey = "";
                    if (customType == PeriodBase.week) {
                        currKey = start.getYear() + (sourceType == SourceType.FORM ? " " : "-") + String.format("%02d", start.getWeekOfYear());
                        start = start.plusWeek(1);
                    } else if (customType == PeriodBase.year) {
                        currKey = start.getYear() + "";
                        start = start.plusYear(1);
                    } else if (customType == PeriodBase.month) {
                        currKey = start.getYearMonth().toString();
                        start = start.plusMonth(1);
                    } else if (customType == PeriodBase.day) {
                        currKey = start.getDate().toString();
                        start = start.plusDay(1);
                    }
                    allCurrentKey.add(currKey);
                    // With a non-YOY comparison, each previous key shifts back by the full period
                    // count, so the previous window is the same length as the current one and sits
                    // just before it.
                    allPrevKey.add(parsePreDateNoTimeDimension(item.getIsYoy(), item.getCustomType(), item.getDateGroupType(), currKey, sourceType, null, item.getCustomPeriodTimes()));
                }
                if (log.isDebugEnabled()) {
                    log.debug("自定义同环比，动态基准（{}），所有当前基准key:{}, 所有上个基准key：{}, 同比数据map:{}", customType, allCurrentKey, allPrevKey, JSONUtil.stringify(dataMap));
                }

                // The dynamic path sums over every period in the range and has no allEmpty check,
                // so missing data always prints as 0 and not as blank.
                for (Map<String, Object> mainDatum : mainData) {
                    BigDecimal currData = new EbBigDecimal("0");
                    for (String currKey : allCurrentKey) {
                        currData = currData.add(EbBigDecimal.newBigDecimal(dataMap.get(groupToString(extShortKeys, mainDatum, item.getGroupAlias(), currKey))));
                    }
                    BigDecimal preData = new EbBigDecimal("0");
                    for (String prevKey : allPrevKey) {
                        preData = preData.add(EbBigDecimal.newBigDecimal(dataMap.get(groupToString(extShortKeys, mainDatum, item.getGroupAlias(), prevKey))));
                    }

                    // 上一个周期数值
                    mainDatum.put(item.getMeasureAlias() + "_pre", Util.null2String(preData));
                    // 增长值
                    BigDecimal increaseValue = currData.subtract(preData);
                    mainDatum.put(item.getMeasureAlias() + "_value", increaseValue.toString());
                    // 增长率
                    try {
                        String increaseRate = increaseValue.divide(preData, 10, RoundingMode.HALF_UP)
                                .setScale(5, RoundingMode.HALF_UP).toString();
                        mainDatum.put(item.getMeasureAlias() + "_percent", Util.null2String(increaseRate));
                    } catch (ArithmeticException e) {
                        if (Util.null2String(e.getMessage()).contains("by zero")) {
                            mainDatum.put(item.getMeasureAlias() + "_percent", "1");
                        }
                    }
                }
                continue;
            }

            String currKey = item.getDirectBaseDate();
            String prevKey = "";
            if (item.isSpecialDate()) {
                Boolean isYoy = item.getIsYoy();
                for (Map<String, Object> mainDatum : mainData) {
                    // The year comes from the base date, not from the row, so every row is
                    // compared inside the year of that base date.
                    int year = SmartDate.parse(item.getDirectBaseDate()).getYear().getValue();
                    if (item.getCustomType() == PeriodBase.season || item.getCustomType() == PeriodBase.month) {
                        // 确保日期为数字
                        String s = MapUtils.getString(mainDatum, item.getSpecialDateGroupShortKey());
                        // A row whose special-date value is empty or not a number is skipped and
                        // gets no "_pre", "_value" or "_percent" entries.
                        if (Util.isEmpty(s) || !NumberUtil.isNumber(s)) {
                            continue;
                        }
                        // 表单数据源的季度用空格分隔，其它用 -
                        boolean isSeason = item.getCustomType() == PeriodBase.season;
                        // For a form data source a season key looks like "2024 3"; any other
                        // season key looks like "2024-3"; a month key is always zero-padded, as in
                        // "2024-03".
                        String splitChar = isSeason && sourceType == SourceType.FORM ? " " : "-";
                        currKey = String.format(isSeason ? "%s%s%s" : "%s%s%02d",
                                year, splitChar,
                                Integer.parseInt(s));
                        String prevYear = currKey.split(splitChar)[0];
                        int prevSuffix = Integer.parseInt(s);
                        if (isSeason) {
                            if (isYoy) {
                                prevYear = year - 1 + "";
                            } else {
                                // Quarter 1 wraps back to quarter 4 of the year before; months
                                // wrap through YearMonth in the same way.
                                prevSuffix = Integer.parseInt(s) - 1;
                                if (prevSuffix < 1) {
                                    prevSuffix = 4;
                                    prevYear = year - 1 + "";
                                }
                            }
                        } else {
                            // 月度
                            YearMonth yearMonth = YearMonth.of(year, Integer.parseInt(s));
                            if (isYoy) {
                                yearMonth = yearMonth.plusYears(-1);
                            } else {
                                yearMonth = yearMonth.plusMonths(-1);
                            }
                            prevYear = yearMonth.getYear() + "";
                            prevSuffix = yearMonth.getMonthValue();
                        }
                        prevKey = String.format(isSeason ? "%s%s%s" : "%s%s%02d",
                                prevYear, splitChar,
                                prevSuffix);
                        currKey = groupToString(extShortKeys, mainDatum, item.getGroupAlias(), currKey);
                        prevKey = groupToString(extShortKeys, mainDatum, item.getGroupAlias(), prevKey);
                        if (log.isDebugEnabled()) {
                            log.debug("自定义同环比，特殊日期，当前周期key：{}, 上个周期key: {}", currKey, prevKey);
                        }

                        BigDecimal currData = EbBigDecimal.newBigDecimal(dataMap.get(currKey));
                        BigDecimal preData = EbBigDecimal.newBigDecimal(dataMap.get(prevKey));
                        // 数值都为空，则设为空
                        boolean allEmpty = Util.isEmpty(dataMap.get(currKey)) && Util.isEmpty(dataMap.get(prevKey));
                        // 上一个周期数值
                        mainDatum.put(item.getMeasureAlias() + "_pre", allEmpty ? "" : Util.null2String(preData));
                        // 增长值
                        BigDecimal increaseValue = currData.subtract(preData);
                        mainDatum.put(item.getMeasureAlias() + "_value", allEmpty ? "" : increaseValue.toString());
                        // 增长率
                        try {
                            String increaseRate = increaseValue.divide(preData, 10, RoundingMode.HALF_UP)
                                    .setScale(5, RoundingMode.HALF_UP).toString();
                            mainDatum.put(item.getMeasureAlias() + "_percent", allEmpty ? "" : Util.null2String(increaseRate));
                        } catch (ArithmeticException e) {
                            if (Util.null2String(e.getMessage()).contains("by zero")) {
                                mainDatum.put(item.getMeasureAlias() + "_percent", "1");
                            }
                        }
                    }
                }
                continue;
            }

            if (customType == PeriodBase.week) {
                SmartDate parse = SmartDate.parse(currKey);
                // The week key must match the grouped value from the data source: a space for form
                // sources, "-" for others, with two-digit weeks, as in "2024 05".
                currKey = parse.getYear() + (sourceType == SourceType.FORM ? " " : "-") + String.format("%02d", parse.getWeekOfYear());
            } else if (customType == PeriodBase.year) {
                currKey = currKey.split("-")[0];
            } else if (customType == PeriodBase.month) {
                currKey = SmartDate.parse(currKey).getYearMonth().toString();
            } else if (customType == PeriodBase.season) {
                // Season keys are built as for a special season date: "2024 2" for form sources,
                // "2024-2" for others.
                YearMonth yearMonth = SmartDate.parse(currKey).getYearMonth();
                currKey = yearMonth.getYear() + (sourceType == SourceType.FORM ? " " : "-") + ((yearMonth.getMonthValue() + 2) / 3);
            }

            // The count of 1 sets a one-period step for the non-YOY month, year and day cases; for
            // day with YOY the period is passed on to parsePreDate.
            prevKey = parsePreDateNoTimeDimension(item.getIsYoy(), item.getCustomType(), item.getDateGroupType(), currKey, sourceType, item.getPeriod(), 1);

            for (Map<String, Object> mainDatum : mainData) {
                // 根据当前和上一个日期获取数据
                String currDataStr = dataMap.get(groupToString(extShortKeys, mainDatum, item.getGroupAlias(), currKey));
                BigDecimal currData = EbBigDecimal.newBigDecimal(currDataStr);
                String preDataStr = dataMap.get(groupToString(extShortKeys, mainDatum, item.getGroupAlias(), prevKey));
                BigDecimal preData = EbBigDecimal.newBigDecimal(preDataStr);
                // 数值都为空，则设为空
                boolean allEmpty = Util.isEmpty(preDataStr) && Util.isEmpty(currDataStr);
                // 上一个周期数值
                mainDatum.put(item.getMeasureAlias() + "_pre", allEmpty ? "" : Util.null2String(preData));
                // 增长值
                BigDecimal increaseValue = currData.subtract(preData);
                mainDatum.put(item.getMeasureAlias() + "_value", allEmpty ? "" : increaseValue.toString());
                // 增长率
                try {
                    String increaseRate = increaseValue.divide(preData, 10, RoundingMode.HALF_UP)
                            .setScale(5, RoundingMode.HALF_UP).toString();
                    mainDatum.put(item.getMeasureAlias() + "_percent", allEmpty ? "" : Util.null2String(increaseRate));
                } catch (ArithmeticException e) {
                    if (Util.null2String(e.getMessage()).contains("by zero")) {
                        mainDatum.put(item.getMeasureAlias() + "_percent", "1");
                    }
                }
            }
        }
    }
}
