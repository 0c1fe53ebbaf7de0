/*
 * An upgrade step whose run method does nothing, so invoking it changes no data.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;

public class Run202306150001 implements UpgradeRun {

    @Override
    public void run() {
    }
}
