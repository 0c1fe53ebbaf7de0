/*
 * Runs a single DAO update, updateHisFollowForEmployeeId, as the whole upgrade step. Which follow
 * records change is decided by that DAO's statement, and run takes no input.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonFollowDao;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Run202305100001 implements UpgradeRun {

    private static final Logger logger = LoggerFactory.getLogger(Run202305100001.class);
    private EbCommonFollowDao ebCommonfollowDao = I18nContextUtil.getBean(EbCommonFollowDao.class);

    @Override
    public void run() {
        ebCommonfollowDao.updateHisFollowForEmployeeId();
    }
}
