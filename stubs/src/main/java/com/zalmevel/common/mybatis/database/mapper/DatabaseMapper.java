// Stand-in for DatabaseMapper of the platform MyBatis library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.database.mapper;

public interface DatabaseMapper {
    /** 1 when the table exists, else 0. */
    int exists(String tableName);
}
