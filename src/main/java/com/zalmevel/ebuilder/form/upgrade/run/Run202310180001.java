/*
 * Runs the shared initialisation of all buttons once as an upgrade step, logging any exception
 * instead of propagating it, so a failure there does not abort whatever calls run.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.controller.bs.init.InitButtonUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202310180001 implements UpgradeRun {

    private InitButtonUtil initButtonUtil = I18nContextUtil.getBean(InitButtonUtil.class);

    private static final Logger logger = LoggerFactory.getLogger(Run202310180001.class);

    @Override
    public void run() {
        try {
            initButtonUtil.initAllButton();
        } catch (Exception e) {
            logger.error("initButton err",e);
        }
    }
}
