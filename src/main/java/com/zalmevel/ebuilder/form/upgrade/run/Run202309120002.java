/*
 * Repairs stored do-not-disturb message data by passing every row of ebdf_form_not_disturb_msg
 * whose delete_type is 0 or null to DoNotDisturbMessageService.historyDataHandle, 100 rows at a
 * time. It first counts the matching rows, then selects employee_id and data_id one page at a
 * time. The route thread-local is set to "allDS" before the count and before each page select, and
 * it is cleared when the run ends.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.message.service.DoNotDisturbMessageService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateLoaclDataDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.shardingsphere.core.route.type.standard.RouteDSThreadLocal;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息免打扰历史数据修复
 */
public class Run202309120002 implements UpgradeRun {

    private UpdateLoaclDataDao updateLoaclDataDao = I18nContextUtil.getBean(UpdateLoaclDataDao.class);

    private DoNotDisturbMessageService doNotDisturbMessageService = I18nContextUtil.getBean(DoNotDisturbMessageService.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202309120002.class);

    private ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);


    @Override
    public void run() {
        RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
        try {
         String arg = "(delete_type =0 or delete_type is null)";
        //获取消息免打扰数据表数据数量
        Long count = updateLoaclDataDao.getCount("ebdf_form_not_disturb_msg", arg);
        int pageSize = 100;
        // Ceiling division, so a partial last page is still read: 250 rows gives (250 + 99) / 100
        // = 3 pages, and 0 rows gives 0 pages, so the loop never runs.
        long pageCount = (count + pageSize - 1) / pageSize;
        for (int j = 0; j < pageCount; j++) {
            Page<Map<String, Object>> page = new Page<>(j + 1, pageSize);
            // Sets the route again before each page select, so every page query carries the same
            // all-data-source route as the count.
            RouteDSThreadLocal.getRouteThreadLocal().set("allDS");
            Page<Map<String, Object>> mapPage = updateLoaclDataDao.executePageSelectSql(page, "select employee_id ,data_id  from  ebdf_form_not_disturb_msg where " + arg, new ArrayList<>());
            List<Map<String, Object>> records = mapPage.getRecords();
            //处理历史数据
            if (!doNotDisturbMessageService.historyDataHandle(records)){
                // A false result stops the run. Later pages are not read, and pages handled before
                // the failure are not visited again in this run.
                throw new RuntimeException("消息免打扰历史数据同步异常");
            }
        }
        } finally {
            // Clears the route on success and on failure, so the thread does not keep "allDS" for
            // later work.
            RouteDSThreadLocal.getRouteThreadLocal().remove();
        }
    }
}
