package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.StatFieldDto;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers of the local data sets (LocalDsService): calls to the local data-set routes and the
 * shaping of their answers.
 */
public final class LocalDsUtils {

    /**
     * The path is appended directly, so callers pass it without a leading slash.
     */
    private static final String ROUTE = "/sapi/datasource/localds/";

    private LocalDsUtils() {
    }

    public static <T> T comSendPostReq(Map<String, Object> params, Class<T> clazz, String path) {
        // Needs the application context to have been set.
        CommonRestService rest = DataSourceSpringContext.getApplicationContext().getBean(CommonRestService.class);
        return rest.postForForm("", ROUTE + path, clazz, params);
    }

    /**
     * The fields of a local table, each marked with the table they belong to.
     */
    public static List<Map<String, Object>> rebuildFieldsData(List<Map<String, Object>> fields, Map<String, Object> tableInfo) {
        List<Map<String, Object>> result = new ArrayList<>();
        // A null field list gives an empty list.
        if (fields == null) {
            return result;
        }
        for (Map<String, Object> f : fields) {
            // Each field is copied, so the caller's maps stay unchanged. Existing objId or
            // tableName values are kept.
            Map<String, Object> field = new LinkedHashMap<>(f);
            if (tableInfo != null) {
                field.putIfAbsent("objId", tableInfo.get("id"));
                field.putIfAbsent("tableName", tableInfo.get("name"));
            }
            result.add(field);
        }
        return result;
    }

    /**
     * At most pageSize rows of chart data (all of them when pageSize is not positive).
     */
    public static List<Map<String, Object>> limitChartCount(int pageSize, List<Map<String, Object>> list) {
        if (list == null) {
            return new ArrayList<>();
        }
        // Example: pageSize 10 with 25 rows gives a new list of the first 10. Otherwise the list
        // passed in is returned itself.
        if (pageSize > 0 && list.size() > pageSize) {
            return new ArrayList<>(list.subList(0, pageSize));
        }
        return list;
    }

    /**
     * Each statistic with its value from the statistics row ("s_" + aggregation + "_" + field).
     */
    public static List<Map<String, Object>> convertStatFields(List<StatFieldDto> statFields, Map<String, Object> row) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (StatFieldDto s : statFields) {
            String agg = SqlSegmentUtil.aggName(s.getAggregator());
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("field", s.getFieldId());
            m.put("aggregator", agg);
            // Example: if aggName gives "sum" for field f1, the value read is "s_sum_f1". A null
            // row gives null for every statistic.
            m.put("value", row == null ? null : row.get("s_" + agg + "_" + s.getFieldId()));
            result.add(m);
        }
        return result;
    }
}
