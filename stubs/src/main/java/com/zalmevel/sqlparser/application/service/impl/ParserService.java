// Stand-in for the SQL-parser server's service (not in this repository); members as the parts use them.
package com.zalmevel.sqlparser.application.service.impl;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.util.TablesNamesFinder;
import org.springframework.stereotype.Service;

/**
 * SQL parser service: checks and normalizes SQL with JSqlParser. This program's database is
 * MariaDB (MySQL dialect), so the SQL keeps its dialect for any database id.
 */
@Service
public class ParserService {

    public String parse(String sql) {
        return read(sql).toString();
    }

    public String parse(String sql, String databaseId) {
        return parse(sql);
    }

    public String parseAndRecord(String sql, String datasourceId, String url, String groupId) {
        return parse(sql);
    }

    /** The SQL with every table named without its schema ("select * from s.t" gives "SELECT * FROM t"). */
    public String removeSchemaName(String sql) {
        Statement statement = read(sql);
        new TablesNamesFinder() {
            @Override
            public void visit(Table table) {
                table.setSchemaName(null);
                super.visit(table);
            }
        }.getTableList(statement);
        return statement.toString();
    }

    private static Statement read(String sql) {
        try {
            return CCJSqlParserUtil.parse(sql);
        } catch (JSQLParserException e) {
            throw new IllegalArgumentException("SQL cannot be parsed: " + e.getMessage(), e);
        }
    }
}
