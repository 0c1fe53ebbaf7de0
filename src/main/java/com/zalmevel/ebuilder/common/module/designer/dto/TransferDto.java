/*
 * Carries the parameters for moving pages and views: a form id, layout and view ids, source and
 * target app ids with their view ids, and the acting employee and tenant. Lombok generates a
 * no-argument constructor, an all-argument constructor, a builder, and getters and setters. Any
 * field left out of the builder stays null.
 */
package com.zalmevel.ebuilder.common.module.designer.dto;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 页面、视图迁移参数
 *
 */
@NoArgsConstructor
@AllArgsConstructor
@Builder
@Getter
@Setter
public class TransferDto implements Serializable {

  /**
   * The all-argument constructor takes fields in declaration order, so reordering these fields
   * changes its parameter order.
   */
  private Long formId;
  private List<Long> layoutIds;
  private List<Long> viewIds;
  private Long sourceAppId;
  private List<Long> sourceAppViewIds;
  private Long targetAppId;
  private List<Long> targetAppViewIds;
  private Long employeeId;
  private String tenantKey;

}
