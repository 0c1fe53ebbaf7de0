package com.zalmevel.ebuilder.form.base.parser.sqlparser;

import com.zalmevel.ebuilder.form.base.parser.condition.ConditionBaseParser;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class JsonSqlUtil {

    @Autowired
    private ConditionBaseParser conditionBaseParser;

    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;

    /**
     * Builds the JSON match sql for a module field with the condition type=all.
     */
    public StringBuilder getJsonFieldSql(ModuleField moduleField) {
        JsonSqlField jsonSqlField = new JsonSqlField();
        jsonSqlField.setFieldName(moduleField.getFieldName());

        // Matches rows whose JSON holds the key "type" with the value "all".
        Map<String, String> condition = new HashMap<>();
        condition.put("type", "all");
        jsonSqlField.setConditions(condition);

        return getJsonFieldSql(jsonSqlField);
    }

    /**
     * Joins the JSON match sql of all given fields with the given relation.
     */
    public StringBuilder getJsonMatchSql(List<JsonSqlField> jsonSqlFields, String relation) {
        StringBuilder sql = new StringBuilder();

        for (int i = 0; i < jsonSqlFields.size(); i++) {
            final StringBuilder jsonFieldSql = getJsonFieldSql(jsonSqlFields.get(i));
            conditionBaseParser.jointSql(i, jsonSqlFields.size(), jsonFieldSql, relation, sql);
        }

        return sql;
    }

    /**
     * Builds the database specific JSON match sql for the conditions of one field, joined with AND.
     */
    public StringBuilder getJsonFieldSql(JsonSqlField jsonSqlField) {
        final String fieldName = jsonSqlField.getFieldName();
        StringBuilder result = new StringBuilder();
        final Map<String, String> conditions = jsonSqlField.getConditions();
        int i = 0;
        final int size = conditions.size();
        // The conditions are joined in the map's iteration order; i gives jointSql each
        // condition's position.
        for (Map.Entry<String, String> condition : conditions.entrySet()) {
            String key = condition.getKey();
            String value = condition.getValue();
            // escape single quotes so key and value stay inside the SQL literals
            String safeKey = key == null ? null : key.replace("'", "''");
            String safeValue = value == null ? null : value.replace("'", "''");
            String conditionSql;
            if (ebuilderDBUtil.isMysql()) {
                // Raw key and value are used here because escapeMysqlLiteral doubles quotes
                // itself. JSON_SEARCH treats % and _ in the value as wildcards.
                conditionSql = String.format("JSON_SEARCH(%s, 'one', '%s', NULL, '$.%s') IS NOT NULL ", fieldName, escapeMysqlLiteral(value), escapeMysqlLiteral(key));
            } else if (ebuilderDBUtil.isSqlserver()) {
                conditionSql = String.format("JSON_VALUE(%s, '$.%s') = '%s' ", fieldName, safeKey, safeValue);
            } else if (ebuilderDBUtil.isPostgre()) {
                conditionSql = String.format("%s->>'%s' = '%s' ", fieldName, safeKey, safeValue);
            } else {
                // Oracle, Oscar and others
                conditionSql = String.format("JSON_EXISTS(%s, '$.%s ? (@ == ''%s'')') ", fieldName, safeKey, safeValue);
            }
            conditionBaseParser.jointSql(i++, size, conditionSql, "AND", result);
        }
        return result;
    }

    /**
     * MySQL treats backslashes as escape characters inside string literals, so they are doubled as well.
     */
    private static String escapeMysqlLiteral(String text) {
        // For example it's C:\x becomes it''s C:\\x.
        return text == null ? null : text.replace("\\", "\\\\").replace("'", "''");
    }
}
