/*
 * Upgrade step that sets enable_log to 1 on every row where it is null in the field, row and
 * button action tables.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.upgrade.util.UpdateConstructor;

/**
 * @Description 将字段、行、按钮动作中 enable_log 为空的数据设置为开启日志
 */
public class Run202309110001 implements UpgradeRun {

    /**
     * Each table is updated by its own UpdateConstructor keyed on id, one after another, with the
     * arguments true and 1000 passed unchanged to its run method.
     */
    @Override
    public void run() {
        //字段
        new UpdateConstructor(
                "ebdf_list_field_action",
                MapUtil.constructMap("enable_log", 1),
                " enable_log is null ",
                "id"
        ).run(true, 1000);

        //行
        new UpdateConstructor(
                "ebdf_list_line_action",
                MapUtil.constructMap("enable_log", 1),
                " enable_log is null ",
                "id"
        ).run(true, 1000);

        //按钮
        new UpdateConstructor(
                "ebdf_button_action",
                MapUtil.constructMap("enable_log", 1),
                " enable_log is null ",
                "id"
        ).run(true, 1000);
    }

}
