/*
 * Rewrites each "?" in a SQL string into a MyBatis placeholder naming the matching list entry, so
 * the values are bound as parameters rather than written into the text. All three provider methods
 * apply the same loop and differ only in the statement they serve.
 */
package com.zalmevel.ebuilder.form.base.utils.provider;

import com.zalmevel.common.component.table.page.Page;

import java.text.MessageFormat;
import java.util.List;

import org.apache.ibatis.annotations.Param;

public class EbuilderSqlProvider {
    public String executePageSelectSql(@Param("page") Page page, @Param("sql")String sql, @Param("params")List<Object> params) {
        // The quoted braces are literal, so index 0 formats to #{params[0]}; the index is passed
        // as a String so larger numbers get no grouping separator.
        MessageFormat mf = new MessageFormat("#'{'params[{0}]}");
        for (int i = 0; i < params.size(); i++) {
            String value = mf.format(new Object[]{i + ""});
            // Each pass rewrites the leftmost remaining "?", pairing marks with list entries in
            // order. Extra params leave nothing to replace, and extra marks stay as written.
            sql = sql.replaceFirst("\\?",value);
        }
        return sql;
    }

    public String executeSelectSql(@Param("sql")String sql, @Param("params")List<Object> params) {
        MessageFormat mf = new MessageFormat("#'{'params[{0}]}");
        for (int i = 0; i < params.size(); i++) {
            String value = mf.format(new Object[]{i + ""});
            sql = sql.replaceFirst("\\?",value);
        }
        return sql;
    }

    /**
     * 动态拼接更新语句
     */
    public String updateAndInsertSql(@Param("sql")String sql, @Param("params")List<Object> params) {
        MessageFormat mf = new MessageFormat("#'{'params[{0}]}");
        for (int i = 0; i < params.size(); i++) {
            String value = mf.format(new Object[]{i + ""});
            sql = sql.replaceFirst("\\?",value);
        }
        return sql;
    }
}
