/*
 * Reads the button ids returned by ButtonDao.selectBatchSaveAdd and passes them to
 * updateBatchSaveAdd in slices of at most 500, under the allDS routing hint, which is removed in a
 * finally block.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202305100002 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202305100002.class);
    private ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
    private static final int PAGESIZE = 500;

    @Override
    public void run() {

        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        List<Map<String, Object>> maps = buttonDao.selectBatchSaveAdd();
        // Each row's id value is turned into a Long through null2String and getLongValue.
        List<Long> longs = maps.stream().map(s -> Util.getLongValue(Util.null2String(s.get("id")))).collect(Collectors.toList());
        int count = longs.size();
        logger.info("BatchSaveAdd count:{}", count);
        // With 1200 ids, pageCount is 2 and the slices cover 0–500, 500–1000 and 1000–1200; the
        // loop runs pageCount + 1 times so the partial last slice is included.
        int pageCount = count / PAGESIZE;
        for (int j = 0; j <= pageCount; j++) {
            int i = (j + 1) * PAGESIZE;
            List<Long> records = longs.subList(j * PAGESIZE, Math.min(i, count));

            logger.info("BatchSaveAdd records:{}", records);
            // Skips the empty trailing slice that occurs when count is 0 or an exact multiple of
            // 500.
            if (records.size() > 0) {
                RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                buttonDao.updateBatchSaveAdd(records);
                logger.info("BatchSaveAdd update:page:{}", j);
            }
        }
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }


    }
}
