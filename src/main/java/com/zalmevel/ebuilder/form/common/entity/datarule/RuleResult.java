/*
 * Reports the outcome of one rule: its id and name, whether its condition check passed, whether it
 * ran successfully, and a message.
 */
package com.zalmevel.ebuilder.form.common.entity.datarule;

public class RuleResult {
    private String ruleId;
    private String ruleName;
    /**
     * Both flags are primitives that start false, so a result whose flags were never set reads as
     * a failed run and a failed check.
     */
    private boolean runSuccess;
    private boolean conditionCheckSuccess;
    private String msg;

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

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
