/*
 * Runs the message center change in MessageSetService, logging before and after; all the work is
 * in changeMessageCenter.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.message.service.MessageSetService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202203230001 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202203230001.class);

    private final MessageSetService messageSetService = I18nContextUtil.getBean(MessageSetService.class);

    @Override
    public void run() {

        logger.info("Run202203230001 start >>>>");
        // Any exception from the service propagates out of run, and the end log line is not
        // written.
        messageSetService.changeMessageCenter();
        logger.info("Run202203230001 end <<<<");

    }
}
