// Stand-in for TableLogicDropService of the platform common library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.service;

public interface TableLogicDropService {
    void logicDrop(String arg0, String arg1);
}
