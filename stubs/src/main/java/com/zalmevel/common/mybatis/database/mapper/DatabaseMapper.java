// Stand-in for DatabaseMapper of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.database.mapper;

public interface DatabaseMapper {
    int exists(String arg0);
}
