/*
 * Carries four lists of ids, for apps, objects, lists and forms, that select which cached entries
 * to fetch; Lombok generates accessors and both constructors.
 */
package com.zalmevel.ebuilder.form.base.entity.cache;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class GetCacheKeyEntity {
  /**
   * 需要获取的应用id
   */
  private List<String> appIds;

  /**
   * 需要获取的对象id
   */
  private List<String> objIds;

  /**
   * 需要获取的列表id
   */
  private List<String> listIds;

  /**
   * 需要获取的表单id
   */
  private List<String> formIds;
}
