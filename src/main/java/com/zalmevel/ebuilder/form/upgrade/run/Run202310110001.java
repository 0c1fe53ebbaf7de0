/*
 * Runs AssociationHistoryHandle.handleHistoryData once as an upgrade step. Any exception it throws
 * leaves run and reaches the caller.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.data.service.association.AssociationHistoryHandle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Qualifier;

/**
 * 关联字段历史数据同步
 */
public class Run202310110001 implements UpgradeRun {
    private static final Logger logger = LoggerFactory.getLogger(Run202310110001.class);
    /**
     * The field is filled by a by-type lookup through I18nContextUtil.getBean, and that call takes
     * no qualifier name.
     */
    @Qualifier("ebuilderform_EbCommonAssociationHistoryHandleImpl")
    private AssociationHistoryHandle associationHistoryHandle = I18nContextUtil.getBean(AssociationHistoryHandle.class);

    @Override
    public void run() {
        associationHistoryHandle.handleHistoryData();
    }
}
