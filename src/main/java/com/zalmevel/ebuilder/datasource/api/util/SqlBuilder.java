package com.zalmevel.ebuilder.datasource.api.util;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;

/**
 * Base of the SQL builders of external databases: keeps the query being built (per thread) so
 * the condition builders can look at its settings.
 */
public abstract class SqlBuilder {

    /**
     * Holds one query per thread. On a pooled thread the stored query outlives the build until
     * clear removes it, and the next build on that thread would see it.
     */
    private static final ThreadLocal<QueryDto> QUERY = new ThreadLocal<>();

    protected static void storeQueryDto(QueryDto queryDto) {
        QUERY.set(queryDto);
    }

    protected static QueryDto getStoredQueryDto() {
        return QUERY.get();
    }

    protected static void clear() {
        QUERY.remove();
    }

    /**
     * Whether the condition on the column asks to compare without regard to case.
     */
    protected static boolean checkNeedIgnoreCase(String conditionId, String conditionType) {
        // With no stored query, nothing ignores case.
        QueryDto queryDto = QUERY.get();
        return queryDto != null && (ignoreCase(queryDto.getConditionTrees(), conditionId) || ignoreCase(queryDto.getInnerConditionTrees(), conditionId));
    }

    private static boolean ignoreCase(ConditionTreeDto tree, String conditionId) {
        if (tree == null) {
            return false;
        }
        // Only a mark of Boolean TRUE counts; null is false. Branch nodes are matched too, and the
        // first match ends the search.
        if (Boolean.TRUE.equals(tree.getIgnoreCaseMark()) && conditionId != null && conditionId.equals(tree.getConditionId())) {
            return true;
        }
        if (tree.getConditionList() != null) {
            for (ConditionTreeDto child : tree.getConditionList()) {
                if (ignoreCase(child, conditionId)) {
                    return true;
                }
            }
        }
        return false;
    }
}
