/*
 * Stores a List of String-keyed maps in a text column as JSON. Writes serialize the list with
 * JSONUtil.stringify, and reads parse the column text back. All three read overloads share
 * strToMapList, so reads by column name, by column index and from a callable statement behave
 * alike. Empty text and text that fails to parse both come back as null.
 */
package com.zalmevel.ebuilder.common.mybatis.typehandler;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zalmevel.ebuilder.common.util.JSONUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * List<Map<String,Object>> -->> varchar
 */
public class ListMapTypeHandler extends BaseTypeHandler<List<Map<String, Object>>> {

    private static final Logger log = LoggerFactory.getLogger(ListMapTypeHandler.class);

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, List<Map<String, Object>> mapList, JdbcType jdbcType) throws SQLException {
        // BaseTypeHandler sends null parameters to setNull instead of here; this check still binds
        // a null string if the method is called directly.
        if (mapList != null) {
            ps.setString(i, JSONUtil.stringify(mapList));
        } else {
            ps.setString(i, null);
        }
    }

    @Override
    public List<Map<String, Object>> getNullableResult(ResultSet rs, String columnName) throws SQLException {
        return strToMapList(rs.getString(columnName));
    }

    @Override
    public List<Map<String, Object>> getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        return strToMapList(rs.getString(columnIndex));
    }

    @Override
    public List<Map<String, Object>> getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        return strToMapList(callableStatement.getString(columnIndex));
    }

    /**
     * Null or empty text returns null without parsing. Otherwise the TypeReference keeps the
     * generic types, so [{"a":1}] yields a one-element list holding a map from a to 1.
     */
    private static List<Map<String, Object>> strToMapList(String rawStringData) {
        if (StringUtils.isNotEmpty(rawStringData)) {
            try {
                return JSONUtil.parse(rawStringData, new TypeReference<List<Map<String, Object>>>(){});
            } catch (Throwable e) {
                // 无法解析的数据记录日志后按null处理
                log.error("mybatis 自定义handler类型映射异常 varchar -->> List<Map<String,Object>>，该字段数据设为null", e);
                // The raw column text goes only to debug level, while the error level carries the
                // exception.
                log.debug("mybatis 自定义handler类型映射异常数据:{}", rawStringData);
                // Returning null instead of rethrowing lets the other rows of a result map even
                // when one row holds malformed JSON.
                return null;
            }
        }
        return null;
    }
}
