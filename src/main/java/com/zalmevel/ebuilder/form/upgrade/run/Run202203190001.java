/*
 * Converts rightTopDropDown to rightTopBatch in button show positions, walking the candidate
 * buttons page by page. run asks calculateTotalPage for a page count based on
 * countNeedHandleButtons. It then fetches each page of 1000 with getNeedHandleButtonsBy and passes
 * it to handleHistoryBatchButtonPosition, which filters, rewrites in memory and saves each changed
 * button.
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

public class Run202203190001 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202203190001.class);

    private final ButtonDao buttonDao = I18nContextUtil.getBean(ButtonDao.class);

    @Override
    public void run() {

        logger.info("Run202203190001 start >>>>");
        // The page count is fixed once here; pages are not recounted while updates run.
        long totalPage = calculateTotalPage();
        for (long i = 0; i < totalPage; i++) {
            // The offset is the page index times 1000, with a limit of 1000: page 0 reads from row
            // 0 and page 2 from row 2000.
            List<Button> buttons = buttonDao.getNeedHandleButtonsBy(i * 1000L, 1000L);
            logger.info("读取到需要处理的数据: {}", buttons.size());
            if (CollectionUtils.isEmpty(buttons)) {
                continue;
            }
            handleHistoryBatchButtonPosition(buttons);
        }
        logger.info("Run202203190001 end <<<<");

    }

    private Long calculateTotalPage() {

        long limit = 1000;
        long totalPage = 0;
        Long total = buttonDao.countNeedHandleButtons();
        logger.info("读取到需要处理的数据: {}", total);
        // This is ceiling division: 2500 rows give 2 full pages plus 1, so 3; 2000 give exactly 2;
        // 0 give 0, and run then fetches nothing.
        if (total % limit == 0) {
            totalPage = (total / limit);
        } else {
            totalPage = (total / limit) + 1;
        }
        logger.info("共 {} 页",totalPage);
        return totalPage;
    }

    private void handleHistoryBatchButtonPosition(List<Button> buttons) {

        List<Button> buttonList = buttons
                .stream()
                .filter(button -> {
                    String showPosition = button.getShowPosition();
                    // Only positions containing rightTopDropDown pass, so each collected button
                    // really changes.
                    return !StringUtils.isEmpty(showPosition) && showPosition.contains("rightTopDropDown");
                }).peek(button -> {
                    String showPosition = button.getShowPosition();
                    String replace = replaceShowPosition(showPosition);
                    button.setShowPosition(replace);
                }).collect(Collectors.toList());

        // 更新所有
        buttonList.forEach(button -> {
            // One update call is made per button, with a single-element id array.
            Long[] ids = Lists.newArrayList(button.getId()).toArray(new Long[0]);
            buttonDao.updateShowPositionByIds(ids, button.getShowPosition());
        });
    }

    private String replaceShowPosition(String showPosition) {
        String replacedTarget = "rightTopDropDown";
        if (showPosition.contains(replacedTarget)) {
            return showPosition.replaceAll(replacedTarget, "rightTopBatch");
        }
        return showPosition;
    }

}
