/*
 * Holds a table, the column values to set, a where clause and a key column, and applies the values
 * to every matching row in batches. run counts the matching rows, then repeatedly reads the first
 * page of matching keys and updates those rows by key. When asked, it does this under the
 * all-data-source route, which it removes when done.
 */
package com.zalmevel.ebuilder.form.upgrade.util;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class UpdateConstructor {

    private static final Logger log = LoggerFactory.getLogger(UpdateConstructor.class);

    private String tableName;
    private Map<String, Object> setColumnValueMap;
    private String whereSql;
    private String primaryKey;

    /**
     * Defaults to all data sources and batches of 500 rows.
     */
    public int run() {
        return run(true,500);
    }

    /**
     * whereSql must not be null and pageSize must be positive; otherwise the trim or the division
     * below throws.
     */
    public int run(boolean needAllDatabase,int pageSize) {
        UpdateLoaclDataDao updateLoaclDataDao = I18nContextUtil.getBean(UpdateLoaclDataDao.class);
        log.info("UpdateConstructor start:{}",this);

        StopWatch st = new StopWatch();

        // 去掉开头的where关键字
        Pattern compile = Pattern.compile("^(?i)where");
        String trimWheresql = whereSql.trim();
        Matcher matcher = compile.matcher(trimWheresql);
        // For example, "WHERE status=1" becomes " status=1", which the select below places after
        // its own where.
        if (matcher.find()) {
            trimWheresql = trimWheresql.substring(5);
        }

        st.start("select");
        if (needAllDatabase) {
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        }
        try {
        long count = updateLoaclDataDao.getCount(tableName, trimWheresql);
        st.stop();

        st.start("update");
        // The loop runs pageCount + 1 times. For example, 1200 rows at 500 per page give 2 + 1 = 3
        // passes.
        long pageCount = (count / pageSize);

        for (int j = 0; j <= pageCount; j++) {
            // Always page 1. Each pass re-runs the select, so it returns the rows that still match
            // after the earlier passes' updates.
            Page<Map<String, Object>> page = new Page<>(1, pageSize);
            Page<Map<String, Object>> mapPage = updateLoaclDataDao.executePageSelectSql(page, String.format("select %s,tenant_key from %s where %s",primaryKey ,tableName, trimWheresql), new ArrayList<>());
            List<Map<String, Object>> records = mapPage.getRecords();
            if (records.size() > 0) {
                List<Long> idList = records.stream().map(stringObjectMap -> Util.getLongValue(stringObjectMap.get(primaryKey))).collect(Collectors.toList());
                if (needAllDatabase) {
                    // The route is set again before each update, so the update also runs with the
                    // all-data-source route.
                    RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                }
                updateLoaclDataDao.updateWithParam(setColumnValueMap, tableName, idList,primaryKey);
            }
        }
        st.stop();
        log.info("UpdateConstructor stopwatch:{}", st.prettyPrint());
        // Returns the match count taken before any update, cast to int.
        return (int) count;
        } finally {
            // Removes the route only when this method set it, so a route set by the caller stays
            // in place when needAllDatabase is false.
            if (needAllDatabase) {
                RouteDSThreadLocal.getRouteThreadLocal().remove();
            }
        }
    }
}
