/*
 * Does no data work. run only logs a completion message, so the step is recorded as done.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202405220002 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202405220002.class);

    @Override
    public void run() {
        logger.info("Run202405220002执行完毕!");
    }
}
