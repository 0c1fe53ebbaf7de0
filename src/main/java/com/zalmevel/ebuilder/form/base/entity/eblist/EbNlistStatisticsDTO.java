/*
 * Serializable list statistics settings: position, position span, a manual load flag and the
 * ListStatisticsInfoEntityMul entries; Lombok @Data generates accessors, equals, hashCode and
 * toString.
 */
package com.zalmevel.ebuilder.form.base.entity.eblist;

import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsInfoEntityMul;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class EbNlistStatisticsDTO implements Serializable{
  /**
   * 统计位置
   */
  private String statisticsPosition;
  /**
   * 位置占比
   */
  private String statisticsPositionSpan;
  /**
   * 手动统计
   */
  private Boolean statisticsManualLoad;
  /**
   * 统计配置
   */
  private List<ListStatisticsInfoEntityMul> statisticsList;
}
