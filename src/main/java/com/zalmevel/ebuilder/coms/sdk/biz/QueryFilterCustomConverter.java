package com.zalmevel.ebuilder.coms.sdk.biz;

import com.zalmevel.ebuilder.coms.sdk.functional.ConditionTreeToSqlConverter;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.ArrayList;
import java.util.List;

/** Builds one SQL condition from a condition tree whose leaves carry custom SQL. */
public final class QueryFilterCustomConverter {

    private QueryFilterCustomConverter() {
    }

    /**
     * The SQL of the tree: each leaf through the converter, the children of a group joined with
     * AND (relationship "1") or OR (relationship "0") in parentheses; groups without SQL drop out.
     * Null when the tree gives no SQL.
     */
    public static String convertCustomFilterToSql(ConditionTreeDto tree, ConditionTreeToSqlConverter converter) {
        if (tree == null) {
            return null;
        }
        // A null isParent counts as a leaf. Blank leaf SQL becomes null, so the parent drops it.
        if (!Boolean.TRUE.equals(tree.getIsParent())) {
            String sql = converter.convert(tree);
            return sql == null || sql.trim().isEmpty() ? null : sql;
        }
        List<String> parts = new ArrayList<>();
        if (tree.getConditionList() != null) {
            for (ConditionTreeDto child : tree.getConditionList()) {
                String sql = convertCustomFilterToSql(child, converter);
                if (sql != null) {
                    parts.add(sql);
                }
            }
        }
        // A group's own SQL, if any, comes after its children's.
        String own = converter.convert(tree);
        if (own != null && !own.trim().isEmpty()) {
            parts.add(own);
        }
        if (parts.isEmpty()) {
            return null;
        }
        if (parts.size() == 1) {
            return parts.get(0);
        }
        // Any relationship but "0", null included, joins with AND. For example, parts a and b
        // under "0" give "(a) OR (b)"; a single part is returned without parentheses.
        String joiner = "0".equals(tree.getRelationship()) ? " OR " : " AND ";
        return "(" + String.join(")" + joiner + "(", parts) + ")";
    }
}
