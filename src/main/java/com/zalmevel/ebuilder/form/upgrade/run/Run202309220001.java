/*
 * Runs SyncHisDataStatusProcessor.hisDataStatusHandle once as an upgrade step.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.upgrade.util.SyncHisDataStatusProcessor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 历史数据状态修复
 */
public class Run202309220001 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202309220001.class);

    private SyncHisDataStatusProcessor syncHisDataStatusProcessor = I18nContextUtil.getBean(SyncHisDataStatusProcessor.class);


    @Override
    public void run() {
        // An Exception thrown by the processor is logged here and not rethrown, so it does not
        // fail the caller of run.
        try {
            syncHisDataStatusProcessor.hisDataStatusHandle();
        } catch (Exception e) {
            logger.error("syncHisDataStatusProcessor err:", e);
        }
    }
}
