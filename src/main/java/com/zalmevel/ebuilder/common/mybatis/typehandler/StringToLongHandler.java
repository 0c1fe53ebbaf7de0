/*
 * Maps a Java String to a bigint column. Writes parse the string as a long, and reads take
 * whatever object the driver returns and use its toString, keeping SQL NULL as null.
 */
package com.zalmevel.ebuilder.common.mybatis.typehandler;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

/**
 * String->>bigint
 */
public class StringToLongHandler extends BaseTypeHandler<String> {

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, String value, JdbcType jdbcType) throws SQLException {
        // Long.parseLong accepts only an optional sign followed by decimal digits: "42" binds as
        // 42, while "12a" or an empty string throws NumberFormatException.
        ps.setLong(i, Long.parseLong(value));
    }

    @Override
    public String getNullableResult(ResultSet resultSet, String columnName) throws SQLException {
        // getObject rather than getLong keeps SQL NULL apart from 0; a stored 42 comes back as
        // "42".
        Object object = resultSet.getObject(columnName);
        return object == null ? null : object.toString();
    }

    @Override
    public String getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        Object object = rs.getObject(columnIndex);
        return object == null ? null : object.toString();
    }

    @Override
    public String getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        Object object = callableStatement.getObject(columnIndex);
        return object == null ? null : object.toString();
    }
}
