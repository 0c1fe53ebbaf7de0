/*
 * Sets the enable flag of buttons with a given key in slices of 500 ids, under the allDS routing
 * hint; run applies this to exportPDF with the value 0.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;

import java.util.List;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202305100003 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202305100003.class);
    private ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);
    private static final int PAGESIZE = 500;

    @Override
    public void run() {
        update("exportPDF", 0);

    }


    /**
     * Takes the ids from selectEnableIsNull for buttonKey and passes enable unchanged to
     * updateButtonEnable for each slice; the routing hint is removed in finally even if a DAO call
     * throws.
     */
    public void update(String buttonKey, Integer enable) {
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
        List<Long> longs = buttonDao.selectEnableIsNull(buttonKey);
        int count = longs.size();
        logger.info("selectEnableIsNull count:{} buttonkey:{}", count, buttonKey);
        // With 1001 ids, pageCount is 2 and the slices cover 0–500, 500–1000 and 1000–1001.
        int pageCount = count / PAGESIZE;
        for (int j = 0; j <= pageCount; j++) {
            int i = (j + 1) * PAGESIZE;
            List<Long> records = longs.subList(j * PAGESIZE, Math.min(i, count));

            logger.info("selectEnableIsNull records:{}", records);
            // An empty slice, which occurs when count is 0 or 500, is not sent to the DAO.
            if (records.size() > 0) {
                RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
                buttonDao.updateButtonEnable(enable, records);
                logger.info("selectEnableIsNull update:page:{}buttonkey:{}", j, buttonKey);
            }
        }
        } finally {
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }


}
