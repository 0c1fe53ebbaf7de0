/*
 * Rewrites the stored show position of the buttons that getButtonListByCondition returns for one
 * fixed condition value, changing every rightTopDropDown entry to rightTopBatch. run loads the
 * buttons and stops if none come back. Otherwise handleHistoryBatchButtonPosition picks the
 * buttons, rewrites them in memory and saves each one through ButtonDao.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.google.common.collect.Lists;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class Run202203150001 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202203150001.class);

    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);

    @Override
    public void run() {

        List<Button> buttons = buttonDao.getButtonListByCondition(Long.valueOf("702319524763983872"));

        logger.info("读取到需要处理的按钮数据: {} 个", buttons.size());

        if (CollectionUtils.isEmpty(buttons)) {
            return;
        }

        handleHistoryBatchButtonPosition(buttons);

        logger.info("显示按钮位置处理结束");
    }

    private void handleHistoryBatchButtonPosition(List<Button> buttons) {

        List<Button> buttonList = buttons
                .stream()
                .filter(button -> {
                    String showPosition = button.getShowPosition();
                    // A button is skipped when its position is empty or already holds
                    // rightTopBatch anywhere. Others pass even without rightTopDropDown, and are
                    // then saved with their value unchanged.
                    return !StringUtils.isEmpty(showPosition) && !showPosition.contains("rightTopBatch");
                }).peek(button -> {
                    String showPosition = button.getShowPosition();
                    String replace = replaceShowPosition(showPosition);
                    // peek changes each entity before it is collected, so buttonList holds the
                    // same objects carrying their new positions.
                    button.setShowPosition(replace);
                }).collect(Collectors.toList());

        // 更新所有
        buttonList.forEach(button -> {
            // Each button gets its own update call, with its id wrapped in a one-element array.
            Long[] ids = Lists.newArrayList(button.getId()).toArray(new Long[0]);
            buttonDao.updateShowPositionByIds(ids, button.getShowPosition());
        });
    }

    /**
     * Sample value in the JSON shape the migration works on: keys of the form <id>_table mapped to
     * arrays of position names.
     */
    private void testRegx() {
        String test = "{\"620325725970391041_table\":[\"rightTopDropDown\"],\"637764590163435521_table\":[\"rightTopDropDown\"],\"607253163858427905_table\":[\"rightTopDropDown\"],\"609572669763002368_table\":[\"rightTopDropDown\"],\"609572622308515841_table\":[\"rightTopDropDown\"],\"617371278013218817_table\":[\"rightTopDropDown\"],\"609572643884146689_table\":[\"rightTopDropDown\"],\"609572656894746625_table\":[\"rightTopDropDown\"],\"609572716856516609_table\":[\"rightTopDropDown\"],\"609572691002957825_table\":[\"rightTopDropDown\"],\"615156823049142272_table\":[\"rightTopDropDown\"]}";
        if (test.contains("rightTopDropDown")) {
            test.replaceAll("rightTopDropDown", "rightTopBatch");
        }
    }

    private String replaceShowPosition(String showPosition) {
        if (showPosition.contains("rightTopDropDown")) {
            // replaceAll takes a regex, but this pattern has no special characters, so it matches
            // the literal text and replaces every occurrence.
            return showPosition.replaceAll("rightTopDropDown", "rightTopBatch");
        }
        return showPosition;
    }

    public static void main(String[] args) {
        Run202203150001 run202203150001 = new Run202203150001();
        run202203150001.testRegx();
    }
}
