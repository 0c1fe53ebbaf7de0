/*
 * Times parallel tasks when analysis is switched on and collects labelled durations such as
 * "thread-x" to "12 ms" in threadMap. Callers wrap each task with dealRunnable and then call
 * doAll, which adds the total and publishes the map to the calling thread's
 * EbFormThreadCostTimeThreadLocal. addCommonCostTime records durations the caller measured itself
 * under a "common-" prefix. When analysis is off, tasks and doAll run unchanged and nothing is
 * recorded.
 */
package com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 线程耗时分析封装
 */
public class EbFormThreadCostTimeAnalysis {

    private static final Logger log = LoggerFactory.getLogger(EbFormThreadCostTimeAnalysis.class);

    private BaseCache baseCache = I18nContextUtil.getBean(BaseCache.class);

    public static final Integer timeOut = 60 * 60;

    public static final String enableKey = "EbFormThreadCostTimeAnalysisEnable";

    public Map<String, String> threadMap = new HashMap<>();

    public Boolean isEnable = false;

    private EbuilderConfiguration ebuilderConfiguration = I18nContextUtil.getBean(EbuilderConfiguration.class);

    /**
     * The flag is decided once, at construction. A cache value of "1" wins; otherwise the
     * configuration value "true" in any case enables it.
     */
    public EbFormThreadCostTimeAnalysis() {
        if ("1".equals(Util.null2String((Object) baseCache.get("EBUILDER_FORM", enableKey)))) {
            isEnable = true;
        } else if ("true".equals(ebuilderConfiguration.getEbformcosttime().toLowerCase())) {
            isEnable = true;
        }
    }


    public void addCommonCostTime(String businessName, Long costTime) {
        threadMap.put("common-" + businessName, costTime + " ms");
    }

    public Runnable dealRunnable(Runnable runnable, String businessName) {
        if (!isEnable) {
            return runnable;
        }

        Runnable newRunable = new Runnable() {
            @Override
            public void run() {
                Long start = System.currentTimeMillis();
                // If the task throws, the put below is skipped and no duration is recorded for it.
                runnable.run();
                Long end = System.currentTimeMillis();
                threadMap.put("thread-" + businessName, (end - start) + " ms");
            }
        };
        return newRunable;

    }

    public void doAll(CompletableFutureUtil<Void> futureUtil) {
        if (!isEnable) {
            futureUtil.doAll();
            return;
        }
        Long start = System.currentTimeMillis();
        futureUtil.doAll();
        Long end = System.currentTimeMillis();
        threadMap.put("thread-total", (end - start) + " ms");
        // The map is only published when analysis is on, so readers get null or an older map
        // otherwise.
        EbFormThreadCostTimeThreadLocal.set(threadMap);

    }


}
