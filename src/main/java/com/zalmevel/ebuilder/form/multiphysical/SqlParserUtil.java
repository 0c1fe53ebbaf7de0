/*
 * Rewrites parsed JSqlParser SELECT statements so columns that live in other physical tables point
 * at aliased sub-tables, and builds the LEFT JOINs those tables need. getTableMap assigns each
 * extra table an alias derived from the main table's alias. replaceField rewrites qualified names
 * as plain text, while the replaceSelectField, replaceOrderField, replaceGroupField and
 * replaceWhereField methods change Column nodes of a PlainSelect in place. buildLeftJoin,
 * buildOnExpression and buildAndExpression produce new joins whose ON clause equates shared
 * columns. replaceParamsWithQuotes and restoreParams are inverse text transforms for #{params[n]}
 * placeholders.
 */
package com.zalmevel.ebuilder.form.multiphysical;

import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.CastExpression;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.ExpressionVisitorAdapter;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.relational.EqualsTo;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.GroupByElement;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.OrderByElement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SelectVisitorAdapter;

public class SqlParserUtil {
    /**
     * Maps a component key to the comma-separated suffixes of its assist columns, which
     * getAssistFieldSuffix reads and replaceField renames alongside the base column.
     */
    private static final Map<String, String> componentKeyMap = new HashMap<String, String>() {
        {
            put(ComponentType.RadioBox.name(), "_obj");
            put(ComponentType.CheckBox.name(), "_obj");
            put(ComponentType.SelectMultiple.name(), "_obj");
            put(ComponentType.Select.name(), "_obj");
            put(ComponentType.ComboSelect.name(), "_obj");
            put(ComponentType.Workflow.name(), "_obj");
            put(ComponentType.PositionComponent.name(), "_obj");
            put(ComponentType.MatrixComponent.name(), "_obj");
            put(ComponentType.EmployeeScope.name(),"_obj");
            put(ComponentType.EmployeeOrganization.name(),"_obj");
            put(ComponentType.EmployeeShare.name(),"_obj");
            put(ComponentType.MultiTypeField.name(),"_obj");
            put(ComponentType.Money.name(),"_cur");
            // PositionComponent was already put with "_obj" above; this later put replaces it, so
            // its suffixes are "_long" and "_lat" only.
            put(ComponentType.PositionComponent.name(),"_long,_lat");
        }
    };

    private static final List<String> objComponentKey = Arrays.asList(
            ComponentType.RadioBox.name(),
            ComponentType.CheckBox.name(),
            ComponentType.SelectMultiple.name(),
            ComponentType.Select.name(),
            ComponentType.ComboSelect.name(),
            ComponentType.Money.name(),
            ComponentType.Workflow.name(),
            ComponentType.PositionComponent.name(),
            ComponentType.MatrixComponent.name(),
            ComponentType.EmployeeScope.name(),
            ComponentType.EmployeeOrganization.name(),
            ComponentType.EmployeeShare.name(),
            ComponentType.MultiTypeField.name());


    /**
     * 获取表名和表实体的映射
     *
     * @param mainTable 主表
     * @param tableNames 表名集合
     * @param isContainMainTable 是否包含主表
     * @return 获取表名和表实体的映射 key = oldTableName val=newTable
     */
    public static Map<String, Table> getTableMap(Table mainTable, List<String> tableNames, boolean isContainMainTable) {

        // The alias name is the prefix for every generated alias, so mainTable needs an alias
        // whenever tableNames holds a name other than its own.
        Alias alias = mainTable.getAlias();
        //构建新旧表映射
        //key=oldTableName val=newTable
        Map<String, Table> tableMap = new HashMap<>();

        for (int i = 0; i < tableNames.size(); i++) {
            String tableName = tableNames.get(i);
            // The suffix is the list position plus one, not a count of sub-tables, so with alias
            // "t" and names [main, a, b], a becomes t_mpt_2 and b becomes t_mpt_3.
            int index = i + 1;
            if (!mainTable.getName().equals(tableName)) {
                Table table = new Table();
                table.setName(tableName);
                //创建别名
                table.setAlias(new Alias(alias.getName() + "_mpt_" + index, false));
                tableMap.put(tableName, table);
            }

            // This sits inside the loop, so the main table is added only when tableNames is
            // non-empty; repeated puts of the same key are harmless.
            if (isContainMainTable) {
                tableMap.put(mainTable.getName(), mainTable);
            }
        }

        return tableMap;
    }

    /**
     * 获取辅助字段后缀
     *
     * @param field
     * @return
     */
    public static List<String> getAssistFieldSuffix(FormTableField field) {
        // Yields an empty list when the field has no FormField or its component key has no entry
        // in componentKeyMap.
        FormField formField = field.getFormField();
        if (Util.isNotEmpty(formField)) {
            String componentKey = formField.getComponentKey();
            String suffixes = componentKeyMap.get(componentKey);
            if (Util.isNotEmpty(suffixes)) {
                // Splitting "_long,_lat" gives ["_long", "_lat"]; a single suffix such as "_obj"
                // gives a one-element list.
                return Arrays.stream(suffixes.split(",")).collect(Collectors.toList());
            }
        }
        return new ArrayList<>();
    }

    /**
     * 全局替换源sql表字段
     *
     * @param replaceDTOList
     * @param tableMap
     * @param sql
     * @return
     */
    public static String replaceField(List<FieldReplaceDTO> replaceDTOList, Map<String, Table> tableMap, String sql) {
        // Collects old qualified name to new qualified name pairs first, then applies them all to
        // the SQL text.
        Map<String, String> map = new HashMap<>();
        for (FieldReplaceDTO dto : replaceDTOList) {
            // Both table names of every DTO must be keys in tableMap, because the lookups below
            // read the alias or name from the result.
            Table oldTable = tableMap.get(dto.getOldTableName());
            Table newTable = tableMap.get(dto.getNewTableName());

            // An aliased table is written in SQL under its alias, so the alias is preferred and
            // the bare table name is the fallback.
            String oldTableName = (oldTable.getAlias() == null) ? oldTable.getName() : oldTable.getAlias().getName();
            String newTableName = (newTable.getAlias() == null) ? newTable.getName() : newTable.getAlias().getName();

            for (FormTableField field : dto.getFields()) {
                String fieldName = field.getColumnName();
                String oldFileField = oldTableName + "." + fieldName;
                String newFileField = newTableName + "." + fieldName;

                // With old alias "t" and new alias "t_mpt_2", column name becomes t.name →
                // t_mpt_2.name.
                map.put(oldFileField, newFileField);
                // Assist columns follow their base column to the new table, so t.money_cur becomes
                // t_mpt_2.money_cur for a Money field.
                List<String> assistFieldSuffix = getAssistFieldSuffix(field);
                if (Util.isNotEmpty(assistFieldSuffix)) {
                    for (String fieldSuffix : assistFieldSuffix) {
                        map.put(oldFileField + fieldSuffix, newFileField + fieldSuffix);
                    }
                }
            }
        }
        //替换字段
        for (Map.Entry<String, String> entry : map.entrySet()) {
            //空格结尾 要注意点
            if (sql.contains(entry.getKey() + " ")) {
                // Replacement is plain text and requires one of four trailing characters, so that
                // t.name does not also rewrite t.name_obj; a key at the very end of the string or
                // followed by any other character is left unchanged.
                sql = sql.replace(entry.getKey() + " ", entry.getValue() + " ");
            }
            //冒号结尾 要注意
            if (sql.contains(entry.getKey() + ":")) {
                sql = sql.replace(entry.getKey() + ":", entry.getValue() + ":");
            }
            //逗号结尾 要注意
            if (sql.contains(entry.getKey() + ",")) {
                sql = sql.replace(entry.getKey() + ",", entry.getValue() + ",");
            }
            //右括号结尾 要注意
            if (sql.contains(entry.getKey() + ")")) {
                sql = sql.replace(entry.getKey() + ")", entry.getValue() + ")");
            }
        }
        // HashMap iteration order is unspecified, so the order in which keys are applied is not
        // fixed.
        return sql;
    }

    /**
     * 替换查询字段 select 后面的字段
     *
     * @param replaceDTOMap key:列名 value:FieldReplaceDTO
     * @param subTableMap key:表名 value:表实体
     * @param selectBody
     */
    public static void replaceSelectField(Map<String, FieldReplaceDTO> replaceDTOMap,
                                          Map<String, Table> subTableMap, PlainSelect selectBody) {
        // Column nodes are changed in place; nothing is returned.
        List<SelectItem> selectItems = selectBody.getSelectItems();
        if (selectItems != null && selectItems.size() > 0) {
            for (SelectItem selectItem : selectItems) {
                // Only SelectExpressionItem entries are rewritten, so a "*" item or another item
                // kind is skipped here.
                if (!(selectItem instanceof SelectExpressionItem)) {
                    continue;
                }
                SelectExpressionItem item = (SelectExpressionItem) selectItem;
                FieldReplaceDTO replaceDTO = null;
                // The exact-class check matches only a bare Column and not a subclass. Lookup is
                // by column name alone, so same-named columns from different tables all resolve to
                // the same DTO.
                if (Column.class.equals(item.getExpression().getClass())) {
                    Column expression = (Column) item.getExpression();
                    String columnName = expression.getColumnName();
                    replaceDTO = replaceDTOMap.get(columnName);
                    // The column's table becomes the sub-table registered under the DTO's new
                    // table name.
                    if (replaceDTO != null)
                        expression.setTable(subTableMap.get(replaceDTO.getNewTableName()));
                } else if (CastExpression.class.equals(item.getExpression().getClass())) {
                    CastExpression expression = (CastExpression) item.getExpression();
                    // Only a CAST whose operand is a plain column is handled; a cast over any
                    // other expression is skipped.
                    if (!(expression.getLeftExpression() instanceof Column)) {
                        continue;
                    }
                    Column columnExpression = (Column) expression.getLeftExpression();
                    String columnName = columnExpression.getColumnName();
                    replaceDTO = replaceDTOMap.get(columnName);
                    if (replaceDTO != null)
                        columnExpression.setTable(subTableMap.get(replaceDTO.getNewTableName()));
                }
            }
        }
    }

    /**
     * 替换查询字段-- order by后面关联的字段
     *
     * @param replaceDTOMap key:列名 value:FieldReplaceDTO
     * @param subTableMap key:表名 value:表实体
     * @param selectBody
     */
    public static void replaceOrderField(Map<String, FieldReplaceDTO> replaceDTOMap,
                                         Map<String, Table> subTableMap, PlainSelect selectBody) {
        List<OrderByElement> orderByElements = selectBody.getOrderByElements();
        if (orderByElements != null && orderByElements.size() > 0) {
            for (OrderByElement orderByElement : orderByElements) {
                // Only ORDER BY expressions that are a Column are rewritten. Any other expression
                // type is skipped.
                if (!(orderByElement.getExpression() instanceof Column)) {
                    continue;
                }
                // The instanceof check above already admits Column subclasses here, unlike the
                // exact-class checks in replaceSelectField and replaceGroupField.
                Column expression = orderByElement.getExpression(Column.class);
                String name = expression.getColumnName();
                FieldReplaceDTO replaceDTO = replaceDTOMap.get(name);
                if (replaceDTO != null)
                    expression.setTable(subTableMap.get(replaceDTO.getNewTableName()));
            }
        }
    }
    /**
     * 替换分组字段 group by后面的字段
     *
     * @param replaceDTOMap key:列名 value:FieldReplaceDTO
     * @param subTableMap key:表名 value:表实体
     * @param selectBody
     */
    public static void replaceGroupField(Map<String, FieldReplaceDTO> replaceDTOMap,
                                         Map<String, Table> subTableMap, PlainSelect selectBody) {
        GroupByElement groupBy = selectBody.getGroupBy();
        // A query without GROUP BY, or with an empty expression list, needs no rewriting.
        if (groupBy == null) return;
        List<Expression> groupByExpressions = groupBy.getGroupByExpressions();
        if (groupByExpressions == null || groupByExpressions.size() == 0) return;
        for (Expression groupByExpression : groupByExpressions) {
            // Only expressions whose class is exactly Column are rewritten; functions or
            // arithmetic in GROUP BY are left unchanged.
            if (Column.class.equals(groupByExpression.getClass())) {
                Column expression = (Column) groupByExpression;
                String name = expression.getColumnName();
                FieldReplaceDTO replaceDTO = replaceDTOMap.get(name);
                if (replaceDTO != null)
                    expression.setTable(subTableMap.get(replaceDTO.getNewTableName()));
            }
        }
    }

    /**
     * 替换 where 条件中的字段
     *
     * @param replaceDTOMap key:列名 value:FieldReplaceDTO
     * @param subTableMap key:表名 value:表实体
     * @param selectBody
     */
    public static void replaceWhereField(Map<String, FieldReplaceDTO> replaceDTOMap,
                                         Map<String, Table> subTableMap, PlainSelect selectBody) {
        // The visitor adapter reaches PlainSelect through accept, and the inner
        // ExpressionVisitorAdapter walks the WHERE tree so that visit(Column) runs for each column
        // it reaches, however deeply it is nested in AND/OR or comparisons.
        selectBody.accept(new SelectVisitorAdapter() {
            @Override
            public void visit(PlainSelect plainSelect) {
                Expression where = plainSelect.getWhere();
                if (where != null) {
                    where.accept(new ExpressionVisitorAdapter() {
                        @Override
                        public void visit(Column column) {
                            String columnName = column.getColumnName();
                            // As in the other replace methods, matching is by column name only, so
                            // any table qualifier already on the column is ignored.
                            FieldReplaceDTO replaceDTO = replaceDTOMap.get(columnName);
                            if (replaceDTO != null) {
                                column.setTable(subTableMap.get(replaceDTO.getNewTableName()));
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 构建左关联关系
     *
     * @param joinsInSelect 已关联的关系
     * @param leftTable 主表
     * @param subTableMap key:表名 value:表
     * @param tableFieldMap key: 表名 tablename value:表字段集合  (删除重复字段后的列表)
     * @return
     */
    public static List<Join> buildLeftJoin(List<Join> joinsInSelect, Table leftTable, Map<String, Table> subTableMap,
                                           Map<String, List<String>> tableFieldMap) throws JSQLParserException {
        // Only the joins that still need adding are returned; joinsInSelect itself is not
        // modified.
        List<Join> needAddJoins = new ArrayList<>();
        Set<String> tableNames = tableFieldMap.keySet();
        // select中所有关联的表名
        List<String> alreadyJoinTableName = new ArrayList<>();
        // 遍历已关联的表 左关联关系已存在 防止重复关联
        if (Util.isNotEmpty(joinsInSelect)) {
            // Only joins whose right item is a Table contribute a name; joined subqueries are not
            // recorded.
            for (Join join : joinsInSelect) {
                if (Util.isNotEmpty(join.getRightItem()) && join.getRightItem() instanceof Table) {
                    Table rightItem = (Table) join.getRightItem();
                    String name = rightItem.getName();
                    if (Util.isNotEmpty(name)) {
                        alreadyJoinTableName.add(name);
                    }
                }
            }
        }
        for (String tableName : tableNames) {
            // Matching is by table name, not alias, so a table already joined under any alias is
            // not joined a second time.
            if (!alreadyJoinTableName.contains(tableName)) {
                Join join = new Join();
                // setLeft(true) makes the join print as LEFT JOIN, so rows of the main table are
                // kept even when a sub-table has no match.
                join.setLeft(true);
                Table rightTable = subTableMap.get(tableName);
                join.setRightItem(rightTable);
                // 构建连接条件
                // eg: t.mainid= t1.mainid and t.xx= t2.xx
                join.setOnExpression(buildOnExpression(leftTable, rightTable, tableFieldMap));
                // Joins are added in the iteration order of tableFieldMap's key set.
                needAddJoins.add(join);
            }
        }
        return needAddJoins;
    }

    /**
     * select id1.mainid from demo.formmode_test_mtn id1
     * left join demo.formmode_test_multi1 id2 on id2.mainid = id1.mainid
     * 将id2.mainid = id1.mainid 构建成Expression
     *
     * @param leftTable 左表
     * @param rightTable 右表
     * @param tableFieldMap key: 表名 tablename value:表字段集合  (删除重复字段后的列表)
     * @return
     */
    public static Expression buildOnExpression(Table leftTable, Table rightTable,
                                                Map<String, List<String>> tableFieldMap) throws JSQLParserException {
        // An empty or missing map is rejected up front because every ON condition is built from
        // its field lists.
        if (Util.isEmpty(tableFieldMap)) {
            throw new IllegalArgumentException("tableFieldMap is null");
        }
        List<Expression> expressions = new ArrayList<>();
        // Fields are looked up by the right table's real name, so tableFieldMap keys must be table
        // names, not aliases.
        List<String> fields = tableFieldMap.get(rightTable.getName());
        for (String field : fields) {
            EqualsTo equalsTo = new EqualsTo();
            // Both columns carry the same field name and differ only in table, so fields [mainid,
            // xx] give leftTable.mainid = rightTable.mainid and leftTable.xx = rightTable.xx.
            Column leftColumn = new Column(leftTable, field);
            Column rightColumn = new Column(rightTable, field);
            equalsTo.setLeftExpression(leftColumn);
            equalsTo.setRightExpression(rightColumn);
            expressions.add(equalsTo);
        }
        // An empty field list yields null here, so the join gets no ON condition.
        return buildAndExpression(expressions);
    }

    /**
     * 将expressions 构建成AndExpression
     *
     * @param expressions
     * @return
     */
    public static Expression buildAndExpression(List<Expression> expressions) {
        // Null or empty input returns null rather than an empty expression.
        if (Util.isEmpty(expressions)) {
            return null;
        }
        // A single condition is returned unwrapped, since an AND needs two operands.
        if (expressions.size() == 1) {
            return expressions.get(0);
        }
        // The chain nests to the left: [a, b, c] becomes ((a AND b) AND c).
        AndExpression expression = new AndExpression(expressions.get(0), expressions.get(1));
        for (int i = 2; i < expressions.size(); i++) {
            expression = new AndExpression(expression, expressions.get(i));
        }
        return expression;
    }

    /**
     * 格式化占位符参数
     * <p>
     * 用引号包裹占位符参数 #{params[12]} => '#{params[12]}'
     *
     * @param sql 原始 Select Sql
     * @return 格式化后的 Select Sql
     */
    public static String replaceParamsWithQuotes(String sql) {
        // The pattern only matches digit indexes, so a placeholder such as #{params[x]} is left
        // untouched.
        Pattern PARAM_PATTERN = Pattern.compile("#\\{params\\[(\\d+)\\]}");
        // 查找字符串中匹配的项
        Matcher matcher = PARAM_PATTERN.matcher(sql);

        // Each match is replaced in place while appendReplacement copies the text between matches
        // into the buffer.
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String paramIndex = matcher.group(1);
            // Wrapping in single quotes makes the placeholder a SQL string literal: id =
            // #{params[3]} becomes id = '#{params[3]}'.
            String replacement = "'#{params[" + paramIndex + "]}'";
            // The replacement holds only digits and literal characters, so it contains no $ or
            // backslash that appendReplacement would interpret.
            matcher.appendReplacement(sb, replacement);
        }
        // appendTail copies the text after the last match; without it the end of the SQL would be
        // lost.
        matcher.appendTail(sb);

        return sb.toString();
    }

    /**
     * 将用引号包裹的占位符参数, 去除引号包裹 '#{params[12]}' => #{params[12]}
     *
     * @param sql 格式化后的 Select Sql
     * @return 还原后的 Select Sql
     */
    public static String restoreParams(String sql) {
        // 正则表达式模式，用于匹配被引号包裹的占位符
        Pattern QUOTED_PARAM_PATTERN = Pattern.compile("'#\\{params\\[(\\d+)\\]}'");
        // Only a placeholder with a quote directly on each side matches, so '#{params[3]}' becomes
        // #{params[3]}. This also unquotes a placeholder that was already quoted before
        // replaceParamsWithQuotes ran.
        Matcher matcher = QUOTED_PARAM_PATTERN.matcher(sql);

        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            // The captured index is reused, so each placeholder keeps its own number after
            // unquoting.
            String paramIndex = matcher.group(1);
            String replacement = "#{params[" + paramIndex + "]}";
            matcher.appendReplacement(sb, replacement);
        }
        matcher.appendTail(sb);

        return sb.toString();
    }
}
