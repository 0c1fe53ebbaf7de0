/*
 * Holds the statistics settings of a list: where the statistics are placed, a display text for
 * that position, whether they load only on demand, and the statistics items themselves. It is a
 * plain bean with no logic.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * 列表统计信息
 */
public class ListStatisticsListEntity implements Serializable{
    /**
     * 位置
     */
    private String statisticsPosition;

    /**
     * 位置
     */
    private String statisticsPositionSpan;

    /**
     * 是否手工加载
     */
    private Boolean statisticsManualLoad;

    /**
     * 多条统计
     */
    private List<ListStatisticsListItemEntity> statisticsList= Collections.emptyList();

    public String getStatisticsPosition() {
        return statisticsPosition;
    }

    public void setStatisticsPosition(String statisticsPosition) {
        this.statisticsPosition = statisticsPosition;
    }

    public String getStatisticsPositionSpan() {
        return statisticsPositionSpan;
    }

    public void setStatisticsPositionSpan(String statisticsPositionSpan) {
        this.statisticsPositionSpan = statisticsPositionSpan;
    }

    /**
     * Defaults to an immutable empty list, so callers get no null by default but cannot add to it;
     * set a mutable list first.
     */
    public List<ListStatisticsListItemEntity> getStatisticsList() {
        return statisticsList;
    }

    public void setStatisticsList(List<ListStatisticsListItemEntity> statisticsList) {
        this.statisticsList = statisticsList;
    }

    /**
     * A Boolean wrapper that stays null when unset; unboxing it into a boolean in that state
     * throws NullPointerException.
     */
    public Boolean getStatisticsManualLoad() {
        return statisticsManualLoad;
    }

    public void setStatisticsManualLoad(Boolean statisticsManualLoad) {
        this.statisticsManualLoad = statisticsManualLoad;
    }
}
