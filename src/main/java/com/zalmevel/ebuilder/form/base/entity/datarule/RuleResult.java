/*
 * Reports the outcome of running one rule: its id and name, whether it ran, whether its condition
 * held, and a message. Values are only stored and read back through accessors.
 */
package com.zalmevel.ebuilder.form.base.entity.datarule;

/**
 * @description:返回结果
 */
@SuppressWarnings("unused")
public class RuleResult {
  /**
   * 规则Id
   */

  private String ruleId;
  /**
   * 规则名称
   */

  private String ruleName;
  /**
   * 是否执行成功
   */

  private boolean runSuccess;
  /**
   * 条件验证成功
   */

  private boolean conditionCheckSuccess;
  /**
   * 提示信息
   */
  private String msg;

  public String getRuleId() {
    return ruleId;
  }

  public void setRuleId(String ruleId) {
    this.ruleId = ruleId;
  }

  /**
   * Both boolean flags start as false, so a result whose setters were never called reads as not
   * run and condition not met.
   */
  public boolean isRunSuccess() {
    return runSuccess;
  }

  public void setRunSuccess(boolean runSuccess) {
    this.runSuccess = runSuccess;
  }

  public String getRuleName() {
    return ruleName;
  }

  public void setRuleName(String ruleName) {
    this.ruleName = ruleName;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public boolean isConditionCheckSuccess() {
    return conditionCheckSuccess;
  }

  public void setConditionCheckSuccess(boolean conditionCheckSuccess) {
    this.conditionCheckSuccess = conditionCheckSuccess;
  }
}
