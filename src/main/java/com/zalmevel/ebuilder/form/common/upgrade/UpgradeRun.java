package com.zalmevel.ebuilder.form.common.upgrade;

/**
 * One upgrade script: RunController instantiates the class by name and calls run().
 */
public interface UpgradeRun {

    void run();
}
