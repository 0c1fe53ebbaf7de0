/*
 * Passes the "batchAdd" key, its localized name and enable "0" to `SyncHisButtonUtil.syncButton`,
 * which decides what is written.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisButtonUtil;

/**
 * 功能描述：批量新增按钮
 *
 */
public class Run202206240001 implements UpgradeRun {
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);

    @Override
    public void run() {
        String buttonKey = "batchAdd";
        String buttonName = SystemEnv.getHtmlLabelName(189892L, "批量新增");
        // The enable flag is given as the string "0".
        String enable = "0";
        syncHisButtonUtil.syncButton(buttonKey, buttonName, enable);
    }
}
