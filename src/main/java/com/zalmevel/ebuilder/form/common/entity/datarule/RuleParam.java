/*
 * Bundles the input for a data-rule run: the data ids as one string, the rules to apply and the
 * condition root data, all set and read through plain accessors with no checks.
 */
package com.zalmevel.ebuilder.form.common.entity.datarule;

import java.util.List;

public class RuleParam {
    private String dataIds;
    private List<Rule> rules;
    private String conditionRootData;

    public String getDataIds() {
        return dataIds;
    }

    public void setDataIds(String dataIds) {
        this.dataIds = dataIds;
    }

    public String getConditionRootData() {
        return conditionRootData;
    }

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
