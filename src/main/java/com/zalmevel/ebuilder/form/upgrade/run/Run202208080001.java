/*
 * Synchronizes file permissions for historical data by delegating entirely to
 * SyncHistoryUtil.syncFileRight.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHistoryUtil;

/**
 * <p>
 * 同步历史文件权限
 * </p>
 *
 */
public class Run202208080001 implements UpgradeRun {

	/**
	 * Looked up from the application context when the instance is built.
	 */
	private final SyncHistoryUtil syncHistoryUtil = I18nContextUtil.getBean(SyncHistoryUtil.class);
	@Override
	public void run() {
		syncHistoryUtil.syncFileRight();
	}
}
