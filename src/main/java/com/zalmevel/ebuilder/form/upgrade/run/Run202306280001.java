/*
 * Upgrade step that reads the system-field lists of the history tables from SyncHisObjFieldUtil
 * and then hands that same map back to the utility to sync their indexes.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisObjFieldUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 同步历史表系统字段索引
 */
public class Run202306280001 implements UpgradeRun {

    private SyncHisObjFieldUtil syncHisObjFieldUtil = I18nContextUtil.getBean(SyncHisObjFieldUtil.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202306280001.class);

    @Override
    public void run() {
        try {
            // 获取所有历史表系统字段信息
            Map<String, List<String>> hisObjSystemFields = syncHisObjFieldUtil.getHisObjSystemFields();
            syncHisObjFieldUtil.syncHisObjSystemFieldIndex(hisObjSystemFields);
        } catch (Exception e) {
            // Any failure is logged under this step's name and then rethrown, so the upgrade
            // caller still sees it.
            logger.error("Run202306280001------->e", e);
            throw e;
        }
    }
}
