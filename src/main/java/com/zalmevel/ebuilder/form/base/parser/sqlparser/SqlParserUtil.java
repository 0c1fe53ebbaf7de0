/*
 * Rewrites a SELECT statement with JSqlParser so that the query reading a real table gets an extra
 * WHERE condition. sqlExpressionBuilder produces a template: it replaces the select list with the
 * $selectBackField$ placeholder and appends "and $conditionSql$". buildSqlCondition appends
 * caller-supplied condition text instead. Both parse the SQL and walk the select body recursively
 * under a depth limit, which defaults to 10, then print the tree back as SQL. A plain select whose
 * FROM is a subquery descends into it, and each member of a set operation such as UNION is
 * rewritten directly. Parse and rewrite failures surface as RuntimeException.
 */
package com.zalmevel.ebuilder.form.base.parser.sqlparser;

import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Collections;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.Model;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.HexValue;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectExpressionItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlParserUtil {

    private static final Logger logger = LoggerFactory.getLogger(SqlParserUtil.class);
    private static final String UNION_KEY = "union";

    /**
     * The leading space means only occurrences preceded by a space are swapped for the plain
     * schema prefix in TEMP_PUBLIC_DB_KEY. The parser then sees an ordinary schema-qualified table
     * name.
     */
    private static final String PUBLIC_DB_KEY = " {$publicdb}.";

    private static final String TEMP_PUBLIC_DB_KEY = " eteams.";

    public static String sqlExpressionBuilder(String datasSql) {
       return sqlExpressionBuilder(datasSql,10);
    }

    public static String sqlExpressionBuilder(String datasSql,int maxCycles) {
        try {
            // The reverse replace after printing turns every " eteams." back into the placeholder,
            // including any that were already in the input.
            datasSql = datasSql.replace(PUBLIC_DB_KEY, TEMP_PUBLIC_DB_KEY);
            // A statement that is not a SELECT fails this cast with ClassCastException, which the
            // catch below does not cover.
            Select stmt = (Select) CCJSqlParserUtil.parse(datasSql);
            sqlExpressionParser(stmt.getSelectBody(),0,maxCycles);
            datasSql = stmt.toString();
            datasSql = datasSql.replace(TEMP_PUBLIC_DB_KEY, PUBLIC_DB_KEY);
            return  datasSql;
        } catch (JSQLParserException e) {
            throw new RuntimeException(e);
        }
    }



    /**
     * current counts nesting depth from 0. With maxCycles 10, nodes below the tenth level are
     * returned unchanged without any error.
     */
    public static void sqlExpressionParser(Model sqlNode,int current,int maxCycles){
        if (sqlNode == null) {
            return;
        }
        if(current>=maxCycles){
            return;
        }
        // The incremented value is passed to children only, so each member of a set operation sees
        // the same depth.
        current++;
        try {
            if (sqlNode instanceof PlainSelect) {
                PlainSelect select = (PlainSelect) sqlNode;
                FromItem fromItem = select.getFromItem();
                // Only the FROM item is inspected; tables in joins do not trigger a rewrite.
                if (fromItem instanceof Table) {
                    // HexValue carries the placeholder as raw text, so it prints verbatim as the
                    // single select item.
                    select.setSelectItems(Collections.singletonList(new SelectExpressionItem(new HexValue("$selectBackField$"))));
                    Expression expr;
                    // Parentheses keep an OR in the old filter from absorbing the new term. For
                    // example, "a=1 or b=2" becomes "(a=1 or b=2) and $conditionSql$". Without a
                    // WHERE, the prefix 1=1 keeps the expression valid.
                    if (select.getWhere() != null)
                        expr = CCJSqlParserUtil.parseCondExpression("(" + select.getWhere().toString() + ") and $conditionSql$ ", false);
                    else
                        expr = CCJSqlParserUtil.parseCondExpression(" 1=1 and $conditionSql$ ", false);
                    select.setWhere(expr);
                } else {
                    // A subquery in FROM recurses. Other FromItem kinds match no branch in the
                    // recursive call and are left unchanged.
                    sqlExpressionParser(fromItem,current,maxCycles);
                }
            } else if (sqlNode instanceof SubSelect) {
                SelectBody selectBody = ((SubSelect) sqlNode).getSelectBody();
                sqlExpressionParser(selectBody,current,maxCycles);
            } else if (sqlNode instanceof SetOperationList) {
                List<SelectBody> selects = ((SetOperationList) sqlNode).getSelects();
                for (SelectBody e : selects) {
                    PlainSelect select = (PlainSelect) e;
                    select.setSelectItems(Collections.singletonList(new SelectExpressionItem(new HexValue("$selectBackField$"))));
                    Expression expr;
                    if (select.getWhere() != null)
                        expr = CCJSqlParserUtil.parseCondExpression("(" + select.getWhere().toString() + ") and $conditionSql$ ", false);
                    else
                        expr = CCJSqlParserUtil.parseCondExpression(" 1=1 and $conditionSql$ ", false);
                    select.setWhere(expr);
                }
            }
        } catch (Exception e) {
            logger.error("sqlExpressionParser err:", e);
            throw new RuntimeException(e);
        }
    }


    /**
     * Empty SQL or an empty condition returns the input unchanged. The condition is appended as
     * written, so it must begin with a connector. For example, "and a=1" is padded to " and a=1 "
     * and yields "(old) and a=1 ".
     */
    public static String buildSqlCondition(String datasSql,String sqlCondtion) {
        if (Util.isEmpty(datasSql) || Util.isEmpty(sqlCondtion)) {
            return datasSql;
        }
        if(!sqlCondtion.startsWith(" ")){
            sqlCondtion = " "+sqlCondtion;
        }
        if(!sqlCondtion.endsWith(" ")){
            sqlCondtion = sqlCondtion + " ";
        }

        return buildSqlCondition(datasSql,sqlCondtion,10);
    }


    /**
     * Unlike sqlExpressionBuilder, this keeps the select list and does no placeholder swap.
     * Callers using it directly get no space padding.
     */
    public static String buildSqlCondition(String datasSql,String sqlCondtion,int maxCycles) {
        try {
            Select stmt = (Select) CCJSqlParserUtil.parse(datasSql);
            buildSqlCondition(stmt.getSelectBody(),sqlCondtion,0,maxCycles);
            datasSql = stmt.toString();
            return  datasSql;
        } catch (JSQLParserException e) {
            throw new RuntimeException(e);
        }
    }

    public static void buildSqlCondition(Model sqlNode,String sqlCondtion,int current,int maxCycles) {
        if (sqlNode == null) {
            return;
        }
        if(current>=maxCycles){
            return;
        }
        current++;
        try {
            if (sqlNode instanceof PlainSelect) {
                PlainSelect select = (PlainSelect) sqlNode;
                FromItem fromItem = select.getFromItem();
                if (fromItem instanceof Table) {
                    Expression expr;
                    if (select.getWhere() != null) {
                        expr = CCJSqlParserUtil.parseCondExpression("(" + select.getWhere().toString() + ")" + sqlCondtion, false);
                    }
                    else{
                        // For example, " and a=1 " becomes "1=1 and a=1".
                        expr = CCJSqlParserUtil.parseCondExpression(" 1=1 " + sqlCondtion, false);
                    }
                    select.setWhere(expr);
                } else {
                    buildSqlCondition(fromItem,sqlCondtion,current,maxCycles);
                }
            } else if (sqlNode instanceof SubSelect) {
                SelectBody selectBody = ((SubSelect) sqlNode).getSelectBody();
                buildSqlCondition(selectBody,sqlCondtion,current,maxCycles);
            } else if (sqlNode instanceof SetOperationList) {
                List<SelectBody> selects = ((SetOperationList) sqlNode).getSelects();
                for (SelectBody e : selects) {
                    PlainSelect select = (PlainSelect) e;
                    Expression expr;
                    if (select.getWhere() != null) {
                        expr = CCJSqlParserUtil.parseCondExpression("(" + select.getWhere().toString() + ")" + sqlCondtion, false);
                    }
                    else{
                        // Set-operation members get the same appended condition as a plain select,
                        // with no depth check per member.
                        expr = CCJSqlParserUtil.parseCondExpression(" 1=1 " + sqlCondtion, false);
                    }
                    select.setWhere(expr);
                }
            }
        } catch (Exception e) {
            logger.error("buildSqlCondition err:", e);
            throw new RuntimeException(e);
        }
    }
}
