/*
 * Tracks a batch setting job's status in the shared cache. initThreadLocal binds the key and enum
 * to the thread and writes a StatusMsg with progress 0. The no-argument setProgress, success and
 * fail rely on that thread binding: each reads the entry, changes it and writes it back. getCache
 * returns the entry or a progress-0 default. Every write passes 1200 as the cache's time argument.
 */
package com.zalmevel.ebuilder.form.base.utils.batchsetting;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.form.base.enums.BatchSettingEnum;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchSettingUtils {
	private static final Logger log = LoggerFactory.getLogger(BatchSettingUtils.class);
	public static BaseCache baseCache = I18nContextUtil.getBean(BaseCache.class);
	public static final String progressMapKey = "progress";

	/**
	 * 初始化进度条
	 * @param progressKey
	 * @param batchSettingEnum
	 */
	public static void initThreadLocal(String progressKey, BatchSettingEnum batchSettingEnum) {
		// Removing first clears any context left on a reused thread before the new one is bound.
		BatchSettingThreadLocal.remove();
		BatchSettingThreadLocal.set(new BatchSettingThreadLocalEntity(progressKey, batchSettingEnum));
		// For progress key "abc" and enum constant X, the key is "abc_X".
		String cacheKey = progressKey + "_" + batchSettingEnum;
		Map initData = new HashMap();
		initData.put(progressMapKey, 0);
		setCache(cacheKey, new StatusMsg(true, "", initData));
		setProgress(progressKey, batchSettingEnum, 0);
	}

	/**
	 * 设置进度
	 * @param progress
	 */
	public static void setProgress(Integer progress) {
		// Without an earlier initThreadLocal on this thread, the key becomes "null_null", which
		// normally has no entry, so nothing is written.
		BatchSettingThreadLocalEntity batchSettingThreadLocalEntity = BatchSettingThreadLocal.get();
		setProgress(batchSettingThreadLocalEntity.getProgressKey(), batchSettingThreadLocalEntity.getBatchSettingEnum(), progress);
	}

	/**
	 * 设置进度
	 * @param progressKey
	 * @param batchSettingEnum
	 * @param progress
	 */
	public static void setProgress(String progressKey, BatchSettingEnum batchSettingEnum, Integer progress) {
		String cacheKey = progressKey + "_" + batchSettingEnum;
		try {
			StatusMsg statusMsg = (StatusMsg) baseCache.get("EBUILDER_FORM", cacheKey);
			// Only an existing entry that has a data map is updated; a missing or expired entry is
			// not recreated, so later updates are dropped.
			if (statusMsg != null && statusMsg.getData() != null) {
				statusMsg.getData().put(progressMapKey, progress);
				setCache(cacheKey, statusMsg);
			}
		} catch (Exception e) {
			log.error("set progress error", e);
		}
	}

	/**
	 * 设置成功，进度100
	 */
	public static void success() {
		BatchSettingThreadLocalEntity batchSettingThreadLocalEntity = BatchSettingThreadLocal.get();
		String cacheKey = batchSettingThreadLocalEntity.getProgressKey() + "_" + batchSettingThreadLocalEntity.getBatchSettingEnum();
		try {
			StatusMsg statusMsg = (StatusMsg) baseCache.get("EBUILDER_FORM", cacheKey);
			if (statusMsg != null && statusMsg.getData() != null) {
				// Success forces progress to 100 and status to true, whatever value was reached
				// before.
				statusMsg.getData().put(progressMapKey, 100);
				statusMsg.setStatus(true);
				setCache(cacheKey, statusMsg);
			}
		} catch (Exception e) {
			log.error("set success error", e);
		}
	}

	/**
	 * 设置失败及错误信息
	 * @param msg 错误信息
	 */
	public static void fail(String msg) {
		BatchSettingThreadLocalEntity batchSettingThreadLocalEntity = BatchSettingThreadLocal.get();
		String cacheKey = batchSettingThreadLocalEntity.getProgressKey() + "_" + batchSettingThreadLocalEntity.getBatchSettingEnum();
		try {
			StatusMsg statusMsg = (StatusMsg) baseCache.get("EBUILDER_FORM", cacheKey);
			if (statusMsg != null && statusMsg.getData() != null) {
				// Failure sets status false and the message but leaves progress at its last value.
				statusMsg.setStatus(false);
				statusMsg.setMsg(msg);
				setCache(cacheKey, statusMsg);
			}
		} catch (Exception e) {
			log.error("set fail error", e);
		}
	}

	public static void setCache(String cacheKey, StatusMsg statusMsg) {
		// A key built by concatenation is never null, so calls from this class always reach the
		// cache.
		if (cacheKey == null) {
			return;
		}
		baseCache.set("EBUILDER_FORM", cacheKey, statusMsg, 1200);
	}

	/**
	 * 获取进度条信息
	 * @param progressKey
	 * @param batchSettingEnum
	 * @return
	 */
	public static StatusMsg getCache(String progressKey, BatchSettingEnum batchSettingEnum) {
		String cacheKey = progressKey + "_" + batchSettingEnum;
		Map initData = new HashMap();
		initData.put(progressMapKey, 0);
		// When nothing is cached, the caller gets an unstored default of status true, an empty
		// message and progress 0.
		StatusMsg statusMsg = Util.emptyOr((StatusMsg) baseCache.get("EBUILDER_FORM", cacheKey), new StatusMsg(true, "", initData));
		return statusMsg;
	}
}
