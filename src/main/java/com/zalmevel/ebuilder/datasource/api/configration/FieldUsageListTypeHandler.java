/*
 * MyBatis type handler that stores a List of FieldUsageEnum as one comma-separated string column
 * and rebuilds the list on read. Writing joins each element's toString, while reading passes each
 * piece to FieldUsageEnum.getEnumByPosition, so the two must agree on the text form.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.zalmevel.ebuilder.datasource.api.enums.FieldUsageEnum;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedTypes;

@MappedTypes(List.class)
public class FieldUsageListTypeHandler extends BaseTypeHandler<List<FieldUsageEnum>> {

    @Override
    public void setNonNullParameter(PreparedStatement preparedStatement, int i, List<FieldUsageEnum> fieldUsageEnums, JdbcType jdbcType) throws SQLException {
        // MyBatis only calls this for non-null lists; an empty list writes an empty string, which
        // reads back as an empty list.
        preparedStatement.setString(i, StringUtils.join(fieldUsageEnums,","));
    }

    @Override
    public List<FieldUsageEnum> getNullableResult(ResultSet c, String s) throws SQLException {
        return valueToList(c.getString(s));
    }

    @Override
    public List<FieldUsageEnum> getNullableResult(ResultSet resultSet, int i) throws SQLException {
        return valueToList(resultSet.getString(i));
    }

    @Override
    public List<FieldUsageEnum> getNullableResult(CallableStatement callableStatement, int i) throws SQLException {
        return valueToList(callableStatement.getString(i));
    }

    private   List<FieldUsageEnum>  valueToList( String value){
        // Null or blank columns give an empty list, never null. Pieces are not trimmed, and split
        // drops trailing empties: "p,,q," yields p, an empty piece and q.
        if(value != null && !value.trim().isEmpty()){
            String[] valueList = value.split(",");
            List<FieldUsageEnum> fieldUsageEnums = new ArrayList<>();
            for (String v : valueList) {
                fieldUsageEnums.add(FieldUsageEnum.getEnumByPosition(v));
            }
            return fieldUsageEnums;
        }else {
            return new ArrayList<>();
        }
    }
}
