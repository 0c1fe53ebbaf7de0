/*
 * Handles stack trace arrays for writing only. Writes bind the array as one string built by
 * ToStringUtil, while every read overload returns null, so mapped results never get a stack trace
 * back.
 */
package com.zalmevel.ebuilder.common.mybatis.typehandler;

import com.zalmevel.ebuilder.common.util.ToStringUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;

public class StackTraceHandler extends BaseTypeHandler<StackTraceElement[]> {
    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int columnIndex, StackTraceElement[] stackTraceElements, JdbcType jdbcType) throws SQLException {
        // The whole array is flattened by ToStringUtil.stackTraceElementToString into a single
        // string parameter.
        preparedStatement.setString(columnIndex, ToStringUtil.stackTraceElementToString(stackTraceElements));
    }

    @Override
    public StackTraceElement[] getNullableResult(ResultSet resultSet, String columnName) throws SQLException {
        // The column is never read, so stored text is not turned back into elements.
        return null;
    }

    @Override
    public StackTraceElement[] getNullableResult(ResultSet resultSet, int columnIndex) throws SQLException {
        return null;
    }

    @Override
    public StackTraceElement[] getNullableResult(CallableStatement callableStatement, int columnIndex) throws SQLException {
        return null;
    }
}
