/*
 * Resolves the overall multi-server threshold from the eiconstant cache entry
 * server_final_threshold_control and never returns less than 1800; when the entry is empty or the
 * read or parse throws, it writes 1800 back into the cache and returns that.
 */
package com.zalmevel.ebuilder.common.installer.utils;

import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.utils.Util;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class ThresholdUtils {

  private static final Logger logger = LoggerFactory.getLogger(ThresholdUtils.class);

  private static final Long DEFAULT_SERVER_FINAL_THRESHOLD = 1800L;

  @Resource
  BaseCache baseCache;


  /**
   * 获取多端管控的总体阈值
   *
   * @return long
   */
  public Long getMultiServerFinalThresholdControl() {
    try {
      String serverFinalThresholdControl = Util
          .null2String(baseCache.get("eiconstant", "server_final_threshold_control"));
      // Example: a cached "600" gives max(1800, 600) = 1800 and "3600" gives 3600, while a
      // non-numeric value makes Integer.parseInt throw and falls into the catch branch.
      if (StringUtils.isNotEmpty(serverFinalThresholdControl)) {
        //缓存读取阈值 两个阈值取大规则
        return Math.max(DEFAULT_SERVER_FINAL_THRESHOLD, Integer.parseInt(serverFinalThresholdControl));
      } else {
        //缓存写入阈值默认值
        baseCache.set("eiconstant", "server_final_threshold_control", DEFAULT_SERVER_FINAL_THRESHOLD);
        return DEFAULT_SERVER_FINAL_THRESHOLD;
      }
    } catch (Exception e) {
      logger.error(e.getMessage(), e);
      baseCache.set("eiconstant", "server_final_threshold_control", DEFAULT_SERVER_FINAL_THRESHOLD);
      return DEFAULT_SERVER_FINAL_THRESHOLD;
    }
  }

}
