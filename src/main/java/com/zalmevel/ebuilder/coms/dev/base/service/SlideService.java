/*
 * Declares how slide carousel data is fetched, either by user and main id or from a dataset DTO
 * map.
 */
package com.zalmevel.ebuilder.coms.dev.base.service;

import java.util.Map;

/**
 * 轮播图组件(Slide)Service
 */
public interface SlideService {

    /**
     * Only this overload takes isFilter; the map form omits it.
     */
    Map<String, Object> getData(Long userId, String mainId, int count, int numInfo, String forDash, String search, String filterId, String isFilter);

    /**
     * 图表2.0 判断是否需要数据过滤
     */
    Map<String, Object> getData(Map<String, Object> datasetDTO, int count, int numInfo, String forDash, String search, String filterId);
}
