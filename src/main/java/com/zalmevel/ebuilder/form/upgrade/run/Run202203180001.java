/*
 * Reverses the batch position for the buttons returned by getMyFollowsButtonList, turning every
 * rightTopBatch back into rightTopDropDown. run loads the buttons and returns early when none come
 * back. Otherwise it filters them, rewrites them in memory and saves each changed button
 * separately.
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

public class Run202203180001 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202203150001.class);

    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);

    @Override
    public void run() {

        List<Button> buttons = buttonDao.getMyFollowsButtonList();

        logger.info("读取到需要处理的【我的关注】按钮数据: {} 个", buttons.size());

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
                    // Only buttons whose position already contains rightTopBatch pass, so every
                    // collected button has a changed value to save.
                    return !StringUtils.isEmpty(showPosition) && showPosition.contains("rightTopBatch");
                }).peek(button -> {
                    String showPosition = button.getShowPosition();
                    String replace = replaceShowPosition(showPosition);
                    button.setShowPosition(replace);
                }).collect(Collectors.toList());

        // 更新所有
        buttonList.forEach(button -> {
            Long[] ids = Lists.newArrayList(button.getId()).toArray(new Long[0]);
            // There is one update call per button, with its id wrapped in a one-element array.
            buttonDao.updateShowPositionByIds(ids, button.getShowPosition());
        });
    }


    private String replaceShowPosition(String showPosition) {
        if (showPosition.contains("rightTopBatch")) {
            // The pattern holds no regex metacharacters, so all literal occurrences are swapped.
            // For filtered input the contains check is always true.
            return showPosition.replaceAll("rightTopBatch", "rightTopDropDown");
        }
        return showPosition;
    }
}
