// Stand-in for DataPhysicalDeleteService of the platform MyBatis library (common.mybatis) (not in this repository); members as the parts use them.
package com.zalmevel.common.mybatis.service;

public interface DataPhysicalDeleteService {
    void physicalDelete(String deleteSql);
}
