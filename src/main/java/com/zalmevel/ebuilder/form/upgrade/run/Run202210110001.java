/*
 * Upgrade step whose run method is empty, so executing it changes no data.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisButtonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202210110001 implements UpgradeRun {
    /**
     * These fields are still resolved from the context when the instance is built, so construction
     * requires the beans to be present.
     */
    private final SyncHisButtonUtil syncHisButtonUtil = I18nContextUtil.getBean(SyncHisButtonUtil.class);
    private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
    private static final Logger logger = LoggerFactory.getLogger(Run202210110001.class);

    /**
     * 不执行任何操作
     *
     */
    @Override
    public void run() {
    }
}
