/*
 * Serializable holder for one option: whether the generated condition SQL is built as a subquery.
 * It defaults to true.
 */
package com.zalmevel.ebuilder.form.base.parser.condition;

import java.io.Serializable;

public class EbuilderConditionDto implements Serializable {

    /**
     * 是否生成条件SQL为子查询
     */
    private boolean sqlConditoinNeedSubQuery = true;

    public boolean getSqlConditoinNeedSubQuery() {
        return this.sqlConditoinNeedSubQuery;
    }

    public void setSqlConditoinNeedSubQuery(boolean sqlConditoinNeedSubQuery) {
        this.sqlConditoinNeedSubQuery = sqlConditoinNeedSubQuery;
    }

}
