// Stand-in for TableLogicDropService of the platform MyBatis library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.service;

public interface TableLogicDropService {
    void logicDrop(String employeeId, String tableName);
}
