/*
 * Bundles the input for one rule run: the target data ids, the rules to apply and the associated
 * field values, held as plain fields behind accessors.
 */
package com.zalmevel.ebuilder.form.base.entity.datarule;

import java.util.List;

/**
 * @description:规则执行参数
 */
@SuppressWarnings("unused")
public class RuleParam {/**
 * 数据ID（必填）
 */
  private String dataIds;
  /**
   * 要执行的规则
   */
  private List<Rule> rules;
  /**
   * 表单条件根节点中的关联数据字段取值json
   * 列表ID_对象ID_字段ID或者表单ID_项目ID_字段ID  例如：eblistae6d4f7b025c454980b08c30f2ec272f_ebobjae6d4f7b025c454980b08c30f2ec272f_field001
   * {
   * “key”:”value”
   * }
   */
  private String conditionRootData;

  public String getDataIds() {
    return dataIds;
  }

  /**
   * dataIds is a single String, not a list; nothing here splits or checks it.
   */
  public void setDataIds(String dataIds) {
    this.dataIds = dataIds;
  }

  public String getConditionRootData() {
    return conditionRootData;
  }

  /**
   * Kept as raw JSON text; no parsing or key validation happens in this class.
   */
  public void setConditionRootData(String conditionRootData) {
    this.conditionRootData = conditionRootData;
  }

  public List<Rule> getRules() {
    return rules;
  }

  public void setRules(List<Rule> rules) {
    this.rules = rules;
  }
}
